/*
 * Stand-in for the desktop framework's so.swing.filelist.DefaultFileListModel: rows in a list,
 * named columns, some of them progress columns.
 */
package so.swing.filelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class DefaultFileListModel extends AbstractFileListModel {

    private static final long serialVersionUID = 1L;

    private final List<FileListTableRow> rows = new CopyOnWriteArrayList<FileListTableRow>();
    private final List<String> columnNames;
    private final int[] progressColumns;

    /**
     * A model with no columns.
     */
    public DefaultFileListModel() {
        this(Collections.<String>emptyList(), new int[0]);
    }

    public DefaultFileListModel(List<String> columnNames, int[] progressColumns) {
        this.columnNames = new ArrayList<String>(columnNames);
        this.progressColumns = progressColumns.clone();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames.get(columnIndex);
    }

    @Override
    public boolean isProgressColumn(int columnIndex) {
        for (int column : progressColumns) {
            if (column == columnIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FileListTableRow get(int rowIndex) {
        return rows.get(rowIndex);
    }

    @Override
    public int indexOf(FileListTableRow row) {
        return rows.indexOf(row);
    }

    @Override
    public void add(FileListTableRow row) {
        rows.add(row);
        int index = rows.size() - 1;
        fireRowsChanged(TableModelEvent.INSERT, index, index);
    }

    @Override
    public void remove(FileListTableRow row) {
        int index = rows.indexOf(row);
        if (index < 0) {
            return;
        }
        rows.remove(index);
        fireRowsChanged(TableModelEvent.DELETE, index, index);
    }

    @Override
    public void clear() {
        int count = rows.size();
        if (count == 0) {
            return;
        }
        rows.clear();
        fireRowsChanged(TableModelEvent.DELETE, 0, count - 1);
    }

    /**
     * The table reads cells through this (and writes them through setValue, and asks
     * isCellEditable); by default the row's value under the column name.
     */
    public Object getValue(int rowIndex, int columnIndex) {
        return get(rowIndex).get(getColumnName(columnIndex));
    }

    public void setValue(Object value, int rowIndex, int columnIndex) {
        get(rowIndex).set(getColumnName(columnIndex), value);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValue(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        setValue(value, rowIndex, columnIndex);
    }

    /**
     * On the Swing thread the exact event (rows inserted or deleted) is fired; from another thread
     * the indexes may be stale by the time the event runs, so the whole table is refreshed instead.
     */
    private void fireRowsChanged(int type, int firstRow, int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    fireTableDataChanged();
                }
            });
        } else if (type == TableModelEvent.INSERT) {
            fireTableRowsInserted(firstRow, lastRow);
        } else {
            fireTableRowsDeleted(firstRow, lastRow);
        }
    }
}

/*
 * Stand-in for the desktop framework's so.swing.filelist.DefaultFileListColumnModel: the model's
 * column names, the table's default renderers and editors.
 */
package so.swing.filelist;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DefaultFileListColumnModel implements FileListColumnModel {

    private final FileListModel model;
    private final int[] visibleColumns;

    public DefaultFileListColumnModel(FileListModel model, int[] visibleColumns) {
        this.model = model;
        this.visibleColumns = visibleColumns.clone();
    }

    public int[] getVisibleColumns() {
        return visibleColumns.clone();
    }

    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    public void initColumn(int columnIndex, TableColumn column) {
    }

    public TableCellRenderer getOverriderCellRender(int columnIndex) {
        return null;
    }

    public TableCellEditor getOverriderCellEditor(int columnIndex) {
        return null;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }
}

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

    @Override
    public int[] getVisibleColumns() {
        return visibleColumns.clone();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    @Override
    public void initColumn(int columnIndex, TableColumn column) {
    }

    @Override
    public TableCellRenderer getOverriderCellRender(int columnIndex) {
        return null;
    }

    @Override
    public TableCellEditor getOverriderCellEditor(int columnIndex) {
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }
}

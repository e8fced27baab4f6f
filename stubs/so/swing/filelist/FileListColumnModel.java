/*
 * Stand-in for the desktop framework's so.swing.filelist.FileListColumnModel: how a KFileList
 * shows the columns of its model. Column indexes are the model's.
 */
package so.swing.filelist;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public interface FileListColumnModel {

    /**
     * The model columns shown, in order.
     */
    int[] getVisibleColumns();

    /**
     * The header of the column.
     */
    String getColumnName(int columnIndex);

    /**
     * Sets up the table column built for the model column (widths and the like).
     */
    void initColumn(int columnIndex, TableColumn column);

    /**
     * The column's own renderer, or null for the table's default.
     */
    TableCellRenderer getOverriderCellRender(int columnIndex);

    /**
     * The column's own editor, or null for the table's default.
     */
    TableCellEditor getOverriderCellEditor(int columnIndex);

    /**
     * The class of the column's values, or null when unknown.
     */
    Class<?> getColumnClass(int columnIndex);
}

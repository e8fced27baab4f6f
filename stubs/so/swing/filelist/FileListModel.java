/*
 * Stand-in for the desktop framework's so.swing.filelist.FileListModel: the rows of a KFileList,
 * which its JTable shows as a TableModel.
 */
package so.swing.filelist;

import javax.swing.table.TableModel;

public interface FileListModel extends TableModel {

    FileListTableRow get(int rowIndex);

    /**
     * The index of the row, or -1 when it is not in the model.
     */
    int indexOf(FileListTableRow row);

    void add(FileListTableRow row);

    void remove(FileListTableRow row);

    void clear();

    /**
     * True for a column whose values are progress percentages (0..100), shown as progress bars.
     */
    boolean isProgressColumn(int columnIndex);
}

/*
 * Stand-in for the desktop framework's so.swing.filelist.FileListTableRow: one row (one file) of a
 * KFileList.
 */
package so.swing.filelist;

import java.io.File;

public interface FileListTableRow {

    /**
     * The value of a column (or any other key) of this row.
     */
    Object get(String columnName);

    void set(String columnName, Object value);

    String getFileName();

    /**
     * The local file of the row, or null.
     */
    File getFile();

    void setFile(File file);

    int getFileState();

    void setFileState(int state);

    /**
     * The tooltip of a column of this row, or null.
     */
    String getToolTip(String columnName);
}

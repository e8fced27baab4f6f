/*
 * Stand-in for the desktop framework's so.swing.filelist.FileListControler: what a KFileList asks
 * of the application about its rows.
 */
package so.swing.filelist;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

public interface FileListControler {

    /**
     * The tooltip of the file-name cell of the row.
     */
    String translateTooltip(FileListTableRow row);

    FileListColumnModel createFLColumnModel(FileListModel model);

    /**
     * Identifies where this list's rows come from, for copies into another list.
     */
    Object getSourceId();

    /**
     * True when the row's file is available locally.
     */
    boolean haveFile(FileListTableRow row);

    File getFile(FileListTableRow row);

    KFileFilter getKFileFilter();

    /**
     * The Play/Pause/Stop buttons enabled for these rows.
     */
    PlayButtons checkPlayButtons(FileListTableRow... rows);

    boolean acceptFiles(List<File> files);

    boolean acceptRows(List<FileListTableRow> rows);

    void initOpenFileChooser(JFileChooser fileChooser);

    void initSaveFileChooser(JFileChooser fileChooser);

    /**
     * A new row for the file, or null when it is refused.
     */
    FileListTableRow createRow(KFileList fileList, File file);

    /**
     * Whether the new row replaces a listed row with the same file name.
     */
    boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow);

    void start(FileListTableRow[] rows);

    void pause(FileListTableRow[] rows);

    void stop(FileListTableRow[] rows);

    void save(FileListTableRow[] rows, File dir);

    void view(FileListTableRow[] rows);

    /**
     * A row of this list copied from a row of another list, or null.
     */
    FileListTableRow copyRow(KFileList fileList, FileListTableRow row, Object sourceId);

    /**
     * Called after a row made by createRow was added to the list.
     */
    void fileAdded(FileListTableRow row);

    boolean isFinished(FileListTableRow[] rows);

    boolean isStarted(FileListTableRow[] rows);
}

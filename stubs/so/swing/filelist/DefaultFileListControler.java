/*
 * Stand-in for the desktop framework's so.swing.filelist.DefaultFileListControler: a controller
 * that accepts and creates nothing.
 */
package so.swing.filelist;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

public class DefaultFileListControler extends AbstractFileListControler {

    @Override
    protected String getI18NBaseName() {
        return "KFileList";
    }

    public String translateTooltip(FileListTableRow row) {
        return row.getFileName();
    }

    /**
     * Every column of the model is shown.
     */
    public FileListColumnModel createFLColumnModel(FileListModel model) {
        int[] visible = new int[model.getColumnCount()];
        for (int i = 0; i < visible.length; i++) {
            visible[i] = i;
        }
        return new DefaultFileListColumnModel(model, visible);
    }

    public Object getSourceId() {
        return null;
    }

    public boolean haveFile(FileListTableRow row) {
        return row.getFile() != null;
    }

    public File getFile(FileListTableRow row) {
        return row.getFile();
    }

    public KFileFilter getKFileFilter() {
        return null;
    }

    public PlayButtons checkPlayButtons(FileListTableRow... rows) {
        return PlayButtons.NOTHING;
    }

    public boolean acceptFiles(List<File> files) {
        return false;
    }

    public boolean acceptRows(List<FileListTableRow> rows) {
        return false;
    }

    public void initOpenFileChooser(JFileChooser fileChooser) {
    }

    public void initSaveFileChooser(JFileChooser fileChooser) {
    }

    public FileListTableRow createRow(KFileList fileList, File file) {
        return null;
    }

    public boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow) {
        return false;
    }

    public void start(FileListTableRow[] rows) {
    }

    public void pause(FileListTableRow[] rows) {
    }

    public void stop(FileListTableRow[] rows) {
    }

    public void save(FileListTableRow[] rows, File dir) {
    }

    public void view(FileListTableRow[] rows) {
    }

    public FileListTableRow copyRow(KFileList fileList, FileListTableRow row, Object sourceId) {
        return null;
    }

    public void fileAdded(FileListTableRow row) {
    }

    public boolean isFinished(FileListTableRow[] rows) {
        return false;
    }

    public boolean isStarted(FileListTableRow[] rows) {
        return false;
    }
}

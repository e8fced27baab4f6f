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

    @Override
    public String translateTooltip(FileListTableRow row) {
        return row.getFileName();
    }

    /**
     * Every column of the model is shown.
     */
    @Override
    public FileListColumnModel createFLColumnModel(FileListModel model) {
        int[] visible = new int[model.getColumnCount()];
        for (int i = 0; i < visible.length; i++) {
            visible[i] = i;
        }
        return new DefaultFileListColumnModel(model, visible);
    }

    @Override
    public Object getSourceId() {
        return null;
    }

    @Override
    public boolean haveFile(FileListTableRow row) {
        return row.getFile() != null;
    }

    @Override
    public File getFile(FileListTableRow row) {
        return row.getFile();
    }

    @Override
    public KFileFilter getKFileFilter() {
        return null;
    }

    @Override
    public PlayButtons checkPlayButtons(FileListTableRow... rows) {
        return PlayButtons.NOTHING;
    }

    @Override
    public boolean acceptFiles(List<File> files) {
        return false;
    }

    @Override
    public boolean acceptRows(List<FileListTableRow> rows) {
        return false;
    }

    @Override
    public void initOpenFileChooser(JFileChooser fileChooser) {
    }

    @Override
    public void initSaveFileChooser(JFileChooser fileChooser) {
    }

    @Override
    public FileListTableRow createRow(KFileList fileList, File file) {
        return null;
    }

    @Override
    public boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow) {
        return false;
    }

    @Override
    public void start(FileListTableRow[] rows) {
    }

    @Override
    public void pause(FileListTableRow[] rows) {
    }

    @Override
    public void stop(FileListTableRow[] rows) {
    }

    @Override
    public void save(FileListTableRow[] rows, File dir) {
    }

    @Override
    public void view(FileListTableRow[] rows) {
    }

    @Override
    public FileListTableRow copyRow(KFileList fileList, FileListTableRow row, Object sourceId) {
        return null;
    }

    @Override
    public void fileAdded(FileListTableRow row) {
    }

    @Override
    public boolean isFinished(FileListTableRow[] rows) {
        return false;
    }

    @Override
    public boolean isStarted(FileListTableRow[] rows) {
        return false;
    }
}

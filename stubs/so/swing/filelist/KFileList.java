/*
 * Stand-in for the desktop framework's so.swing.filelist.KFileList: a table of files with the
 * buttons Add, Remove, Save, View, Play, Pause and Stop. What the rows are and what the buttons do
 * is up to its FileListControler; the rows are kept by its FileListModel.
 */
package so.swing.filelist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import so.swing.KButton;
import so.swing.KOptionPane;
import so.util.Context;

public class KFileList extends JPanel {

    private static final long serialVersionUID = 1L;

    public enum Buttons {
        ADD, REMOVE, SAVE, VIEW, PLAY, PAUSE, STOP
    }

    /**
     * The answer to "a file of that name is already listed".
     */
    public enum FileExistenceChoice {
        OVERIDE, SKIP
    }

    /**
     * While files are added, this thread-context key holds a code that asks the user about the
     * file named under FILE_EXISTENCE_KEY + ".fileName" and answers a FileExistenceChoice.
     */
    private static final String FILE_EXISTENCE_KEY = "KFileList.showFileExistenceDialog";
    private static final String FILE_COLUMN = "File name";
    private static final DataFlavor ROWS_FLAVOR = createRowsFlavor();

    private FileListControler controler = new DefaultFileListControler();
    private FileListModel model = new DefaultFileListModel();
    private FileListColumnModel fileColumns;
    private boolean editable = true;
    private final Map<Buttons, JButton> buttons = new EnumMap<Buttons, JButton>(Buttons.class);
    private final JTable table = new FileTable();
    private final TableModelListener modelListener = new TableModelListener() {

        @Override
        public void tableChanged(TableModelEvent e) {
            updateButtons();
        }
    };
    private final Context.Code fileExistenceQuestion = new FileExistenceQuestion();

    public KFileList() {
        super(new BorderLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        for (final Buttons b : Buttons.values()) {
            JButton button = new KButton(b.name().charAt(0) + b.name().substring(1).toLowerCase());
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    buttonPressed(b);
                }
            });
            buttons.put(b, button);
            buttonPanel.add(button);
        }
        table.setAutoCreateColumnsFromModel(false);
        table.setFillsViewportHeight(true);
        table.setPreferredScrollableViewportSize(new Dimension(450, 120));
        table.setDragEnabled(true);
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new RowTransferHandler());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setModel(model);
    }

    public FileListControler getControler() {
        return controler;
    }

    /**
     * Rebuilds the columns from the new controller's column model.
     */
    public void setControler(FileListControler controler) {
        this.controler = controler != null ? controler : new DefaultFileListControler();
        rebuildColumns();
        updateButtons();
    }

    public FileListModel getModel() {
        return model;
    }

    /**
     * Shows the new model, with the columns the controller makes for it.
     */
    public void setModel(FileListModel model) {
        this.model.removeTableModelListener(modelListener);
        this.model = model != null ? model : new DefaultFileListModel();
        cancelEditing();
        table.setModel(this.model);
        this.model.addTableModelListener(modelListener);
        rebuildColumns();
        updateButtons();
    }

    public JTable getTable() {
        return table;
    }

    public JButton getButton(Buttons button) {
        return buttons.get(button);
    }

    /**
     * An editable list has Add and Remove, editable cells and takes rows dropped or pasted on it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            cancelEditing();
        }
        updateButtons();
    }

    public void setVisibleButtons(boolean visible, Buttons... which) {
        for (Buttons b : which) {
            buttons.get(b).setVisible(visible);
        }
    }

    /**
     * Ends a running cell edit so its value reaches the model. From another thread the edit is
     * ended later, on the Swing thread.
     */
    public void stopEditiong() {
        if (!SwingUtilities.isEventDispatchThread()) {
            if (table.isEditing()) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        stopEditiong();
                    }
                });
            }
            return;
        }
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        updateButtons();
    }

    /**
     * What Add does once the files are chosen: the controller must accept them all; then each file
     * becomes a row through createRow (which may ask the file-existence question), replacing a row of
     * the same name when canOverrideRow says so. Answers whether the files were accepted.
     */
    public boolean addFiles(List<File> files) {
        if (!controler.acceptFiles(files)) {
            return false;
        }
        final Context ctx = Context.getThreadContext();
        for (final File file : files) {
            try {
                ctx.mark(new Callable<Object>() {

                    @Override
                    public Object call() {
                        ctx.setCode(FILE_EXISTENCE_KEY, fileExistenceQuestion);
                        addFile(file);
                        return null;
                    }
                }, new String[]{FILE_EXISTENCE_KEY});
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return true;
    }

    private void addFile(File file) {
        FileListTableRow row = controler.createRow(this, file);
        if (row == null) {
            return;
        }
        FileListTableRow oldRow = findRow(row.getFileName());
        if (oldRow != null && oldRow != row && controler.canOverrideRow(this, row, oldRow)) {
            model.remove(oldRow);
        }
        model.add(row);
        controler.fileAdded(row);
    }

    private FileListTableRow findRow(String fileName) {
        for (int i = 0; i < model.getRowCount(); i++) {
            FileListTableRow row = model.get(i);
            if (fileName != null && fileName.equals(row.getFileName())) {
                return row;
            }
        }
        return null;
    }

    /**
     * What a drop or paste of rows from another list does: the controller must accept them all;
     * then each is copied with the source list's id and added. Answers whether they were accepted.
     */
    public boolean copyRows(KFileList source, List<FileListTableRow> rows) {
        if (!controler.acceptRows(rows)) {
            return false;
        }
        Object sourceId = source.getControler().getSourceId();
        for (FileListTableRow row : rows) {
            FileListTableRow newRow = controler.copyRow(this, row, sourceId);
            if (newRow != null) {
                model.add(newRow);
            }
        }
        return true;
    }

    /**
     * Asks whether a new file replaces the listed one of the same name.
     */
    protected FileExistenceChoice askFileExistence(String fileName) {
        Object[] options = {"Override", "Skip"};
        int answer = KOptionPane.showOptionDialog(this,
                MessageFormat.format("A file named \"{0}\" is already in the list. Override it?", fileName),
                "File exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        return answer == 0 ? FileExistenceChoice.OVERIDE : FileExistenceChoice.SKIP;
    }

    private void buttonPressed(Buttons button) {
        FileListTableRow[] rows = getSelectedRows();
        switch (button) {
            case ADD:
                JFileChooser openChooser = new JFileChooser();
                openChooser.setMultiSelectionEnabled(true);
                controler.initOpenFileChooser(openChooser);
                if (openChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    addFiles(Arrays.asList(openChooser.getSelectedFiles()));
                }
                break;
            case REMOVE:
                for (FileListTableRow row : rows) {
                    if (controler.isStarted(new FileListTableRow[]{row})) {
                        // A row being transferred cannot be removed.
                        UIManager.getLookAndFeel().provideErrorFeedback(this);
                        return;
                    }
                }
                cancelEditing();
                for (FileListTableRow row : rows) {
                    model.remove(row);
                }
                break;
            case SAVE:
                JFileChooser saveChooser = new JFileChooser();
                saveChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                controler.initSaveFileChooser(saveChooser);
                if (saveChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    controler.save(rows, saveChooser.getSelectedFile());
                }
                break;
            case VIEW:
                controler.view(rows);
                break;
            case PLAY:
                controler.start(rows);
                break;
            case PAUSE:
                controler.pause(rows);
                break;
            case STOP:
                controler.stop(rows);
                break;
            default:
                break;
        }
        updateButtons();
    }

    private FileListTableRow[] getSelectedRows() {
        List<FileListTableRow> rows = new ArrayList<FileListTableRow>();
        for (int viewRow : table.getSelectedRows()) {
            int index = table.convertRowIndexToModel(viewRow);
            if (index >= 0 && index < model.getRowCount()) {
                rows.add(model.get(index));
            }
        }
        return rows.toArray(new FileListTableRow[rows.size()]);
    }

    private void updateButtons() {
        FileListTableRow[] rows = getSelectedRows();
        boolean enabled = isEnabled();
        boolean selected = rows.length > 0;
        PlayButtons play = enabled ? controler.checkPlayButtons(rows) : PlayButtons.NOTHING;
        buttons.get(Buttons.ADD).setEnabled(enabled && editable);
        buttons.get(Buttons.REMOVE).setEnabled(enabled && editable && selected);
        buttons.get(Buttons.SAVE).setEnabled(enabled && selected);
        buttons.get(Buttons.VIEW).setEnabled(enabled && selected);
        buttons.get(Buttons.PLAY).setEnabled(play.isPlay());
        buttons.get(Buttons.PAUSE).setEnabled(play.isPause());
        buttons.get(Buttons.STOP).setEnabled(play.isStop());
    }

    private void cancelEditing() {
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }

    /**
     * One table column per visible column of the controller's column model.
     */
    private void rebuildColumns() {
        cancelEditing();
        TableColumnModel columns = table.getColumnModel();
        while (columns.getColumnCount() > 0) {
            columns.removeColumn(columns.getColumn(0));
        }
        fileColumns = controler.createFLColumnModel(model);
        for (int index : fileColumns.getVisibleColumns()) {
            if (index < 0 || index >= model.getColumnCount()) {
                continue;
            }
            TableColumn column = new TableColumn(index);
            column.setHeaderValue(fileColumns.getColumnName(index));
            fileColumns.initColumn(index, column);
            TableCellRenderer renderer = fileColumns.getOverriderCellRender(index);
            if (renderer == null && model.isProgressColumn(index)) {
                renderer = new ProgressRenderer();
            }
            column.setCellRenderer(renderer);
            column.setCellEditor(fileColumns.getOverriderCellEditor(index));
            columns.addColumn(column);
        }
    }

    private static DataFlavor createRowsFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Rows.class.getName(),
                    "File list rows", Rows.class.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The table: cells editable only in an editable list, column classes from the column model,
     * tooltips from the controller (file-name column) or the row.
     */
    private class FileTable extends JTable {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return editable && super.isCellEditable(row, column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            int index = convertColumnIndexToModel(column);
            // A progress column is not asked: its class is not known.
            if (fileColumns == null || model.isProgressColumn(index)) {
                return Object.class;
            }
            Class<?> type = fileColumns.getColumnClass(index);
            return type != null ? type : Object.class;
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            Point p = event.getPoint();
            int viewRow = rowAtPoint(p);
            int viewColumn = columnAtPoint(p);
            if (viewRow < 0 || viewColumn < 0) {
                return null;
            }
            int index = convertRowIndexToModel(viewRow);
            if (index >= model.getRowCount()) {
                return null;
            }
            FileListTableRow row = model.get(index);
            String columnName = model.getColumnName(convertColumnIndexToModel(viewColumn));
            String tip = FILE_COLUMN.equals(columnName) ? controler.translateTooltip(row) : row.getToolTip(columnName);
            return tip != null ? tip : super.getToolTipText(event);
        }
    }

    /**
     * Shows a percentage (0..100) as a progress bar.
     */
    private static class ProgressRenderer extends JProgressBar implements TableCellRenderer {

        private static final long serialVersionUID = 1L;

        ProgressRenderer() {
            super(0, 100);
            setStringPainted(true);
            setBorderPainted(false);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Number) {
                int percent = ((Number) value).intValue();
                setValue(percent);
                setString(percent + " %");
            } else {
                setValue(0);
                setString(value == null ? "" : value.toString());
            }
            return this;
        }
    }

    /**
     * The file-existence question as a thread-context code: its value is the user's answer.
     */
    private class FileExistenceQuestion implements Context.Code {

        @Override
        public Object get(String key) {
            String fileName = (String) Context.getThreadContext().get(FILE_EXISTENCE_KEY + ".fileName");
            return askFileExistence(fileName);
        }

        @Override
        public Object get(String key, Object source) {
            return get(key);
        }

        @Override
        public void set(String key, Object value) {
            throw new UnsupportedOperationException("The file-existence question cannot be set.");
        }

        @Override
        public void set(String key, Object value, Object source) {
            set(key, value);
        }
    }

    /**
     * What a drag or copy of rows carries: the list they come from and the rows.
     */
    private static final class Rows {

        private final KFileList source;
        private final List<FileListTableRow> rows;

        Rows(KFileList source, List<FileListTableRow> rows) {
            this.source = source;
            this.rows = rows;
        }
    }

    /**
     * Drags or copies the selected rows; takes rows from another KFileList when the list is
     * editable.
     */
    private class RowTransferHandler extends TransferHandler {

        private static final long serialVersionUID = 1L;

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            FileListTableRow[] selected = getSelectedRows();
            if (selected.length == 0) {
                return null;
            }
            final Rows rows = new Rows(KFileList.this, Arrays.asList(selected));
            return new Transferable() {

                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[]{ROWS_FLAVOR};
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return ROWS_FLAVOR.equals(flavor);
                }

                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                    if (ROWS_FLAVOR.equals(flavor)) {
                        return rows;
                    }
                    throw new UnsupportedFlavorException(flavor);
                }
            };
        }

        @Override
        public boolean canImport(TransferSupport support) {
            return editable && isEnabled() && support.isDataFlavorSupported(ROWS_FLAVOR);
        }

        @Override
        public boolean importData(TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            try {
                Rows rows = (Rows) support.getTransferable().getTransferData(ROWS_FLAVOR);
                // Rows are not copied into the list they come from.
                return rows.source != KFileList.this && copyRows(rows.source, rows.rows);
            } catch (UnsupportedFlavorException | IOException ex) {
                return false;
            }
        }
    }
}

/*
 * Connects a Swing file list to an EMS folder table model and keeps the rows of both in step. Two
 * listeners are registered on the EMS model. One vetoes adding a file whose name is already
 * listed, unless the user chose to override it. The other mirrors rows the EMS model adds, copies
 * or removes into the EMSFileListModel. A thread-local flag marks changes that this controller
 * starts itself, so the events they echo back do not add the same row twice. setEMSFldModel must
 * run before createRow, copyRow, remove or getSourceId, because these use emsModel without a null
 * check. The class also filters incoming files, works out play-button states, and runs start,
 * pause, stop, save and view per row.
 */
package so.ems.client.facet;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import so.ems.EMSResourceInfo;
import so.ems.client.facet.property.PropertyCellEditor;
import so.ems.client.facet.property.PropertyCellRenderer;
import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyModel;
import so.ems.client.facet.property.ValueConvertor;
import so.ems.cshared.model.EMSResModel;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.ResourceAction;
import so.ems.cshared.model.task.ResourceActionFactory;
import so.ems.cshared.model.task.ResourceActions;
import so.ems.cshared.model.task.Status;
import so.ems.cshared.model.task.Task;
import so.ems.cshared.util.FileOpWorker;
import so.i18n.IntlObj;
import so.swing.filelist.AbstractFileListControler;
import so.swing.filelist.DefaultFileListColumnModel;
import so.swing.filelist.FileListColumnModel;
import so.swing.filelist.FileListModel;
import so.swing.filelist.FileListTableRow;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;
import so.swing.filelist.PlayButtons;
import so.util.Context;

class EMSFileListControler extends AbstractFileListControler {

    /**
     * DecimalFormat is not thread-safe, so translateTooltip locks this shared instance while
     * formatting. The pattern groups thousands, so 1234567 becomes "1,234,567".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
    /**
     * Column identifiers of the row model. The "!FileLenght" key is the one translateTooltip and
     * acceptRows read as a Number.
     */
    static final List<String> MODEL_COLUMNS = Arrays.asList(new String[]{
        "File name",
        "Status",
        "!FileLenght",
        "!InstanceID",
        EMSFacetConstant.TR_EMSRESMODEL,
        EMSFacetConstant.TR_EMSSTATUS,
        "!Verified",
        EMSFacetConstant.TR_EMSOPERATIONS
    });
    /**
     * Notifies listeners added through addPropertyChangeListener of the "EMSFldModel" change that
     * setEMSFldModel fires.
     */
    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    /**
     * Stays null until setEMSFldModel is called; every method that talks to the EMS model reads it
     * from here.
     */
    private EMSFldTableModel emsModel;
    private final KFileFilter fileFilter;
    private final boolean autoDownload;
    private final boolean autoUpload;
    private final PropertyValueModelImpl propertyValueModel;
    /**
     * True while this controller is itself changing emsModel on the current thread (createRow, the
     * copyRow task, remove). addedFile and copyRow(File, EMSFldTableRow) skip their work when it
     * is set, so a row already built here is not added again from the echoed event. Each user
     * saves the previous value and restores it in finally, so nested calls keep the outer state.
     */
    private final ThreadLocal<Boolean> tlInCurrentThread = new ThreadLocal<Boolean>();
    /**
     * Reacts only to "addFile" events whose old value is a File. A PropertyVetoException thrown by
     * tryToAddFile propagates out of this listener and rejects the addition.
     */
    private final VetoableChangeListener vcListener = new VetoableChangeListener() {

        public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            if ("addFile".equals(evt.getPropertyName())
                    && (evt.getOldValue() instanceof File)) {
                /*
                 * A new file is going to be added into the resource.
                 */
                final File file = (File) evt.getOldValue();
                final EMSFldTableRow row = (EMSFldTableRow) evt.getNewValue();
                tryToAddFile(file, row);
            }
        }
    };
    /**
     * Dispatches on the event name: "addFile" goes to addedFile, "removeRow" to removeRow, and
     * "addRowe" to copyRow. The old value carries the File or the removed row, and the new value
     * carries the EMSFldTableRow.
     */
    private final PropertyChangeListener pcListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("addFile".equals(evt.getPropertyName())) {
                final File file = (File) evt.getOldValue();
                final EMSFldTableRow row = (EMSFldTableRow) evt.getNewValue();
                addedFile(file, row);
            } else if ("removeRow".equals(evt.getPropertyName())) {
                final EMSFldTableRow row = (EMSFldTableRow) evt.getOldValue();
                removeRow(row);
            } else if ("addRowe".equals(evt.getPropertyName())) {
                final File file = (File) evt.getOldValue();
                final EMSFldTableRow row = (EMSFldTableRow) evt.getNewValue();
                copyRow(file, row);
            }
        }
    };

    /**
     * Leaves emsModel unset. The listener forwards "remove" events from the file-list model to
     * remove(row), so a row deleted in the list is also deleted from the EMS model.
     */
    EMSFileListControler(PropertyValueModelImpl propertyValueModel, EMSFileListModel model, KFileFilter fileFilter, boolean autoDownload, boolean autoUpload) {
        this.autoDownload = autoDownload;
        this.autoUpload = autoUpload;
        this.fileFilter = fileFilter;
        this.propertyValueModel = propertyValueModel;
        model.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if ("remove".equals(evt.getPropertyName())) {
                    FileListTableRow row = (FileListTableRow) evt.getOldValue();
                    remove(row);
                }
            }
        });
    }

    /**
     * Passing the current model does nothing. Otherwise both listeners move from the old model to
     * the new one before "EMSFldModel" is fired. Null is allowed and only detaches the listeners.
     */
    final synchronized void setEMSFldModel(EMSFldTableModel emsModel) {
        if (this.emsModel == emsModel) {
            return;
        }
        final EMSFldTableModel oldEmsModel = this.emsModel;
        if (oldEmsModel != null) {
            oldEmsModel.removeVetoableChangeListener(vcListener);
            oldEmsModel.removePropertyChangeListener(pcListener);
        }
        this.emsModel = emsModel;
        if (emsModel != null) {
            emsModel.addPropertyChangeListener(pcListener);
            emsModel.addVetoableChangeListener(vcListener);
        }
        pcSupport.firePropertyChange("EMSFldModel", oldEmsModel, emsModel);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }

    /**
     * The row's TR_CONTEXT Context stores its EMSFldTableRow under the class key. A row without a
     * context throws NullPointerException here.
     */
    private EMSFldTableRow getTableRow(FileListTableRow rec) {
        final Context ctx = (Context) rec.get(EMSFacetConstant.TR_CONTEXT);
        return (EMSFldTableRow) ctx.get(EMSFldTableRow.class);
    }

    /**
     * May return null when the table row has no resource model yet; haveFile, getFile and
     * acceptRows check for that case.
     */
    private EMSResModel getResourceModel(FileListTableRow rec) {
        final EMSFldTableRow row = getTableRow(rec);
        return row.getEMSResModel();
    }

    protected String getI18NBaseName() {
        return "EMS";
    }

    /**
     * For example, a row "a.txt" whose length is 2048 gives "a.txt, 2,048 bytes" after lng
     * translates the pattern. A missing length leaves the number part empty.
     */
    public String translateTooltip(FileListTableRow rec) {
        final String fileName = rec.getFileName();
        final Number fileLength = (Number) rec.get("!FileLenght");
        String sFileLength = "";
        if (fileLength != null) {
            synchronized (DECIMAL_FORMAT) {
                sFileLength = DECIMAL_FORMAT.format(fileLength);
            }
        }
        return lng("{0}, {1} bytes", new Object[]{fileName, sFileLength});
    }

    /**
     * Columns come from the PropertyModel of propertyValueModel, not from the file-list model.
     */
    public FileListColumnModel createFLColumnModel(FileListModel model) {
        return new FileListColumnModelImpl(model, propertyValueModel.getModel());
    }

    /**
     * The server binder name of the current EMS model; it throws if setEMSFldModel has not been
     * called.
     */
    public Object getSourceId() {
        return emsModel.getServerBinderName();
    }

    /**
     * True when the row has a resource model that is either not a download or is a finished
     * download. A row without a model gives false.
     */
    public boolean haveFile(FileListTableRow fltRow) {
        final EMSResModel emsResModel = getResourceModel(fltRow);
        return emsResModel != null
                && (
                    ! emsResModel.isDownloadResource() ||
                    emsResModel.isFinished()
                )
        ;
    }

    /**
     * The row's own file wins. Otherwise a download resource supplies the file from its resource
     * model.
     */
    public File getFile(FileListTableRow fltRow) {
        final File f = fltRow.getFile();
        if (f != null) {
            return f;
        }
        final EMSResModel emsResModel = getResourceModel(fltRow);
        if (emsResModel != null && emsResModel.isDownloadResource()) {
            return emsResModel.getFile();
        }
        return fltRow.getFile();
    }

    public KFileFilter getKFileFilter() {
        return fileFilter;
    }

    /**
     * Starts from ALL and narrows the state with and() for each row. A row with no current task
     * allows only PLAY; a row with a task allows what the task can start, pause or stop. The loop
     * stops early once nothing is left. An empty array gives NOTHING. Each row must be an
     * EMSFileListTableRow.
     */
    public PlayButtons checkPlayButtons(FileListTableRow... rows) {
        if (rows.length == 0) {
            return PlayButtons.NOTHING;
        }
        PlayButtons rval = PlayButtons.ALL;
        for (FileListTableRow fltRow : rows) {
            EMSFileListTableRow emsRow = (EMSFileListTableRow) fltRow;
            final EMSFldTableRow tableRow = emsRow.getTableRow();
            Task task = tableRow.getCurrentTask();
            if (task == null) {
                rval = rval.and(PlayButtons.PLAY);
            } else {
                rval = rval.and(
                        PlayButtons.getInstance(
                        task.canStart(),
                        task.canPause(),
                        task.canStop()
                        )
                        );
            }
            if (rval == PlayButtons.NOTHING) {
                break;
            }
        }
        return rval;
    }

    /**
     * The do-while keeps going while each file passes the chooser filter. Running out of files
     * returns true, and the first rejected file ends the loop with false. With no filter, or with
     * an empty list, the result is true.
     */
    public boolean acceptFiles(List<File> files) {
        boolean accept = true;
        if (fileFilter != null) {
            Iterator<File> iterator = files.iterator();
            File file;
            do {
                if (!iterator.hasNext()) {
                    return accept;
                }
                file = iterator.next();
            } while (fileFilter.getFileChooserFilter().accept(file));
            accept = false;
        }
        return accept;
    }

    /**
     * Rows are checked in order. A row in file state 2 is judged only by the chooser filter on its
     * file, and that result ends the loop. Any other row must pass size, then the MIME types of
     * its resource, then the content check. The first failure gives false.
     */
    public boolean acceptRows(List<FileListTableRow> rows) {
        boolean accept = true;
        if (fileFilter != null) {
            Iterator<FileListTableRow> iterator = rows.iterator();
            while (iterator.hasNext()) {
                final FileListTableRow fileListTableRow = iterator.next();
                if (fileListTableRow.getFileState() == 2) {
                    accept = fileFilter.getFileChooserFilter().
                            // accept() metod is defined in FileFilter class.
                            accept(fileListTableRow.getFile());
                    break;
                }
                // "!FileLenght" must hold a Number here; a missing value makes the unboxing call
                // throw NullPointerException.
                final Number fileSize = (Number) fileListTableRow.get("!FileLenght");
                if (!fileFilter.isFileSizeAccepted(fileSize.longValue())) {
                    accept = false;
                    break;
                }
                final EMSResModel emsResModel = getResourceModel(fileListTableRow);
                // A row without a resource model is not copied (copyRow gives null), so the filter
                // has nothing more to judge.
                if (emsResModel == null) {
                    continue;
                }
                final List<String> mimeTypes = emsResModel.getResourceInfo().getMimeTypes();
                if (!fileFilter.isMimeTypeAccepted(mimeTypes)) {
                    accept = false;
                    break;
                }
                // The content check reads the file itself. A missing file makes the result false.
                // The stream is closed in finally, even when the loop is left early, and a failed
                // close is only logged.
                if (fileFilter.canSupportContentCheck()) {
                    final File file = fileListTableRow.getFile();
                    if (file != null) {
                        InputStream is = null;
                        try {
                            is = new BufferedInputStream(new FileInputStream(file));
                            if (!fileFilter.isContentSupported(is)) {
                                accept = false;
                                break;
                            }
                        } catch (FileNotFoundException ex) {
                            accept = false;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ex) {
                                    Logger.getLogger(EMSFileListControler.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                }
            }
        }

        return accept;
    }

    /**
     * Only the open dialog gets the filter's chooser filter; initSaveFileChooser leaves the save
     * dialog unchanged.
     */
    public void initOpenFileChooser(JFileChooser fileChooser) {
        if (fileFilter != null) {
            fileChooser.setFileFilter(fileFilter.getFileChooserFilter());
        }
    }

    public void initSaveFileChooser(JFileChooser fileChooser) {
    }

    /**
     * A file rejected by isFileAccepted gives null. The flag is set while emsModel.createRow runs,
     * so addedFile ignores the "addFile" event this fires and only the row returned here is
     * created. A veto from tryToAddFile also gives null.
     */
    public FileListTableRow createRow(KFileList fileList, File file) {
        if (!isFileAccepted(file)) {
            return null;
        }
        final Boolean old = tlInCurrentThread.get();
        tlInCurrentThread.set(true);
        try {
            final EMSFldTableRow tableRow = emsModel.createRow(file);
            return new EMSFileListTableRow(fileList.getModel(), tableRow, file);
        } catch (PropertyVetoException ex) {
            /*
             * ems model refuse to add the file.
             */
            return null;
        } finally {
            tlInCurrentThread.set(old);
        }
    }

    /**
     * A null file, or no filter, is accepted. Otherwise size, then MIME type, then content (when
     * the filter supports it) are checked, and each check runs only if the one before it passed.
     */
    private boolean isFileAccepted(File file) {
        boolean accepted = true;
        if (file == null || fileFilter == null) {
            return accepted;
        }

        if (!fileFilter.isFileSizeAccepted(file.length())) {
            accepted = false;
        } else {
            // The default MimetypesFileTypeMap guesses the type from the file name, not from its
            // bytes, and gives "application/octet-stream" for names it does not know.
            String mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType(file);
            List<String> types = new ArrayList<String>();
            types.add(mimeType);
            if (!fileFilter.isMimeTypeAccepted(types)) {
                accepted = false;
            } else {
                if (fileFilter.canSupportContentCheck()) {
                    InputStream is = null;
                    try {
                        is = new BufferedInputStream(new FileInputStream(file));
                        if (!fileFilter.isContentSupported(is)) {
                            accepted = false;
                        }
                    } catch (FileNotFoundException ex) {
                        accepted = false;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                Logger.getLogger(EMSFileListControler.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }
        return accepted;
    }

    /**
     * A linear scan that compares names with equals, so the match is exact and case-sensitive.
     */
    private boolean contains(String fileName) {
        EMSFileListModel model = propertyValueModel.getEMSModel();
        for (int i = 0; i < model.getRowCount(); ++i) {
            FileListTableRow row = model.get(i);
            if (fileName.equals(row.getFileName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A name that is not yet listed passes. For a duplicate, the name is placed in the thread
     * context, and the choice is read from the "KFileList.showFileExistenceDialog" key. Any answer
     * except OVERIDE vetoes the addition, with the file name as the property name. The name is
     * cleared in finally, whatever the answer.
     */
    private void tryToAddFile(File file, EMSFldTableRow tableRow) throws PropertyVetoException {
        final String fileName = file.getName();
        if (contains(fileName)) {
            Context ctx = Context.getThreadContext();
            ctx.set("KFileList.showFileExistenceDialog.fileName", fileName);
            try {
                Object choice = ctx.get("KFileList.showFileExistenceDialog", KFileList.FileExistenceChoice.class);
                if (choice != KFileList.FileExistenceChoice.OVERIDE) {
                    throw new PropertyVetoException(fileName, null);
                }
            } finally {
                ctx.set("KFileList.showFileExistenceDialog.fileName", null);
            }
        }
    }

    /**
     * Mirrors a file the EMS model added on its own. A row equal to the new one is removed first,
     * so the new row replaces it rather than appearing twice. In both branches the row is then
     * passed to fileAdded, which may start the upload, and its file state is set to 2.
     */
    private void addedFile(File file, EMSFldTableRow tableRow) {
        if (!Boolean.TRUE.equals(tlInCurrentThread.get())) {
            final EMSFileListModel model = propertyValueModel.getEMSModel();
            FileListTableRow row = new EMSFileListTableRow(model, tableRow, file);
            int index = model.indexOf(row);
            if (index == -1) {
                model.add(row);
                fileAdded(row);
                row.setFileState(2);
            } else {
                model.remove(model.get(index));
                model.add(row);
                fileAdded(row);
                row.setFileState(2);
            }
        }
    }

    /**
     * Always false, so the file list is never told it may override an existing row.
     */
    public boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow) {
        return false;
    }

    /**
     * Each row is started through its own EMS table row; pause and stop below follow the same
     * pattern.
     */
    public void start(FileListTableRow[] rows) {
        for (FileListTableRow row : rows) {
            final EMSFldTableRow tableRow = getTableRow(row);
            tableRow.start();
        }
    }

    public void pause(FileListTableRow[] rows) {
        for (FileListTableRow row : rows) {
            final EMSFldTableRow tableRow = getTableRow(row);
            tableRow.pause();
        }

    }

    public void stop(FileListTableRow[] rows) {
        for (FileListTableRow row : rows) {
            final EMSFldTableRow tableRow = getTableRow(row);
            tableRow.stop();
        }
    }

    /**
     * The destination is dir plus the row's file name. If the data exists as a local file,
     * FileOpWorker copies it in the background. Otherwise the row is pointed at the destination, a
     * save action is queued on its table row, and the row is started so the transfer writes there.
     */
    public void save(FileListTableRow[] rows, File dir) {
        for (FileListTableRow row : rows) {
            final String fName = row.getFileName();
            final File destFile = new File(dir, fName);
            if (haveFile(row)) {
                File srcFile = getFile(row);
                if (srcFile == null || !srcFile.exists()) {
                    row.setFile(destFile);
                    EMSFldTableRow tableRow = getTableRow(row);
                    addTableRowOperation(tableRow,
                            ResourceActionFactory.getInstance().makeSaveAction(destFile));
                    tableRow.start();
                } else {
                    FileOpWorker cw = new FileOpWorker(srcFile, destFile, false);
                    cw.execute();
                }
            } else {
                row.setFile(destFile);
                EMSFldTableRow tableRow = getTableRow(row);
                addTableRowOperation(tableRow,
                        ResourceActionFactory.getInstance().makeSaveAction(destFile));
                tableRow.start();
            }
        }
    }

    /**
     * An existing local file is opened directly. Otherwise a view action is queued and the row is
     * started.
     */
    public void view(FileListTableRow[] rows) {
        for (FileListTableRow row : rows) {
            final File file = row.getFile();
            if (file != null && file.exists()) {
                FileOpWorker.viewFile(file);
            } else {
                if (haveFile(row)) {
                    EMSFldTableRow tableRow = getTableRow(row);
                    addTableRowOperation(tableRow,
                            ResourceActionFactory.getInstance().makeViewAction());
                    tableRow.start();
                } else {
                    EMSFldTableRow tableRow = getTableRow(row);
                    addTableRowOperation(tableRow,
                            ResourceActionFactory.getInstance().makeViewAction());
                    tableRow.start();
                }
            }
        }
    }

    /**
     * Actions are kept in the row's Context under the ResourceActions class key. The list is
     * created the first time it is needed, and later calls append to it, so several calls queue
     * several actions.
     */
    private void addTableRowOperation(EMSFldTableRow row, ResourceAction action) {
        final Context ctx = row.getContext();
        ResourceActions actions = (ResourceActions) ctx.get(ResourceActions.class);
        if (actions == null) {
            actions = new ResourceActions();
            ctx.set(ResourceActions.class, actions);
        }
        actions.add(action);
    }

    /**
     * Wraps an existing EMS table row with no local file. The row is started at once only when
     * autoDownload is set.
     */
    FileListTableRow createRow(KFileList fileList, EMSFldTableRow tableRow) {
        final FileListTableRow row = new EMSFileListTableRow(fileList.getModel(), tableRow, null);
        if (autoDownload) {
            tableRow.start();
        }
        return row;
    }

    /**
     * Resource info comes from the source row's context, or else from its table row's resource
     * model. Null is returned when neither gives info with an id. The copy itself runs in a task
     * passed to the thread context's mark together with the two keys that the task sets.
     */
    public FileListTableRow copyRow(final KFileList fileList, final FileListTableRow srcRow, final Object sourceId) {
        Context ctx = (Context) srcRow.get(EMSFacetConstant.TR_CONTEXT);
        // One-element arrays let the anonymous Callable read values that are assigned after the
        // arrays are declared, since captured locals must be final.
        final EMSResourceInfo[] resourceInfo = new EMSResourceInfo[]{(EMSResourceInfo) ctx.get(EMSResourceInfo.class)};
        final EMSResModel[] resModel = new EMSResModel[1];
        if (resourceInfo[0] == null) {
            final EMSFldTableRow tableRow = (EMSFldTableRow) ctx.get(EMSFldTableRow.class);
            resModel[0] = tableRow.getEMSResModel();
            if (resModel[0] == null) {
                return null;
            }
            resourceInfo[0] = resModel[0].getResourceInfo();
            if (resourceInfo[0] == null
                    || resourceInfo[0].getId() == null) {
                return null;
            }
        }
        Callable<FileListTableRow> task = new Callable<FileListTableRow>() {

            public FileListTableRow call() throws Exception {
                // While copyResource runs, the flag makes addedFile and copyRow ignore the events
                // it fires; the row returned here stands in for them.
                final Boolean old = tlInCurrentThread.get();
                tlInCurrentThread.set(Boolean.TRUE);
                try {
                    /*
                     * Set up the EMSResModel into the thread context.
                     */
                    Context tctx = Context.getThreadContext();
                    tctx.set(EMSResModel.class, resModel[0]);
                    /*
                     * Provide the finished state of the source row
                     * for the copied row.
                     */
                    tctx.setCode("CTX.InitCopiedRow", new Context.Code() {

                        private Boolean finished = null;

                        public Object get(String key) {
                            return finished;
                        }

                        public Object get(String key, Object source) {
                            return get(key);
                        }

                        public void set(String key, Object value) {
                            if (!(value instanceof EMSFldTableRow)) {
                                throw new UnsupportedOperationException("Not supported yet.");
                            }
                            finished = isFinished(new FileListTableRow[]{srcRow});
                        }

                        public void set(String key, Object value, Object source) {
                            set(key, value);
                        }
                    });

                    // A null table row from copyResource means no copy was made, and null is
                    // returned to the caller.
                    final EMSFldTableRow tableRow = emsModel.copyResource(sourceId, resourceInfo[0], srcRow.getFile());
                    if (tableRow == null) {
                        return null;
                    }
                    return new EMSFileListTableRow(fileList.getModel(), tableRow, srcRow.getFile());
                } finally {
                    tlInCurrentThread.set(old);
                }
            }
        };
        // Any exception from mark or the task is logged and rethrown as IllegalStateException, so
        // callers see only an unchecked failure.
        try {
            return (FileListTableRow) Context.getThreadContext().
                    mark(task, new String[]{"CTX.InitCopiedRow", EMSResModel.class.getName()});
        } catch (Exception ex) {
            Logger.getLogger(EMSFileListControler.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException("Impossible exception");
        }
    }

    /**
     * Mirrors an "addRowe" event by appending a row, with no duplicate check, unless this
     * controller started the change.
     */
    private void copyRow(File file, EMSFldTableRow tableRow) {
        if (!Boolean.TRUE.equals(tlInCurrentThread.get())) {
            final EMSFileListModel model = propertyValueModel.getEMSModel();
            EMSFileListTableRow row = new EMSFileListTableRow(model, tableRow, file);
            model.add(row);
        }
    }

    /**
     * Called for "remove" events from the file-list model. The flag is set and then restored
     * around emsModel.remove.
     */
    void remove(FileListTableRow row) {
        final Boolean old = tlInCurrentThread.get();
        tlInCurrentThread.set(true);
        try {
            final EMSFldTableRow tableRow = getTableRow(row);
            emsModel.remove(tableRow);
        } finally {
            tlInCurrentThread.set(old);
        }
    }

    /**
     * Removes the first list row whose EMS table row is the same instance (compared by identity).
     * When no row matches, the list is unchanged.
     */
    private void removeRow(EMSFldTableRow tableRow) {
        final EMSFileListModel model = propertyValueModel.getEMSModel();
        for (int i = 0; i < model.getRowCount(); ++i) {
            EMSFileListTableRow row = (EMSFileListTableRow) model.get(i);
            if (tableRow == row.getTableRow()) {
                model.remove(row);
                break;
            }
        }
    }

    /**
     * Starts the transfer right after a file is added, but only when autoUpload is set.
     */
    public void fileAdded(FileListTableRow row) {
        if (autoUpload) {
            final EMSFldTableRow tableRow = getTableRow(row);
            tableRow.start();
        }
    }

    public EMSFldTableModel getEMSFldModel() {
        return emsModel;
    }

    /**
     * True only if every row's table row reports FINISHED; an empty array gives true. Rows must be
     * EMSFileListTableRow.
     */
    public boolean isFinished(FileListTableRow[] rows) {
        for (FileListTableRow fltRow : rows) {
            EMSFileListTableRow emsRow = (EMSFileListTableRow) fltRow;
            if (emsRow.getTableRow().getStatus() != Status.FINISHED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares each row's TR_EMSSTATUS value with Status.STARTED by identity; an empty array gives
     * true.
     */
    public boolean isStarted(FileListTableRow[] rows) {
        for (FileListTableRow row : rows) {
            Object status = row.get(EMSFacetConstant.TR_EMSSTATUS);
            if (Status.STARTED != status) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows every property column and takes its names, sizes, renderers, editors and classes from
     * the PropertyModel. getColumn fetches that model from propertyValueModel on each call.
     */
    private class FileListColumnModelImpl extends DefaultFileListColumnModel {

        FileListColumnModelImpl(FileListModel model, PropertyModel propertyModel) {
            super(model, visibleColumns(propertyModel));
        }

        /**
         * Uses the translated IntlObj name when one is set, and the column identifier otherwise.
         */
        public String getColumnName(int column) {
            PropertyColumn pc = getColumn(column);
            IntlObj columnName = pc.getColumnName();
            if (columnName != null) {
                return columnName.toString();
            }
            return pc.getIdentifier();
        }

        private PropertyColumn getColumn(int columnIndex) {
            final PropertyModel pm = propertyValueModel.getModel();
            return pm.getColumn(columnIndex);
        }

        /**
         * Copies the property column's size limits and resizable flag onto the Swing column.
         */
        public void initColumn(int columnIndex, TableColumn column) {
            final PropertyColumn pc = getColumn(columnIndex);
            column.setPreferredWidth(pc.getPreferredWidth());
            column.setMaxWidth(pc.getMaxWidth());
            column.setMinWidth(pc.getMinWidth());
            column.setWidth(pc.getWidth());
            column.setResizable(pc.isResizable());
        }

        /**
         * Null means the column has no custom renderer; otherwise the renderer is wrapped to fit
         * the Swing interface.
         */
        public TableCellRenderer getOverriderCellRender(int columnIndex) {
            PropertyColumn pc = getColumn(columnIndex);
            PropertyCellRenderer cellRenderer = pc.getCellRenderer();
            if (cellRenderer == null) {
                return null;
            }
            return new TableCellRenderAdaptor(cellRenderer);
        }

        public TableCellEditor getOverriderCellEditor(int columnIndex) {
            PropertyColumn pc = getColumn(columnIndex);
            PropertyCellEditor cellEditor = pc.getCellEditor();
            if (cellEditor == null) {
                return null;
            }
            return new TableCellEditorAdaptor(cellEditor);
        }

        /**
         * Null when the column has no convertor; otherwise the class comes from the convertor's
         * value class.
         */
        public Class<?> getColumnClass(int columnIndex) {
            PropertyColumn pc = getColumn(columnIndex);
            final ValueConvertor convertor = pc.getConvertor();
            if (convertor != null) {
                return convertor.getValueClass();
            }
            return null;
        }
    }

    /**
     * Builds the identity mapping of column indexes; three columns give {0, 1, 2}.
     */
    private static int[] visibleColumns(PropertyModel propertyModel) {
        int[] rval = new int[propertyModel.getColumnCount()];
        for (int i = 0; i < rval.length; ++i) {
            rval[i] = i;
        }
        return rval;
    }

    /**
     * Adapts a PropertyCellRenderer to Swing's TableCellRenderer by also passing
     * propertyValueModel on each call.
     */
    private class TableCellRenderAdaptor implements TableCellRenderer {

        private final PropertyCellRenderer adaptor;

        TableCellRenderAdaptor(PropertyCellRenderer adaptor) {
            this.adaptor = adaptor;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return adaptor.getPropertyCellRendererComponent(
                    table, value, isSelected, hasFocus, propertyValueModel, row, column);
        }
    }

    /**
     * Adapts a PropertyCellEditor to Swing's TableCellEditor. Editor-component requests gain the
     * propertyValueModel argument, and every other method is forwarded unchanged.
     */
    private class TableCellEditorAdaptor implements TableCellEditor {

        private final PropertyCellEditor adaptor;

        TableCellEditorAdaptor(PropertyCellEditor adaptor) {
            this.adaptor = adaptor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return adaptor.getPropertyCellEditorComponent(table, value, isSelected, propertyValueModel, row, column);
        }

        public void addCellEditorListener(CellEditorListener l) {
            adaptor.addCellEditorListener(l);
        }

        public void cancelCellEditing() {
            adaptor.cancelCellEditing();
        }

        public Object getCellEditorValue() {
            return adaptor.getCellEditorValue();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return adaptor.isCellEditable(anEvent);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            adaptor.removeCellEditorListener(l);
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return adaptor.shouldSelectCell(anEvent);
        }

        public boolean stopCellEditing() {
            return adaptor.stopCellEditing();
        }
    }
}

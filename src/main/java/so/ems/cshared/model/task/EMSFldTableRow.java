/*
 * Tracks one file of a field through its transfer: a status guarded by the row's monitor, a
 * progress percentage, and a per-row context holding display values and "!!Prop." properties.
 * start submits a Task to a shared daemon pool, or resumes a paused one. The running transfer
 * reports each chunk through transferred, which blocks while the row is paused and throws once it
 * is stopped or replaced; finish and failed record the outcome. Status changes wake waiting
 * transfers and notify FldTableRowListeners, and context and progress changes fire property
 * events. getResourceInfoForCommit turns the stored resource plus the context's properties into
 * this row's part of the commit.
 */
package so.ems.cshared.model.task;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import so.ems.EMSResourceInfo;
import so.ems.cshared.model.EMSResModel;
import so.i18n.IntlObj;
import so.util.Context;
import so.util.concurrent.ValueFuture;

/**
 * One file of a field: a stored file to download or a local file to upload.
 */
public class EMSFldTableRow {

    public enum FileState {
        UNKNOWN(0),
        DOWNLOAD(1),
        UPLOAD(2);

        private final int id;

        FileState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private static final String PROP = "!!Prop.";
    /**
     * The cached pool gives each concurrent transfer a thread and reuses idle ones; the threads
     * are daemons, so unfinished transfers don't keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "EMS transfer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    private final List<FldTableRowListener> listeners = new CopyOnWriteArrayList<FldTableRowListener>();
    private final Map<String, IntlObj> toolTips = new ConcurrentHashMap<String, IntlObj>();
    private final RowContext context = new RowContext();
    private final EMSFldTableModel tableModel;
    private final String serverBinderName;
    private final File file;
    private final EMSResModel resModel;
    private volatile FileState fileState;
    /**
     * Read and written only under the row's monitor, like currentTask and future; progress is
     * volatile instead and is set outside the lock.
     */
    private Status status = Status.READY;
    private volatile int progress;
    private Task currentTask;
    private Future<Boolean> future;

    /**
     * @param file the local file of an upload
     * @param info the stored resource of a download, else null
     */
    EMSFldTableRow(EMSFldTableModel tableModel, String serverBinderName, FileState fileState, File file,
            EMSResModel resModel, EMSResourceInfo info) {
        this.tableModel = tableModel;
        this.serverBinderName = serverBinderName;
        this.fileState = fileState;
        this.file = file;
        this.resModel = resModel;
        // put bypasses RowContext.set, so filling the context here fires no events and does not
        // mark the field modified.
        context.put("!MediaID", tableModel.getFldModel().getMediaId());
        if (info != null) {
            context.put("File name", info.getName());
            context.put("!FileLenght", info.getSize());
            context.put("!InstanceID", info.getId());
            if (info.getProperties() != null) {
                for (Map.Entry<String, String> entry : info.getProperties().entrySet()) {
                    context.put(PROP + entry.getKey(), entry.getValue());
                }
            }
        } else if (file != null) {
            context.put("File name", file.getName());
            context.put("!FileLenght", file.length());
        }
    }

    /**
     * Setting a value fires "CTX." + key; a "!!Prop." value also marks the field modified.
     */
    public Context getContext() {
        return context;
    }

    public void addFldTableRowListener(FldTableRowListener listener) {
        listeners.add(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void setToolTip(String columnName, IntlObj toolTip) {
        if (toolTip == null) {
            toolTips.remove(columnName);
        } else {
            toolTips.put(columnName, toolTip);
        }
    }

    public IntlObj getToolTip(String columnName) {
        return toolTips.get(columnName);
    }

    public void fireUpdate() {
        for (FldTableRowListener listener : listeners) {
            listener.update(this);
        }
    }

    /**
     * An upload's local file; a download's file once it is downloaded, else null.
     */
    public File getFile() {
        if (fileState == FileState.UPLOAD) {
            return file;
        }
        // A download's file is returned only once the shared resModel has recorded a finished
        // transfer.
        return resModel.isFinished() ? resModel.getFile() : null;
    }

    public FileState getFileState() {
        return fileState;
    }

    public void setFileState(FileState fileState) {
        this.fileState = fileState;
    }

    /**
     * 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public EMSResModel getEMSResModel() {
        return resModel;
    }

    public synchronized Status getStatus() {
        return status;
    }

    /**
     * Null until the row is first started.
     */
    public synchronized Task getCurrentTask() {
        return currentTask;
    }

    String getServerBinderName() {
        return serverBinderName;
    }

    EMSFldTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Starts or resumes the transfer. A row whose file is already transferred runs its queued
     * actions and answers true at once.
     */
    public Future<Boolean> start() {
        Future<Boolean> rval = null;
        synchronized (this) {
            // && binds tighter than ||. A STARTED row returns its running future, and a PAUSED row
            // with a live future is switched back to STARTED, with notifyAll waking its waiting
            // transfer.
            if (status == Status.STARTED || status == Status.PAUSED && future != null && !future.isDone()) {
                status = Status.STARTED;
                notifyAll();
                rval = future;
            } else if (!resModel.isFinished()) {
                currentTask = new Task(this);
                status = Status.STARTED;
                progress = 0;
                rval = future = EXECUTOR.submit(currentTask);
            }
        }
        // There is nothing to transfer: finish runs outside the lock and the caller gets a future
        // already completed with true.
        if (rval == null) {
            finish();
            return new ValueFuture<Boolean>(true);
        }
        fireUpdate();
        return rval;
    }

    public void pause() {
        if (changeStatus(Status.PAUSED, Status.STARTED)) {
            fireUpdate();
        }
    }

    public void stop() {
        if (changeStatus(Status.STOPPED, Status.STARTED, Status.PAUSED)) {
            fireUpdate();
        }
    }

    /**
     * Moves to newStatus only from one of the given states, and wakes any transfer waiting in
     * transferred. This is how a stop reaches a paused transfer: it leaves its wait loop and
     * throws.
     */
    private synchronized boolean changeStatus(Status newStatus, Status... from) {
        for (Status s : from) {
            if (status == s) {
                status = newStatus;
                notifyAll();
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the transfer after each chunk: waits while the row is paused and fails once it is
     * stopped or the task is no longer the row's current one.
     */
    void transferred(Task task, int percent) throws IOException {
        synchronized (this) {
            // Loops because wait can wake spuriously. A task that is no longer current skips the
            // wait and fails just below.
            while (status == Status.PAUSED && task == currentTask) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag so the transfer thread can still see it after
                    // the exception.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            if (status == Status.STOPPED || task != currentTask) {
                throw new IOException("Transfer stopped");
            }
        }
        setProgress(percent);
    }

    private void setProgress(int percent) {
        int old = progress;
        progress = percent;
        // PropertyChangeSupport drops this event when the percent is unchanged, but fireUpdate
        // still notifies the row listeners.
        pcSupport.firePropertyChange("progress", Integer.valueOf(old), Integer.valueOf(percent));
        fireUpdate();
    }

    /**
     * The file is transferred: FINISHED, and the queued actions run once.
     */
    void finish() {
        markFinished();
        ResourceActions actions = (ResourceActions) context.get(ResourceActions.class);
        if (actions != null) {
            // Cleared before the actions run, so a second finish (for example from another start
            // on a finished row) does not repeat them.
            context.set(ResourceActions.class, null);
            for (ResourceAction action : actions) {
                action.run(this);
            }
        }
    }

    void markFinished() {
        synchronized (this) {
            // Set regardless of the previous status.
            status = Status.FINISHED;
        }
        setProgress(100);
    }

    void failed(Task task) {
        boolean changed;
        synchronized (this) {
            // Only the current task may fail the row, and only from STARTED or PAUSED, so a
            // replaced task's failure or one after a stop changes nothing. changeStatus re-enters
            // the same monitor.
            changed = task == currentTask && changeStatus(Status.FAILED, Status.STARTED, Status.PAUSED);
        }
        if (changed) {
            fireUpdate();
        }
    }

    /**
     * The stored resource with this row's "!!Prop." values, or null before it is stored.
     */
    EMSResourceInfo getResourceInfoForCommit() {
        EMSResourceInfo info = resModel.getResourceInfo();
        // An upload that is not stored yet has no resource info or no id, and is left out of the
        // commit.
        if (info == null || info.getId() == null) {
            return null;
        }
        // The stored fields are kept, but the properties come from the context, so edits to
        // "!!Prop." keys reach the commit; for example, "!!Prop.title" = "A" gives {title=A}.
        return new EMSResourceInfo(info.getId(), info.getName(), info.getSize(), info.getMimeTypes(),
                info.getFileName(), info.getDigitSignature(), context.getProperties());
    }

    private class RowContext extends Context {

        @Override
        public void set(String key, Object value) {
            // Read before the change so the "CTX." event carries the old value.
            Object old = get(key);
            super.set(key, value);
            pcSupport.firePropertyChange("CTX." + key, old, value);
            // Only "!!Prop." keys mark the field modified, since only they are committed.
            if (key.startsWith(PROP)) {
                tableModel.getFldModel().setModified();
            }
        }

        void put(String key, Object value) {
            super.set(key, value);
        }

        Map<String, String> getProperties() {
            Map<String, String> rval = new LinkedHashMap<String, String>();
            for (String key : values.keySet()) {
                if (key.startsWith(PROP)) {
                    // Strips the prefix; a value under these keys that is not a String makes the
                    // cast throw ClassCastException.
                    rval.put(key.substring(PROP.length()), (String) get(key));
                }
            }
            return rval;
        }
    }
}

/*
 * Adapts an EMSFldTableRow to the FileListTableRow interface so a file-list table can show it.
 * Cell values go through a Context in which certain keys are bound at construction to Context.Code
 * handlers. These handlers read from or write to the wrapped row's context, progress, resource
 * model or status. Other keys are stored locally and reported as "CTX."-prefixed property changes.
 * Events from the wrapped row are forwarded to this row's listeners, and both its update callback
 * and "CTX.!!Prop." changes call fireUpdate, which asks the owning model to refresh this row.
 * Tooltips for delegate columns live on the wrapped row and all others in a local map.
 */
package so.ems.client.facet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.FldTableRowListener;
import so.i18n.IntlObj;
import so.swing.filelist.AbstractFileListModel;
import so.swing.filelist.FileListModel;
import so.swing.filelist.FileListTableRow;
import so.util.Context;

/**
 * Implementace pro radek tabulky se soubory.
 *
 */
public class EMSFileListTableRow implements FileListTableRow, FldTableRowListener {

    /**
     * The handlers hold no state and are shared by all rows. Each one receives the row as its
     * source argument and casts it to reach its tableRow.
     */
    private static final Context.Code TABLE_ROW_CONTEXT_GETTER = new TableRowContextGetter();
    private static final Context.Code PROGRESS_GETTER = new ProgressDelegate();
    private static final Context.Code RES_MODEL_GETTER = new ResModelGetter();
    private static final Context.Code STATUS_GETTER = new StatusGetter();
    // Columns whose tooltips are kept by the underlying table row
    private static final Set<String> DELEGATES = new TreeSet<String>(Arrays.asList("!FileLenght", "!InstanceID", "!MediaID", "Status", "File name", "!Verified", EMSFacetConstant.TR_EMSSTATUS));
    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener pcl = new PCL();
    private final FileListModel model;
    private final EMSFldTableRow tableRow;
    /**
     * Not final: getFile fills it lazily from the wrapped row, and setFile may replace it.
     */
    private File file;
    private final Context context;
    private final Map<String, IntlObj> toolTips = new HashMap<String, IntlObj>();

    EMSFileListTableRow(FileListModel model, EMSFldTableRow tableRow, File file) {
        this.model = model;
        this.tableRow = tableRow;
        this.file = file;
        // ContextImpl is an inner class, so it can pass this row as the source to every handler.
        context = new ContextImpl();
        context.setCode("!FileLenght", TABLE_ROW_CONTEXT_GETTER);
        context.setCode("!InstanceID", TABLE_ROW_CONTEXT_GETTER);
        context.setCode("!MediaID", TABLE_ROW_CONTEXT_GETTER);
        context.setCode("Status", PROGRESS_GETTER);
        context.setCode("File name", TABLE_ROW_CONTEXT_GETTER);
        context.setCode("!Verified", TABLE_ROW_CONTEXT_GETTER);
        context.setCode(EMSFacetConstant.TR_EMSRESMODEL, RES_MODEL_GETTER);
        context.setCode(EMSFacetConstant.TR_EMSSTATUS, STATUS_GETTER);
        // Only the bare prefix is registered. ContextImpl routes any key starting with it, such as
        // "!!Prop.x", to this handler with the full key, and the handler reads that key from the
        // wrapped row's context.
        context.setCode("!!Prop.", TABLE_ROW_CONTEXT_GETTER);
        // Also stores the wrapped row under its class, so holders of the context can look it up by
        // type.
        context.set(EMSFldTableRow.class, tableRow);
        // Subscribes to row updates, which arrive in update, and to property changes, which PCL
        // forwards and may turn into fireUpdate.
        tableRow.addFldTableRowListener(this);
        tableRow.addPropertyChangeListener(pcl);
    }

    EMSFldTableRow getTableRow() {
        return tableRow;
    }

    /**
     * {@inheritDoc}
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void set(String columnName, Object value) {
        // This key is reserved because get returns the Context itself for it, so it cannot hold a
        // value.
        if (EMSFacetConstant.TR_CONTEXT.equals(columnName)) {
            throw new IllegalArgumentException();
        }
        context.set(columnName, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get(String columnName) {
        // Returns the whole Context rather than a column value, which gives callers access to
        // every key.
        if (EMSFacetConstant.TR_CONTEXT.equals(columnName)) {
            return context;
        }
        return context.get(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public void setToolTip(String columnName, IntlObj toolTip) {
        // Delegated tooltips are written to the wrapped row and that row's update is fired; this
        // row is among its listeners. Local tooltips change without any event.
        if (DELEGATES.contains(columnName)) {
            tableRow.setToolTip(columnName, toolTip);
            tableRow.fireUpdate();
        } else {
            // A null tooltip removes the entry, so getToolTipLng then returns null for that
            // column.
            if (toolTip == null) {
                toolTips.remove(columnName);
            } else {
                toolTips.put(columnName, toolTip);
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    public IntlObj getToolTipLng(String columnName) {
        if (DELEGATES.contains(columnName)) {
            return tableRow.getToolTip(columnName);
        } else {
            return toolTips.get(columnName);
        }
    }

    /**
     * {@inheritDoc }
     */
    public String getToolTip(String columnName) {
        IntlObj msg = getToolTipLng(columnName);
        // Null when no tooltip is set, otherwise the IntlObj's string form.
        return msg != null ? msg.toString() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFileName() {
        // A known file supplies its own name. Otherwise the name comes from the "File name" key,
        // which its handler reads from the wrapped row's context.
        if (file != null) {
            return file.getName();
        } else {
            return (String) get("File name");
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public File getFile() {
        // Taken from the wrapped row on first call and cached. If the row returns null, it is
        // asked again on the next call.
        if (file == null) {
            file = tableRow.getFile();
        }
        return file;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setFile(File destFile) {
        this.file = destFile;
    }

    public void fireUpdate() {
        if (model instanceof AbstractFileListModel) {
            // Only an AbstractFileListModel can fire row updates, so other models get nothing. An
            // index of -1 means the row is not in the model, and then no event is sent.
            int rowIndex = model.indexOf(this);
            if (rowIndex != -1) {
                ((AbstractFileListModel) model).fireFileListUpdateRow(rowIndex);
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getFileState() {
        // Numeric id of the wrapped row's state. FileNameCellRenderer compares this value with 1.
        return tableRow.getFileState().getId();
    }

    @Override
    public void setFileState(int state) {
        EMSFldTableRow.FileState fileState = null;
        // Maps 0, 1 and 2 to UNKNOWN, DOWNLOAD and UPLOAD. Any other number, e.g. 3, throws
        // IllegalArgumentException before the wrapped row is touched.
        switch (state) {
            case 0:
                fileState = EMSFldTableRow.FileState.UNKNOWN;
                break;
            case 1:
                fileState = EMSFldTableRow.FileState.DOWNLOAD;
                break;
            case 2:
                fileState = EMSFldTableRow.FileState.UPLOAD;
                break;
            default:
                throw new IllegalArgumentException();
        }
        tableRow.setFileState(fileState);
        tableRow.fireUpdate();
    }

    /**
     * {@inheritDoc}
     */
    public void update(EMSFldTableRow row) {
        // Any change on the wrapped row refreshes this row's line in the model.
        fireUpdate();
    }

    private class ContextImpl extends Context {

        @Override
        public Object get(String key) {
            // All keys with this prefix share the one handler stored under the bare prefix, which
            // receives the full key.
            if (key.startsWith("!!Prop.")) {
                Context.Value value = values.get("!!Prop.");
                if (value instanceof Context.CodeValue) {
                    return ((Context.CodeValue) value).get(key, EMSFileListTableRow.this);
                }
            }
            // Other keys use the base lookup with this row as source, so handlers bound to the
            // exact key can reach the wrapped row.
            return super.getValue(key, EMSFileListTableRow.this);
        }

        @Override
        public <V> V get(String key, Class<V> type) {
            Object o = get(key);
            if (o == null) {
                return null;
            }
            // A value of the wrong type yields null instead of a ClassCastException.
            if (!type.isInstance(o)) {
                return null;
            }
            return type.cast(o);
        }

        @Override
        public void set(String key, Object value) {
            if (key.startsWith("!!Prop.")) {
                Context.Value val = values.get("!!Prop.");
                if (val instanceof Context.CodeValue) {
                    ((Context.CodeValue) val).set(key, value, EMSFileListTableRow.this);
                    return;
                }
            }
            // Handler-backed keys are written through their handler, so setting "Status" throws
            // UnsupportedOperationException from ProgressDelegate. Plain keys are stored locally
            // and announced as "CTX." plus the key, with the old and new values.
            if (values.get(key) instanceof Context.CodeValue) {
                setValue(key, value, EMSFileListTableRow.this);
            } else {
                Object oldValue = super.get(key);
                super.set(key, value);
                pcSupport.firePropertyChange("CTX." + key, oldValue, value);
            }
        }

        @Override
        public <V> void set(Class<V> type, V value) {
            super.set(type, value);
        }
    }

    private static class TableRowContextGetter implements Context.Code {

        public Object get(String key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public Object get(String key, Object source) {
            // Reads the same key from the wrapped row's context. A source that is not an
            // EMSFileListTableRow is refused.
            if (source instanceof EMSFileListTableRow) {
                EMSFileListTableRow row = (EMSFileListTableRow) source;
                return row.tableRow.getContext().get(key);
            }
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value, Object source) {
            if (source instanceof EMSFileListTableRow) {
                EMSFileListTableRow row = (EMSFileListTableRow) source;
                row.tableRow.getContext().set(key, value);
            } else {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }
    }

    /**
     * Serves "Status" from the wrapped row's progress and refuses all writes.
     */
    private static class ProgressDelegate implements Context.Code {

        public Object get(String key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public Object get(String key, Object source) {
            if (source instanceof EMSFileListTableRow) {
                EMSFileListTableRow row = (EMSFileListTableRow) source;
                return row.tableRow.getProgress();
            }
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value, Object source) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Serves the wrapped row's resource model and refuses all writes.
     */
    private static class ResModelGetter implements Context.Code {

        public Object get(String key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public Object get(String key, Object source) {
            if (source instanceof EMSFileListTableRow) {
                EMSFileListTableRow row = (EMSFileListTableRow) source;
                return row.tableRow.getEMSResModel();
            }
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value, Object source) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Serves the wrapped row's status and refuses all writes.
     */
    private static class StatusGetter implements Context.Code {

        public Object get(String key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public Object get(String key, Object source) {
            if (source instanceof EMSFileListTableRow) {
                EMSFileListTableRow row = (EMSFileListTableRow) source;
                return row.tableRow.getStatus();
            }
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void set(String key, Object value, Object source) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    private class PCL implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Each event of the wrapped row is re-fired from this row with the same name and
            // values. PropertyChangeSupport drops it when old and new are equal and non-null.
            pcSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            // A changed "!!Prop." entry in the wrapped row's context also refreshes this row's
            // line in the model.
            if (evt.getPropertyName().startsWith("CTX.!!Prop.")) {
                fireUpdate();
            }
        }
    }
}

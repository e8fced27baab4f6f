/*
 * Holds the ordered rows of one field and fires change events as rows are added, copied or
 * removed. A loaded media yields one DOWNLOAD row per stored resource; createRow appends UPLOAD
 * rows and copyResource appends DOWNLOAD rows. Each change marks the shared EMSFldModel modified
 * and fires "Facet.UpdateData". EMSFldModel builds its commit list by calling back into
 * getResourcesForCommit, which keeps only rows whose resource has been stored.
 */
package so.ems.cshared.model.task;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.cshared.model.EMSFldModel;
import so.ems.cshared.model.EMSResModel;
import so.ems.cshared.transporter.EMSClientTransporterSpi;
import so.kernel.core.KernelEvent;
import so.util.Context;

/**
 * The rows of a field, in order: one per stored resource of the loaded media, then the added ones.
 */
public class EMSFldTableModel {

    /**
     * Resolved once, when the class initializes; if no provider is registered it stays null and
     * every load fails.
     */
    private static final EMSClientTransporterSpi TRANSPORTER = loadTransporter();

    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vcSupport = new VetoableChangeSupport(this);
    /**
     * Copy-on-write, so loops over the rows work on a snapshot, and rows that other threads add or
     * remove meanwhile don't break them.
     */
    private final List<EMSFldTableRow> rows = new CopyOnWriteArrayList<EMSFldTableRow>();
    private final Set<Object> users = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
    private final String serverBinderName;
    private final EMSFldModel fldModel;

    /**
     * @param multimediaInfo the field's media, null for a field with none yet
     */
    public EMSFldTableModel(String serverBinderName, MultimediaInfo multimediaInfo) {
        this.serverBinderName = serverBinderName;
        // The supplier defers to getResourcesForCommit, so each commit sees the rows as they are
        // at that moment. fldModel must be set before any rows are built, because each row's
        // constructor reads its media id.
        this.fldModel = new EMSFldModel(multimediaInfo, new Supplier<List<EMSResourceInfo>>() {

            @Override
            public List<EMSResourceInfo> get() {
                return getResourcesForCommit();
            }
        });
        if (multimediaInfo != null) {
            Iterator<EMSResourceInfo> it = multimediaInfo.getResources();
            while (it.hasNext()) {
                EMSResourceInfo info = it.next();
                rows.add(new EMSFldTableRow(this, serverBinderName, EMSFldTableRow.FileState.DOWNLOAD, null,
                        new EMSResModel(true, info, null), info));
            }
        }
    }

    /**
     * Loads a media from the server.
     */
    public static EMSFldTableModel load(String serverBinderName, Number mediaId) {
        try {
            KernelEvent answer = TRANSPORTER.applyClientEvent(serverBinderName,
                    new KernelEvent("EMS.media", TRANSPORTER.getEMSTransportInfo(), mediaId));
            // The answer's first argument must be a MultimediaInfo; a failed call, a wrong type or
            // a null transporter all end in IllegalStateException.
            return new EMSFldTableModel(serverBinderName, (MultimediaInfo) answer.getArg(0));
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot load media " + mediaId, ex);
        }
    }

    /**
     * The first registered provider, null when there is none.
     */
    private static EMSClientTransporterSpi loadTransporter() {
        // Returns on the first iteration, so when several providers are registered only the first
        // one ServiceLoader finds is used.
        for (EMSClientTransporterSpi spi : ServiceLoader.load(EMSClientTransporterSpi.class)) {
            return spi;
        }
        return null;
    }

    static EMSClientTransporterSpi getTransporter() {
        return TRANSPORTER;
    }

    public int size() {
        return rows.size();
    }

    public EMSFldTableRow get(int index) {
        return rows.get(index);
    }

    public EMSFldModel getFldModel() {
        return fldModel;
    }

    public String getServerBinderName() {
        return serverBinderName;
    }

    public void use(Object user) {
        users.add(user);
    }

    public void unuse(Object user) {
        users.remove(user);
    }

    /**
     * Adds an upload row for a local file, unless a vetoable listener refuses it.
     */
    public EMSFldTableRow createRow(File file) throws PropertyVetoException {
        EMSFldTableRow row = new EMSFldTableRow(this, serverBinderName, EMSFldTableRow.FileState.UPLOAD, file,
                new EMSResModel(false, null, file), null);
        // Fired before the row is added, so a listener's PropertyVetoException leaves the rows
        // unchanged and reaches the caller.
        vcSupport.fireVetoableChange("addFile", file, row);
        rows.add(row);
        fldModel.setModified();
        pcSupport.firePropertyChange("addFile", file, row);
        fireUpdateData();
        return row;
    }

    /**
     * Adds a download row for a resource of another list. It shares the thread context's
     * EMSResModel when there is one, and is FINISHED when "CTX.InitCopiedRow" of the thread
     * context, set to the new row, answers true.
     */
    public EMSFldTableRow copyResource(Object sourceId, EMSResourceInfo info, File file) {
        Context ctx = Context.getThreadContext();
        // An EMSResModel placed in the thread context lets the new row share transfer state with
        // another row.
        EMSResModel resModel = (EMSResModel) ctx.get(EMSResModel.class);
        if (resModel == null) {
            resModel = new EMSResModel(true, info, null);
        }
        EMSFldTableRow row = new EMSFldTableRow(this, String.valueOf(sourceId), EMSFldTableRow.FileState.DOWNLOAD,
                null, resModel, info);
        ctx.set("CTX.InitCopiedRow", row);
        // The row is finished before it is added, so its FINISHED status and 100% progress are
        // already set when the model's listeners learn of it.
        if (Boolean.TRUE.equals(ctx.get("CTX.InitCopiedRow"))) {
            row.markFinished();
        }
        rows.add(row);
        fldModel.setModified();
        pcSupport.firePropertyChange("addRowe", file, row);
        fireUpdateData();
        return row;
    }

    public void remove(EMSFldTableRow row) {
        // The row is stopped first so that a running transfer fails at its next chunk. A row that
        // is not in the list is only stopped, and no event is fired.
        row.stop();
        if (rows.remove(row)) {
            fldModel.setModified();
            pcSupport.firePropertyChange("removeRow", row, null);
            fireUpdateData();
        }
    }

    void uploaded() {
        fldModel.setModified();
        fireUpdateData();
    }

    private void fireUpdateData() {
        // PropertyChangeSupport skips an event only when the old and new values are equal and
        // non-null, so with both null this event reaches listeners every time.
        pcSupport.firePropertyChange("Facet.UpdateData", null, null);
    }

    private List<EMSResourceInfo> getResourcesForCommit() {
        List<EMSResourceInfo> rval = new ArrayList<EMSResourceInfo>();
        for (EMSFldTableRow row : rows) {
            // Rows whose resource has no stored id give null and are left out; for example, two
            // loaded rows and one unfinished upload give a list of two.
            EMSResourceInfo info = row.getResourceInfoForCommit();
            if (info != null) {
                rval.add(info);
            }
        }
        return rval;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vcSupport.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        vcSupport.removeVetoableChangeListener(listener);
    }
}

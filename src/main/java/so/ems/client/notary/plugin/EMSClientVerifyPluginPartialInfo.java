/*
 * Holds the verification view of one multimedia field: its media id and resource list, the table
 * rows that track each resource's check, and a state derived from those rows. An instance is built
 * either from field content or by decoding bytes from getEncoded, and the row list is stored by
 * initVDModel or initRows. computeState reads each row's "!Verified" context flag and, when asked,
 * registers the inner listener on every row. That listener then recomputes the state and turns row
 * progress into overall progress for this object's own listeners. startExternalVerify starts every
 * row and wraps their futures into one that yields getState().
 */
package so.ems.client.notary.plugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.ems.EMSIOUtil;
import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.client.model.EMSVDModel;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.cshared.model.EMSFldModel;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.kernel.core.persistence.AfterVDDesktopLoading;
import so.util.Context;
import so.util.IOUtil;
import so.util.concurrent.AbstractProxyFutures;
import so.util.concurrent.LazyInit;

public class EMSClientVerifyPluginPartialInfo extends
        AbstractEMSClientPluginPartialInfo {

    /**
     * Row property watched for verification changes; computeState reads the same flag from the row
     * context under the key "!Verified", without the "CTX." prefix.
     */
    private static final String VERIFIED_PROPERTY = "CTX.!Verified";
    /**
     * Fires only "progress" events, from PCL; state changes are reported through fireStateChanged.
     */
    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    /**
     * One shared listener instance, registered on every row for both the verified flag and
     * progress.
     */
    private final PropertyChangeListener pcl = new PCL();
    /**
     * Null when the content gave no MultimediaInfo, which makes isCorrect false.
     */
    private Number mediaId;
    /**
     * Unmodifiable; its order matches row indexes, so resource i pairs with table row i.
     */
    private List<EMSResourceInfo> resources;
    /**
     * Null until computeState first runs; after decoding, that happens only in the desktop-loading
     * task queued by initRows.
     */
    private State state;
    /**
     * Assigned by initVDModel or initRows and read only through getRows.
     */
    private LazyInit<List<EMSFldTableRow>> rows;

    private EMSClientVerifyPluginPartialInfo() {
    }

    EMSClientVerifyPluginPartialInfo(Object content,
            EMSTypeConvertor convertor) throws IOException {
        MultimediaInfo multimediaInfo = getMultimediaInfo(content, convertor);
        if (multimediaInfo != null) {
            mediaId = multimediaInfo.getMediaId();
            // Copies the iterator into a list so the resources can be counted, iterated again and
            // encoded later.
            resources = new ArrayList<EMSResourceInfo>();
            Iterator<EMSResourceInfo> it = multimediaInfo.getResources();
            while (it.hasNext()) {
                EMSResourceInfo info = it.next();
                resources.add(info);
            }
            resources = Collections.unmodifiableList(resources);
            // computeState reads rows. Content that is already a MultimediaInfo skips initVDModel,
            // so its rows are found as after decoding.
            if (rows == null) {
                initRows();
            }
            // Registers the row listeners, then stores the state directly, so no state-change
            // event fires during construction.
            state = computeState(true);
        }
    }

    /**
     * An interrupt or a failed initializer is logged and treated as having no rows. computeState
     * then yields UNKNOWN for any resources and progress is 0.
     */
    private List<EMSFldTableRow> getRows() {
        try {
            return rows.get();
        } catch (InterruptedException ex) {
            Logger.getLogger(EMSClientVerifyPluginPartialInfo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(EMSClientVerifyPluginPartialInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Collections.emptyList();
    }

    /**
     * VERIFIED unless some row is null (UNKNOWN) or false (FAILD); FAILD always wins. With true,
     * null, false it is FAILD; with true, null, true it is UNKNOWN; with no resources it is
     * VERIFIED, and resources whose rows were not found are UNKNOWN.
     */
    private State computeState(boolean addListener) {
        // Starting value: if fewer rows than resources were found, for example 2 rows for 3
        // resources, the result can be no better than UNKNOWN.
        State state = getRows().size() == resources.size() ? State.VERIFIED : State.UNKNOWN;
        for (EMSFldTableRow row : getRows())  {
            if (addListener) {
                row.addPropertyChangeListener(VERIFIED_PROPERTY, pcl);
                row.addPropertyChangeListener("progress", pcl);
            }
            if (state != State.FAILD) {
                Boolean val = row.getContext().get("!Verified",
                        Boolean.class);
                if (val == null) {
                    state = State.UNKNOWN;
                } else if (!val) {
                    state = State.FAILD;
                }
            } else if (!addListener) {
                break;
            }
        }
        return state;
    }

    private void setState(State newState) {
        State oldState = state;
        state = newState;
        // Fires only on a real change, so repeated flag events with the same outcome stay silent.
        if (newState != oldState) {
            fireStateChanged(newState);
        }
    }

    @Override
    protected MultimediaInfo initVDModel(EMSVDModel model,
            Number id) {
        EMSFldTableModel tableModel = model.getFldTableModel(id);
        EMSFldModel fldModel = tableModel.getFldModel();
        MultimediaInfo multimediaInfo = fldModel.getMultimediaInfo();
        int count = multimediaInfo.getResourceCount();
        final List<EMSFldTableRow> rows;
        // Rows 0 to count-1 of the table become the rows for resources 0 to count-1.
        if (count > 0) {
            rows = new ArrayList<EMSFldTableRow>();
            for (int i = 0; i < count; i++) {
                rows.add(tableModel.get(i));
            }
        } else {
            rows = Collections.emptyList();
        }
        // Wraps a list that is already built, so this initializer cannot fail.
        this.rows = new LazyInit<List<EMSFldTableRow>>(new Callable<List<EMSFldTableRow>>() {

            @Override
            public List<EMSFldTableRow> call() {
                return rows;
            }
        });
        return multimediaInfo;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    protected final boolean isCorrect() {
        return mediaId != null;
    }

    @Override
    protected Number getMediaId() {
        return mediaId;
    }

    @Override
    protected int getResourceCount() {
        return resources.size();
    }

    @Override
    protected Iterator<EMSResourceInfo> getResources() {
        return resources.iterator();
    }

    @Override
    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        // Layout read back by tryToDecodePartialInfo: class name, a number written with 0 and 0
        // that decoding reads and discards, mediaId, resource count, then each resource. Rows and
        // state are not written; decoding rebuilds the rows from the thread context.
        IOUtil.writeString(out, getClass().getName());
        IOUtil.writeNumber(out, 0, 0);
        IOUtil.writeNumber(out, 6, mediaId);
        IOUtil.writeLen(out, resources.size());
        for (EMSResourceInfo info : resources) {
            EMSIOUtil.writeResourceInfo(out, info);
        }
        out.flush();
        out.close();
        return baos.toByteArray();
    }

    static PluginPartialInfo tryToDecodePartialInfo(byte[] encoded) throws IOException {
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(encoded));
        String className = IOUtil.readString(in);
        // Bytes from any other class are rejected with IOException before anything else is read.
        if (!EMSClientVerifyPluginPartialInfo.class.getName().equals(className)) {
            throw new IOException("Incorrect information");
        }
        IOUtil.readNumber(in, 0);
        // The private constructor leaves state null and rows unset; initRows must run before
        // anything calls getRows.
        EMSClientVerifyPluginPartialInfo rval = new EMSClientVerifyPluginPartialInfo();
        rval.mediaId = IOUtil.readNumber(in, 6);
        int len = IOUtil.readLen(in);
        List<EMSResourceInfo> resources = new ArrayList<EMSResourceInfo>();
        for (int i = 0; i < len; i++) {
            resources.add(EMSIOUtil.loadResourceInfo(in));
        }
        rval.resources = Collections.unmodifiableList(resources);
        rval.initRows();
        return rval;
    }

    private void initRows() throws IOException {
        // No resources means no rows and no model lookup, so the context is not consulted.
        if (resources.isEmpty()) {
            rows = new LazyInit<List<EMSFldTableRow>>(new Callable<List<EMSFldTableRow>>() {

                @Override
                public List<EMSFldTableRow> call() {
                    return Collections.emptyList();
                }
            });
            return;
        }
        // VisualDocument, Document and the loading hook are read from the context now, on the
        // calling thread; the initializer uses the captured values whenever it runs.
        Context ctx = Context.getThreadContext();
        final VisualDocument vd = (VisualDocument) ctx.get(VisualDocument.class);
        final Document doc = (Document) ctx.get(Document.class);
        Callable<List<EMSFldTableRow>> initializer = new Callable<List<EMSFldTableRow>>() {
            @Override
            public List<EMSFldTableRow> call() throws IOException {
                EMSVDModel model = null;
                // A VisualDocument is preferred; a Document is used only when no VisualDocument
                // was in the context.
                if (vd != null) {
                    model = EMSVDModel.getInstance(vd);
                } else if (doc != null) {
                    model = EMSVDModel.getInstance(doc);
                }
                if (model == null) {
                    // Neither source gave a model, so reading the rows fails here.
                    throw new IOException("Cannot find model");
                }
                EMSFldTableModel tableModel = model.getFldTableModel(mediaId);
                List<EMSFldTableRow> rows = new ArrayList<EMSFldTableRow>();
                for (int i = 0; i < resources.size(); i++) {
                    rows.add(tableModel.get(i));
                }
                return rows;
            }
        };
        rows = new LazyInit<List<EMSFldTableRow>>(initializer);
        // With a loading hook, the first state computation and listener registration are queued on
        // it; without one, a decoded instance keeps a null state and registers no listeners.
        AfterVDDesktopLoading loading = (AfterVDDesktopLoading) ctx.get(AfterVDDesktopLoading.class);
        if (loading != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Assigns directly rather than through setState, so no state-change event
                    // fires for this first value.
                    state = computeState(true);
                }
            };
            loading.addTask(task);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }

    public Object getProperty(String key) {
        // Only "progress" is answered; any other key yields null.
        if ("progress".equals(key)) {
            return computeProgress();
        }
        return null;
    }

    private int computeProgress() {
        // Plain average of row progress with integer division: rows at 100, 50 and 0 give 150 / 3
        // = 50; no rows give 0.
        int total = getRows().size();
        if (total == 0) {
            return 0;
        }
        int sum = 0;
        for (EMSFldTableRow row : getRows()) {
            sum += row.getProgress();
        }
        return sum / total;
    }

    @Override
    public Future<State> startExternalVerify() {
        List<Future<Boolean>> tasks = new ArrayList<Future<Boolean>>();
        // Starts every row right away; the row results are ignored and the combined future yields
        // getState() as read when its value is computed.
        for (EMSFldTableRow row : getRows()) {
            tasks.add(row.start());
        }
        return new AbstractProxyFutures<State, Boolean>(tasks) {

            @Override
            protected State get(List<Boolean> value) {
                return getState();
            }
        };
    }

    private class PCL implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (VERIFIED_PROPERTY.equals(evt.getPropertyName())) {
                // A flag change recomputes without re-registering listeners, since each row
                // already has them.
                setState(computeState(false));
            } else if ("progress".equals(evt.getPropertyName())) {
                int oldProgress = (Integer) evt.getOldValue();
                int newProgress = (Integer) evt.getNewValue();
                // A single row's progress is forwarded unchanged.
                if (getRows().size() == 1) {
                    pcSupport.firePropertyChange("progress", oldProgress, newProgress);
                    return;
                }
                // Each row counts as 100, so the sum is scaled to a percentage of 100 per row. The
                // sum already holds the new value, so the old sum is rebuilt by subtracting the
                // delta. Example: two rows, A goes from 40 to 60 while B stays at 20: sum 80,
                // delta 20, old sum 60, fired as 30 to 40.
                int total = 100 * getRows().size();
                int delta = newProgress - oldProgress;
                newProgress = 0;
                for (EMSFldTableRow row : getRows()) {
                    newProgress += row.getProgress();
                }
                oldProgress = newProgress - delta;
                newProgress = (newProgress * 100) / total;
                oldProgress = (oldProgress * 100) / total;
                // PropertyChangeSupport drops the event when the scaled old and new values are
                // equal; for example, four rows whose sum moves from 100 to 101 give 25 both
                // times.
                pcSupport.firePropertyChange(evt.getPropertyName(), oldProgress, newProgress);
            }
        }
    }
}

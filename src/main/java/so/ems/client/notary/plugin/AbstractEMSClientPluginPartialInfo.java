/*
 * Forms the part of a notary plugin's partial info that serializes multimedia resource details and
 * notifies notary listeners. Subclasses supply the media id, the resource count and a resource
 * iterator. getContent writes these as a binary record and returns it as MIME Base64 text.
 * getMultimediaInfo resolves the media either from the content itself or by id, through the client
 * model of the visual document or document found in the thread's context.
 */
package so.ems.client.notary.plugin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import so.ems.EMSDigitSignature;
import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.client.model.EMSVDModel;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.notary.NotaryListener;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.util.Context;
import so.util.IOUtil;

public abstract class AbstractEMSClientPluginPartialInfo implements PluginPartialInfo {

    /**
     * Copy-on-write allows listeners to be added or removed while a notification is running.
     */
    private final CopyOnWriteArrayList<NotaryListener> listeners = new CopyOnWriteArrayList<NotaryListener>();

    protected abstract boolean isCorrect();

    protected abstract Number getMediaId();

    protected abstract int getResourceCount();

    protected abstract Iterator<EMSResourceInfo> getResources();

    public void addNotaryListener(NotaryListener listener) {
        listeners.add(listener);
    }

    public void removeNotaryListener(NotaryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each registered listener with this object and the new state; it returns at once when
     * there are none.
     */
    void fireStateChanged(PluginPartialInfo.State state) {
        if (listeners.isEmpty()) {
            return;
        }
        // A snapshot, so listeners added or removed during this round are not called in it.
        List<NotaryListener> copy = (List<NotaryListener>) listeners.clone();
        for (NotaryListener nl : copy) {
            nl.stateChanged(this, state);
        }
    }

    /**
     * Written in this order: media id, resource count, then one record per resource from the
     * iterator. The count and the records come from separate calls, so subclasses must keep them
     * in step.
     */
    Object getContent() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        // The media id is written with a type chosen from its own runtime class, so ids of
        // different numeric types are encoded differently.
        writeNumber(out, getMediaId());
        // The count is always written with number type 2, whatever its value.
        IOUtil.writeNumber(out, 2, getResourceCount());
        Iterator<EMSResourceInfo> it = getResources();
        while (it.hasNext()) {
            EMSResourceInfo resourceInfo = it.next();
            writeResourceInfo(out, resourceInfo);

        }
        out.close();
        byte[] buf = baos.toByteArray();

        return convertToString(buf);

    }

    private void writeNumber(DataOutputStream out, Number mediaId) throws IOException {
        IOUtil.writeNumber(out, IOUtil.getNumberType(mediaId), mediaId);
    }

    /**
     * Each resource writes its id, name, size, every MIME type, file name, encoded signature
     * bytes, and then each property as a key string followed by a value string.
     */
    private void writeResourceInfo(DataOutputStream out, EMSResourceInfo info) throws IOException {
        writeNumber(out, info.getId());
        IOUtil.writeString(out, info.getName());
        IOUtil.writeNumber(out, 2, info.getSize());
        for (String mime : info.getMimeTypes()) {
            IOUtil.writeString(out, mime);
        }
        IOUtil.writeString(out, info.getFileName());
        EMSDigitSignature signature = info.getDigitSignature();
        IOUtil.writeBytes(out, signature.getEncoded());
        for (Map.Entry<String, String> entry : info.getProperties().entrySet()) {
            IOUtil.writeString(out, entry.getKey());
            IOUtil.writeString(out, entry.getValue());
        }
    }

    /**
     * The MIME Base64 encoder inserts line breaks into long output, so the string may span several
     * lines.
     */
    private Object convertToString(byte[] buf) {
        return Base64.getMimeEncoder().encodeToString(buf);
    }

    /**
     * Content that is already a MultimediaInfo is returned as is. Otherwise the content is
     * converted to an id, and a conversion error or a null id both end in IOException.
     */
    protected MultimediaInfo getMultimediaInfo(Object content, EMSTypeConvertor convertor) throws IOException {
        if (content instanceof MultimediaInfo) {
            return (MultimediaInfo)content;
        }
        Number id;
        try {
            id = convertor.convertToNumber(content);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        }
        if (id == null) {
            throw new IOException("Missing multimedia info");
        }
        // The thread context decides where the media is loaded from. A visual document is
        // preferred over a plain document.
        Context ctx = Context.getThreadContext();

        VisualDocument vd = (VisualDocument) ctx.get(VisualDocument.class);
        if (vd != null) {
            return loadMultimediaInfo(vd, id);
        }

        Document doc = (Document) ctx.get(Document.class);
        if (doc != null) {
            return loadMultimediaInfo(doc, id);
        }
        // Reached when the thread context holds neither a visual document nor a document.
        throw new IOException("Cannot load Multimedia Info");
    }

    /**
     * Going through the visual document also attaches it to the model on first use, which the
     * plain document path does not.
     */
    protected MultimediaInfo loadMultimediaInfo(VisualDocument vd, Number id) throws IOException {
        EMSVDModel emsModel = EMSVDModel.getInstance(vd);
        return initVDModel(emsModel, id);
    }

    protected MultimediaInfo loadMultimediaInfo(Document doc, Number id) throws IOException {
        EMSVDModel emsModel = EMSVDModel.getInstance(doc);
        return initVDModel(emsModel, id);
    }

    /**
     * Looks up the field table model for the id and returns its field model's multimedia info.
     */
    protected MultimediaInfo initVDModel(EMSVDModel model, Number id) {
        EMSFldTableModel tableModel = model.getFldTableModel(id);
        return tableModel.getFldModel().getMultimediaInfo();
    }

}

/*
 * Forms the signing-side partial info, whose multimedia details are resolved once when it is built
 * and then supply the id, count and resources for serialization. Its state is fixed at UNKNOWN,
 * its external verification completes with that state, it reports progress as 0, and it ignores
 * property listeners.
 */
package so.ems.client.notary.plugin;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.Future;

import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.convertor.EMSTypeConvertor;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.util.concurrent.ValueFuture;

public class EMSClientSignPluginPartialInfo extends AbstractEMSClientPluginPartialInfo {

    private final MultimediaInfo multimediaInfo;

    /**
     * Resolving here means conversion or lookup failures come out of the constructor as
     * IOException.
     */
    EMSClientSignPluginPartialInfo(Object content, EMSTypeConvertor convertor) throws IOException {
        multimediaInfo = getMultimediaInfo(content, convertor);
    }

    public PluginPartialInfo.State getState() {
        return PluginPartialInfo.State.UNKNOWN;
    }

    public byte[] getEncoded() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected boolean isCorrect() {
        return multimediaInfo != null;
    }

    @Override
    protected Number getMediaId() {
        return multimediaInfo.getMediaId();
    }

    @Override
    protected int getResourceCount() {
        return multimediaInfo.getResourceCount();
    }

    @Override
    protected Iterator<EMSResourceInfo> getResources() {
        return multimediaInfo.getResources();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    /**
     * "progress" gives a boxed 0; every other key gives null.
     */
    public Object getProperty(String key) {
        if ("progress".equals(key)) {
            return 0;
        } else {
            return null;
        }
    }

    /**
     * No verification runs; the future holds the state from getState, which is always UNKNOWN.
     */
    @Override
    public Future<PluginPartialInfo.State> startExternalVerify() {
        return new ValueFuture<PluginPartialInfo.State>(getState());
    }

}

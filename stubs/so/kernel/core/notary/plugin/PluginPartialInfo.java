/*
 * Stand-in for the desktop framework's PluginPartialInfo: what a notary plug-in signs or verifies
 * of one field.
 */
package so.kernel.core.notary.plugin;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.concurrent.Future;

import so.kernel.core.notary.NotaryListener;

public interface PluginPartialInfo {

    enum State {
        UNKNOWN,
        VERIFIED,
        FAILD
    }

    State getState();

    byte[] getEncoded() throws IOException;

    Future<State> startExternalVerify();

    Object getProperty(String key);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addNotaryListener(NotaryListener listener);
}

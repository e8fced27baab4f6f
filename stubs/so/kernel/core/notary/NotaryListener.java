/*
 * Stand-in for the desktop framework's NotaryListener: told when a partial info's state changes.
 */
package so.kernel.core.notary;

import so.kernel.core.notary.plugin.PluginPartialInfo;

public interface NotaryListener {

    void stateChanged(PluginPartialInfo info, PluginPartialInfo.State state);
}

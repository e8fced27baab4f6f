/*
 * Stand-in for the desktop framework's PluginParameterSpec: the parameters a notary plug-in is
 * given.
 */
package so.kernel.core.notary.plugin;

public interface PluginParameterSpec {
}

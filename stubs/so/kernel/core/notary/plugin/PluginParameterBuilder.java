/*
 * Stand-in for the desktop framework's PluginParameterBuilder: builds a plug-in's parameters.
 */
package so.kernel.core.notary.plugin;

public interface PluginParameterBuilder {

    PluginParameterSpec build();
}

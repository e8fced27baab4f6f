/*
 * A single shared builder supplies the notary plug-in's parameter. Each build call wraps a new
 * EMSTypeConvertor, so no two specs share a convertor.
 */
package so.ems.notary;

import so.ems.convertor.EMSTypeConvertor;
import so.kernel.core.notary.plugin.PluginParameterBuilder;
import so.kernel.core.notary.plugin.PluginParameterSpec;

public class EMSPluginParameterBuilder implements PluginParameterBuilder {

    private static final EMSPluginParameterBuilder INSTANCE = new EMSPluginParameterBuilder();

    public static EMSPluginParameterBuilder getInstance() {
        return INSTANCE;
    }

    @Override
    public PluginParameterSpec build() {
        return new EMSConvertPluginParameterSpec(new EMSTypeConvertor());
    }
}

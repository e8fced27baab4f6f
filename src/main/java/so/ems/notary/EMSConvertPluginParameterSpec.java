package so.ems.notary;

import so.ems.convertor.EMSTypeConvertor;
import so.kernel.core.notary.plugin.PluginParameterSpec;

/**
 * The notary plug-in's parameter: the convertor of the field's content.
 */
public class EMSConvertPluginParameterSpec implements PluginParameterSpec {

    private final EMSTypeConvertor convertor;

    public EMSConvertPluginParameterSpec(EMSTypeConvertor convertor) {
        this.convertor = convertor;
    }

    public EMSTypeConvertor getConvertor() {
        return convertor;
    }
}

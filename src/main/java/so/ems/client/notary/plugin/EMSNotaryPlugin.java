/*
 * Connects EMS multimedia fields to the notary plugin interface. getPartialInfo picks a signing or
 * a verifying partial info from the process type in the thread context and rejects content that
 * yields no media id. getDataContent and isPartial use the convertor from the EMS convert
 * parameter to tell whether content refers to media. Decoding always goes to the verify partial
 * info, and startExternalVerify starts the external check of every given partial info and joins
 * their futures into one.
 */
package so.ems.client.notary.plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.ems.MultimediaInfo;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.notary.EMSConvertPluginParameterSpec;
import so.ems.notary.EMSPluginParameterBuilder;
import so.kernel.core.Data;
import so.kernel.core.notary.SignatureService;
import so.kernel.core.notary.plugin.Plugin;
import so.kernel.core.notary.plugin.PluginParameterBuilder;
import so.kernel.core.notary.plugin.PluginParameterSpec;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.util.Context;
import so.util.concurrent.AbstractProxyFutures;

public class EMSNotaryPlugin implements Plugin {

    @Override
    public String getId() {
        return "so.ems.notary.plugin";
    }

    @Override
    public String getInfo() {
        return "EMS Notary";
    }

    @Override
    public String getVersion() {
        return "0.1";
    }

    @Override
    public Object getDataContent(PluginPartialInfo partialInfo, String pluginVersion,
            Object content, PluginParameterSpec pluginParameter) throws IOException {
        if (content == null) {
            return null;
        }
        // Without EMS partial info, content that the convertor maps to no number yields null;
        // content that does map to a number, or any call without the convert parameter, is an
        // error.
        if (!(partialInfo instanceof AbstractEMSClientPluginPartialInfo)) {
            if (pluginParameter instanceof EMSConvertPluginParameterSpec) {
                EMSConvertPluginParameterSpec convertParam = (EMSConvertPluginParameterSpec) pluginParameter;
                EMSTypeConvertor convertor = convertParam.getConvertor();
                try {
                    if (convertor.convertToNumber(content) == null) {
                        return null;
                    }
                } catch (IllegalArgumentException ex) {
                    // Wrapped so that callers see a rejected value as an IOException that keeps
                    // its cause.
                    throw new IOException(ex);
                }
            }
            throw new IOException("Missing partial info");
        }
        AbstractEMSClientPluginPartialInfo emsPartialInfo = (AbstractEMSClientPluginPartialInfo) partialInfo;
        return emsPartialInfo.getContent();
    }

    @Override
    public boolean isPartial(Data data, Object content,
            PluginParameterSpec pluginParameter) throws IOException {
        if (content == null) {
            return false;
        }
        // Checked before the parameter, so a MultimediaInfo counts as partial even without the
        // convert parameter.
        if (content instanceof MultimediaInfo) {
            return true;
        }
        if (!(pluginParameter instanceof EMSConvertPluginParameterSpec)) {
            throw new IOException("Wrong plugin parrameter");
        }
        EMSConvertPluginParameterSpec convertParam = (EMSConvertPluginParameterSpec) pluginParameter;
        EMSTypeConvertor convertor = convertParam.getConvertor();
        try {
            // Content is partial exactly when the convertor maps it to a non-null number.
            return convertor.convertToNumber(content) != null;
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public PluginPartialInfo getPartialInfo(String pluginVersion, Data data,
            Object content, PluginParameterSpec pluginParameter) throws IOException {
        if (content == null) {
            return null;
        }
        if (!(pluginParameter instanceof EMSConvertPluginParameterSpec)) {
            throw new IOException("Wrong plugin parrameter");
        }
        EMSConvertPluginParameterSpec convertParam = (EMSConvertPluginParameterSpec) pluginParameter;
        EMSTypeConvertor convertor = convertParam.getConvertor();

        Context ctx = Context.getThreadContext();
        // A missing or any other process type is rejected below, so callers must put
        // "Sign:ProcessType" into the thread context first.
        SignatureService.ProcessType type = ctx.get("Sign:ProcessType", SignatureService.ProcessType.class);
        AbstractEMSClientPluginPartialInfo rval;
        if (type == SignatureService.ProcessType.SIGN) {
            rval = new EMSClientSignPluginPartialInfo(content, convertor);
        } else if (type == SignatureService.ProcessType.VERIFY) {
            rval = new EMSClientVerifyPluginPartialInfo(content, convertor);
        } else {
            throw new IOException("Cannot determine ProcessType");
        }

        // When isCorrect is false, the data is logged at INFO under its long name and rejected
        // with an exception that carries its short name.
        if (rval.isCorrect()) {
            return rval;
        }
        Logger.getLogger(EMSNotaryPlugin.class.getName()).log(Level.INFO,
                "EMSNotary: Wrong content in data " + data.getLongName());
        throw new IOException("EMSNotary: Wrong content in data " + data.getName());
    }

    @Override
    public PluginParameterBuilder getPluginParameterBuilder() {
        return EMSPluginParameterBuilder.getInstance();
    }

    @Override
    public PluginPartialInfo decodePartialInfo(byte[] encoded) throws IOException {
        // Only bytes from the verify partial info decode; any other encoded class name throws
        // IOException.
        return EMSClientVerifyPluginPartialInfo.tryToDecodePartialInfo(encoded);
    }

    @Override
    public Future<Boolean> startExternalVerify(List<PluginPartialInfo> partialsInfo) {
        List<Future<PluginPartialInfo.State>> started =
                new ArrayList<Future<PluginPartialInfo.State>>();
        for (PluginPartialInfo info : partialsInfo) {
            // All checks are started here, before the combined future is created.
            Future<PluginPartialInfo.State> state = info.startExternalVerify();
            started.add(state);
        }
        return new AbstractProxyFutures<Boolean, PluginPartialInfo.State>(started) {

            @Override
            protected Boolean get(List<PluginPartialInfo.State> value) {
                // Yields true whatever states the partial infos end in; callers that need the
                // outcome read each partial info's state.
                return true;
            }
        };
    }
}

/*
 * Stand-in for the desktop framework's notary Plugin: signs and verifies the content of a field.
 */
package so.kernel.core.notary.plugin;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import so.kernel.core.Data;

public interface Plugin {

    String getId();

    String getInfo();

    String getVersion();

    Object getDataContent(PluginPartialInfo partialInfo, String pluginVersion, Object content,
            PluginParameterSpec pluginParameter) throws IOException;

    boolean isPartial(Data data, Object content, PluginParameterSpec pluginParameter) throws IOException;

    PluginPartialInfo getPartialInfo(String pluginVersion, Data data, Object content,
            PluginParameterSpec pluginParameter) throws IOException;

    PluginParameterBuilder getPluginParameterBuilder();

    PluginPartialInfo decodePartialInfo(byte[] encoded) throws IOException;

    Future<Boolean> startExternalVerify(List<PluginPartialInfo> partialsInfo);
}

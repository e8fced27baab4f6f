/*
 * Tests for EMSNotaryPlugin against the example's files field: what it signs, how a partial info
 * is encoded, decoded and verified, and which calls it refuses. partialInfo puts the process type
 * and the visual document into the thread context before asking the plugin for a partial info.
 * clearThreadContext empties those keys and the AfterVDDesktopLoading entry after each test, so
 * that no test sees context left by an earlier one.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import so.ems.client.notary.plugin.EMSNotaryPlugin;
import so.kernel.client.VisualDocument;
import so.kernel.core.notary.SignatureService;
import so.kernel.core.notary.plugin.PluginParameterSpec;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.kernel.core.notary.plugin.PluginPartialInfo.State;
import so.kernel.core.persistence.AfterVDDesktopLoading;
import so.swing.filelist.KFileList;
import so.util.Context;
import so.util.IOUtil;

public class NotaryPluginTest extends ExampleFixture {

    private final EMSNotaryPlugin plugin = new EMSNotaryPlugin();
    /**
     * The spec is built by the plugin's own builder. An anonymous PluginParameterSpec makes
     * isPartial throw IOException, as refusesForeignEncodingsAndIncompleteCalls shows.
     */
    private final PluginParameterSpec spec = plugin.getPluginParameterBuilder().build();
    private final Context ctx = Context.getThreadContext();

    private PluginPartialInfo partialInfo(SignatureService.ProcessType type) throws IOException {
        ctx.set("Sign:ProcessType", type);
        ctx.set(VisualDocument.class, example.visualDocument);
        // Version "0.1" matches PLUGIN_VERSION in the example, which builds its partial infos the
        // same way.
        return plugin.getPartialInfo("0.1", example.files, example.files.getContent(), spec);
    }

    @After
    public void clearThreadContext() {
        ctx.set("Sign:ProcessType", null);
        ctx.set(VisualDocument.class, null);
        ctx.set(AfterVDDesktopLoading.class, null);
    }

    @Test
    public void signsTheMediaIdTheCountAndEachFilesRecord() throws Exception {
        Object content = example.files.getContent();
        assertTrue(plugin.isPartial(example.files, content, spec));
        PluginPartialInfo info = partialInfo(SignatureService.ProcessType.SIGN);
        String signed = (String) plugin.getDataContent(info, "0.1", content, spec);
        // getMimeDecoder accepts Base64 broken into lines. The decoded bytes are then read field
        // by field in the order they were written.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(signed)));
        // As read here, the signed record holds the media id, then the resource count, then each
        // file's instance id, name, length and MIME type. Only the first file is checked.
        assertEquals(content, IOUtil.readNumber(in, 3));
        // 2 records follow, one for each file in the fixture's list.
        assertEquals(2, IOUtil.readNumber(in, 2));
        assertEquals(row(example.list, 0).get("!InstanceID"), IOUtil.readNumber(in, 3));
        assertEquals("a.txt", IOUtil.readString(in));
        // 12 is the same value PropertyColumnsTest reads from row 0 as !FileLenght.
        assertEquals(12, IOUtil.readNumber(in, 2));
        assertEquals("text/plain", IOUtil.readString(in));
    }

    @Test
    public void verifiesTheFilesOfADecodedPartialInfo() throws Exception {
        PluginPartialInfo info = partialInfo(SignatureService.ProcessType.VERIFY);
        // An info built for VERIFY stays UNKNOWN until a verification runs.
        assertEquals(State.UNKNOWN, info.getState());
        AfterVDDesktopLoading loading = new AfterVDDesktopLoading();
        ctx.set(AfterVDDesktopLoading.class, loading);
        // The decode happens while an AfterVDDesktopLoading is in the context, and that object is
        // run afterwards, in the same order the example's verify uses.
        PluginPartialInfo decoded = plugin.decodePartialInfo(info.getEncoded());
        loading.run();
        // A copy-on-write list is used because the notary and property listeners may be called
        // from a thread other than the test's.
        List<Object> heard = new CopyOnWriteArrayList<Object>();
        decoded.addNotaryListener((source, state) -> heard.add(state));
        decoded.addPropertyChangeListener(e -> heard.add(e.getNewValue()));

        assertTrue(plugin.startExternalVerify(list(decoded)).get());
        assertEquals(State.VERIFIED, decoded.getState());
        assertEquals(100, decoded.getProperty("progress"));
        assertTrue(heard.contains(State.VERIFIED));
        assertTrue(heard.contains(100));
    }

    @Test
    public void aFailedFileOutweighsUnknownOnes() throws Exception {
        // Row 1's copy on the server is overwritten, so its stored bytes no longer match what was
        // recorded for it.
        File stored = new File(dir, "server/" + row(example.list, 1).get("!InstanceID"));
        Files.write(stored.toPath(), "tampered".getBytes());
        PluginPartialInfo info = partialInfo(SignatureService.ProcessType.VERIFY);
        // Waits for row 1's transfer to finish before the state is read.
        tableRow(row(example.list, 1)).start().get();
        assertEquals(State.FAILD, info.getState());
        // 50 means one of the two files has been accounted for. Even so, that one failure is
        // enough for the state to be FAILD while the other file is not yet checked.
        assertEquals(50, info.getProperty("progress"));
        assertEquals(State.FAILD, info.startExternalVerify().get());
    }

    @Test
    public void verifiesContentHeldAsMultimediaInfoAndIsUnknownWithoutTheDocument() throws Exception {
        // Row 0 is removed first, and the info built afterwards still verifies.
        click(example.list, KFileList.Buttons.REMOVE, 0);
        PluginPartialInfo info = partialInfo(SignatureService.ProcessType.VERIFY);
        assertEquals(State.UNKNOWN, info.getState());
        assertEquals(State.VERIFIED, info.startExternalVerify().get());

        // With no VisualDocument in the context, the decoded info cannot reach the files, and it
        // stays UNKNOWN after loading.
        ctx.set(VisualDocument.class, null);
        AfterVDDesktopLoading loading = new AfterVDDesktopLoading();
        ctx.set(AfterVDDesktopLoading.class, loading);
        PluginPartialInfo decoded = plugin.decodePartialInfo(info.getEncoded());
        loading.run();
        assertEquals(State.UNKNOWN, decoded.getState());
    }

    @Test
    public void refusesForeignEncodingsAndIncompleteCalls() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The encoding starts with the name of another class, which decodePartialInfo rejects with
        // IOException.
        IOUtil.writeString(new DataOutputStream(bytes), "some.other.PartialInfo");
        assertThrows(IOException.class, () -> plugin.decodePartialInfo(bytes.toByteArray()));
        Object content = example.files.getContent();
        assertThrows(IOException.class, () -> plugin.getDataContent(null, "0.1", content, spec));
        assertThrows(IOException.class, () -> plugin.isPartial(example.files, content, new PluginParameterSpec() {
        }));
        // No process type or visual document has been set in the context here, because partialInfo
        // is not called, so getPartialInfo throws.
        assertThrows(IOException.class, () -> plugin.getPartialInfo("0.1", example.files, content, spec));
    }
}

/*
 * Tests for the client transporter SPI and file workers as wired into the example desktop. They
 * cover the transport info, a client event answered through the Attachments document, a channel
 * fed through DesktopMain.dispatch, transfers counting as user activity, and FileOpWorker moving a
 * file and reporting a failed copy.
 */
package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import so.ems.MultimediaInfo;
import so.ems.client.transporter.EMSClientTransporterSpiImpl;
import so.ems.cshared.util.FileOpWorker;
import so.ems.transporter.EMSChannel;
import so.ems.transporter.EMSTransportInfo;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;

public class SpiTest extends ExampleFixture {

    @Test
    public void transporterTalksThroughTheDesktop() throws Exception {
        EMSClientTransporterSpiImpl spi = new EMSClientTransporterSpiImpl();
        EMSTransportInfo info = spi.getEMSTransportInfo();
        assertEquals(EMSTransportInfo.TransportType.KTL, info.getTransportType());
        assertEquals(System.getProperty("user.name"), info.getUserId());
        // The event carries the files field's current content, and the answer's first argument
        // comes back as a media of 2 resources.
        KernelEvent answer = spi.applyClientEvent("Attachments", new KernelEvent("EMS.media", info, example.files.getContent()));
        assertEquals(2, ((MultimediaInfo) answer.getArg(0)).getResourceCount());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferred is left empty. The bytes dispatched under the name "channel" are expected to
        // land in out unchanged.
        spi.startChannel(new EMSChannel(null, out, 3) {

            protected void transferred(long done, long size) {
            }
        }, "channel");
        DesktopMain.dispatch("channel", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, out.toByteArray());
    }

    @Test
    public void everyTransferredChunkIsUserActivity() throws Exception {
        long before = DesktopMain.getUserActivity();
        // The 5 ms pause lets any activity recorded during the transfer differ from before.
        Thread.sleep(5);
        assertTrue(tableRow(row(example.list, 0)).start().get());
        assertTrue(DesktopMain.getUserActivity() > before);
    }

    @Test
    public void fileOperationsRunOnAWorkerAndReportFailures() throws Exception {
        File moved = new File(dir, "moved.txt");
        // With true, the source no longer exists afterwards, as the wait below checks.
        new FileOpWorker(smallFile, moved, true).execute();
        waitFor("the moved file", () -> moved.exists() && !smallFile.exists());
        // The target folder does not exist, so the copy fails, and the dialog that reports it must
        // name copy.txt.
        new FileOpWorker(moved, new File(dir, "missing/copy.txt"), false).execute();
        assertTrue(answerDialog("Cannot write", "OK").contains("copy.txt"));
    }
}

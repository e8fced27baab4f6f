/*
 * Tests for the document's final actions in the example. Each test takes the latch from
 * holdTransfers and counts it down only after the asserts that must run before it. Commits are
 * started with commitLater, which posts example.commit() to the Swing event thread and records its
 * result in committed. The test thread then answers the dialogs the commit raises and polls that
 * result with waitFor. The tests cover refusing, uploading and skipping pending files on commit,
 * and what close leaves behind.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Test;

import so.ems.MultimediaInfo;
import so.ems.client.model.EMSVDModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.Status;
import so.swing.filelist.DefaultFileListControler;

public class FinalActionTest extends ExampleFixture {

    /**
     * Holds the result of the last posted commit. Null means that commit has not returned yet, so
     * commitLater must clear it before posting.
     */
    private final AtomicReference<Boolean> committed = new AtomicReference<Boolean>();

    private void commitLater() {
        committed.set(null);
        // invokeLater returns at once, which leaves the test thread free to answer the dialogs
        // while the commit runs on the event thread.
        SwingUtilities.invokeLater(() -> committed.set(example.commit()));
    }

    @Test
    public void commitUploadsPendingFilesAndWaitsForThem() throws Exception {
        CountDownLatch gate = holdTransfers();
        assertTrue(onEdt(() -> example.list.addFiles(list(file("new.txt", "new".getBytes())))));
        commitLater();
        // Cancel makes this commit return false and leaves the document uncommitted.
        answerDialog("1 file(s) are not uploaded yet.", "Cancel");
        waitFor("the refused commit", () -> Boolean.FALSE.equals(committed.get()));
        assertFalse(example.document.isDocumentCommited());

        commitLater();
        answerDialog("1 file(s) are not uploaded yet.", "Upload");
        answerDialog("1 file(s) are being uploaded.", null);
        // The upload dialog has been answered but the latch is still held, so the final actions
        // are expected to be disabled here.
        assertFalse(example.visualDocument.getFinalActionGroup().isEnabled());
        gate.countDown();
        waitFor("the commit", () -> Boolean.TRUE.equals(committed.get()));
        assertTrue(example.document.isDocumentCommited());
        assertTrue(example.visualDocument.getFinalActionGroup().isEnabled());
        MultimediaInfo content = (MultimediaInfo) example.files.getContent();
        // The fixture's files media holds 2 resources, the count NotaryPluginTest reads back, so 3
        // means new.txt was added to it.
        assertEquals(3, content.getResourceCount());
    }

    @Test
    public void skipStopsRunningUploadsAndCommits() throws Exception {
        CountDownLatch gate = holdTransfers();
        assertTrue(onEdt(() -> example.otherList.addFiles(list(smallFile))));
        EMSFldTableRow upload = tableRow(row(example.otherList, 0));
        commitLater();
        answerDialog("1 file(s) are being uploaded.", "Skip");
        waitFor("the commit", () -> Boolean.TRUE.equals(committed.get()));
        // Skip lets the commit return true while the latch is still held, and the running upload
        // ends as STOPPED.
        assertEquals(Status.STOPPED, upload.getStatus());
        gate.countDown();
    }

    @Test
    public void closeStopsTransfersFreesTheModelAndUninstallsTheFacets() throws Exception {
        CountDownLatch gate = holdTransfers();
        // The same row 1 is fetched twice: once to start its transfer, and once to read its status
        // after close.
        Future<Boolean> download = tableRow(row(example.list, 1)).start();
        EMSFldTableRow big = tableRow(row(example.list, 1));
        assertNotNull(example.document.getContext().get(EMSVDModel.class));
        // Close runs on the event thread through onEdt, and its result must be true.
        assertTrue(onEdt(example::close));
        assertEquals(Status.STOPPED, big.getStatus());
        assertNull(example.document.getContext().get(EMSVDModel.class));
        assertTrue(example.list.getControler() instanceof DefaultFileListControler);
        assertEquals(0, example.list.getModel().getRowCount());
        gate.countDown();
        // The transfer started before close yields false once the latch is released.
        assertFalse(download.get());
    }
}

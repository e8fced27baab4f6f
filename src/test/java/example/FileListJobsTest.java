package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Test;

import so.ems.MultimediaInfo;
import so.ems.client.facet.EMSFileListTableRow;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.Status;
import so.i18n.IntlObj;
import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.swing.filelist.FileListTableRow;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;
import so.util.Context;

public class FileListJobsTest extends ExampleFixture {

    /**
     * Returns the icon file name the renderer puts in the first column, taken from the part of the
     * icon's description after its last slash.
     */
    private String icon(KFileList list, int row) throws Exception {
        return onEdt(() -> {
            JTable table = list.getTable();
            JLabel label = (JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
            String path = ((ImageIcon) label.getIcon()).getDescription();
            return path.substring(path.lastIndexOf('/') + 1);
        });
    }

    /**
     * Builds a further list bound to the given data. The page sits in the thread context only
     * while the facet is built and is cleared even if the constructor throws.
     */
    private KFileList listOn(Data data, KFileFilter filter) throws Exception {
        return onEdt(() -> {
            KFileList list = new KFileList();
            Context.getThreadContext().set(VisualPage.class, example.page);
            try {
                new VisualFacetEMS(example.page, data, list, new EMSTypeConvertor(), filter, false, false);
            } finally {
                Context.getThreadContext().set(VisualPage.class, null);
            }
            return list;
        });
    }

    @Test
    public void showsStoredFilesWithTheirSignatureState() throws Exception {
        assertEquals(2, example.list.getModel().getRowCount());
        assertEquals("a.txt", row(example.list, 0).getFileName());
        assertEquals("big.bin", row(example.list, 1).getFileName());
        // Before any download, a.txt's signature state is unknown.
        assertEquals("sign_none.gif", icon(example.list, 0));
        // Overwrites big.bin's stored copy at the server, so its download no longer matches its
        // signature.
        File stored = new File(dir, "server/" + row(example.list, 1).get("!InstanceID"));
        Files.write(stored.toPath(), "tampered".getBytes());

        assertTrue(tableRow(row(example.list, 0)).start().get());
        // The outcome of big.bin's download is not asserted; only its signature icon is checked.
        tableRow(row(example.list, 1)).start().get();

        // Column 1 holds the progress, which is 100 once a.txt's download has finished.
        assertEquals(100, example.list.getModel().getValueAt(0, 1));
        assertEquals("sign_valid.gif", icon(example.list, 0));
        assertEquals("sign_invalid.gif", icon(example.list, 1));
    }

    @Test
    public void addsAndUploadsFilesAskingAboutListedNames() throws Exception {
        File csv = file("c.csv", "x,y\n1,2\n".getBytes());
        assertTrue(onEdt(() -> example.otherList.addFiles(list(csv))));
        EMSFldTableRow added = tableRow(row(example.otherList, 0));
        // Adding a file starts its upload without any further step.
        waitFor("the upload", () -> added.getStatus() == Status.FINISHED);
        assertTrue(row(example.otherList, 0).get("!InstanceID") instanceof Number);

        SwingUtilities.invokeLater(() -> example.otherList.addFiles(list(csv)));
        // Adding the same name again asks the user. Skip leaves the list with one row.
        assertTrue(answerDialog("c.csv", "Skip").contains("already"));
        assertEquals(1, (int) onEdt(() -> example.otherList.getModel().getRowCount()));
        SwingUtilities.invokeLater(() -> example.otherList.addFiles(list(csv)));
        // Override adds the file again as a second row.
        answerDialog("c.csv", "Override");
        assertEquals(2, (int) onEdt(() -> example.otherList.getModel().getRowCount()));
    }

    @Test
    public void filterRefusesFilesAndRowsBySizeAndType() throws Exception {
        // A list limited to 100 bytes and text/plain refuses the 8 MB file, a gif and big.bin's
        // row, but takes a.txt's 12-byte row and a 10-byte text file, which makes two rows.
        KFileList filtered = listOn(new Data("f", "f", null), new KFileFilter(100, "text/plain"));
        assertFalse(onEdt(() -> filtered.addFiles(list(bigFile))));
        assertFalse(onEdt(() -> filtered.addFiles(list(file("b.gif", new byte[10])))));
        assertFalse(onEdt(() -> filtered.copyRows(example.list, list(row(example.list, 1)))));
        assertTrue(onEdt(() -> filtered.copyRows(example.list, list(row(example.list, 0)))));
        assertTrue(onEdt(() -> filtered.addFiles(list(file("n.txt", new byte[10])))));
        assertEquals(2, filtered.getModel().getRowCount());
    }

    @Test
    public void removesRowsExceptTransferringOnes() throws Exception {
        // With transfers held, big.bin's download stays STARTED, so REMOVE must keep its row.
        CountDownLatch gate = holdTransfers();
        EMSFldTableRow big = tableRow(row(example.list, 1));
        Future<Boolean> download = big.start();
        click(example.list, KFileList.Buttons.REMOVE, 1);
        assertEquals(2, example.list.getModel().getRowCount());
        // Stopping before the gate opens makes the held download answer false.
        big.stop();
        gate.countDown();
        assertFalse(download.get());

        // a.txt's row is not transferring, so it can be removed, and the field's content follows
        // with only big.bin left.
        click(example.list, KFileList.Buttons.REMOVE, 0);
        assertEquals(1, example.list.getModel().getRowCount());
        assertEquals("big.bin", row(example.list, 0).getFileName());
        MultimediaInfo content = (MultimediaInfo) example.files.getContent();
        assertEquals(1, content.getResourceCount());
        assertEquals("big.bin", content.getResources().next().getName());
    }

    @Test
    public void playPauseStopDriveTheTransferAndItsButtons() throws Exception {
        CountDownLatch gate = holdTransfers();
        onEdt(() -> {
            example.list.getTable().setRowSelectionInterval(1, 1);
            // Play and then pause in one event-thread step leaves the held download PAUSED.
            example.list.getButton(KFileList.Buttons.PLAY).doClick();
            example.list.getButton(KFileList.Buttons.PAUSE).doClick();
            return null;
        });
        EMSFldTableRow big = tableRow(row(example.list, 1));
        assertEquals(Status.PAUSED, big.getStatus());
        // The buttons are PLAY, PAUSE and STOP: a paused row can be played or stopped, but not
        // paused.
        assertArrayEquals(new boolean[]{true, false, true}, playButtons(example.list));
        onEdt(() -> {
            example.list.getTable().setRowSelectionInterval(0, 1);
            return null;
        });
        // Adding a.txt's untouched row to the selection turns STOP off while PLAY stays on, since
        // that row can start but cannot stop.
        assertArrayEquals(new boolean[]{true, false, false}, playButtons(example.list));

        click(example.list, KFileList.Buttons.STOP, 1);
        gate.countDown();
        // After STOP the task's state no longer allows a stop. Playing the row again then runs the
        // download to the end.
        assertFalse(big.getCurrentTask().canStop());
        assertEquals(Status.STOPPED, big.getStatus());
        click(example.list, KFileList.Buttons.PLAY, 1);
        waitFor("the download", () -> big.getStatus() == Status.FINISHED);
        assertEquals(100, big.getProgress());
    }

    @Test
    public void stopThenPlayLeavesOneTransfer() throws Exception {
        // Start, stop and start again all happen while the upload is held, so one row has two
        // tasks. Only the second task may succeed.
        CountDownLatch gate = holdTransfers();
        Number mediaId = (Number) example.files.getContent();
        assertTrue(onEdt(() -> example.list.addFiles(list(file("new.txt", "new".getBytes())))));
        EMSFldTableRow added = tableRow(row(example.list, 2));
        Future<Boolean> first = added.start();
        added.stop();
        Future<Boolean> second = added.start();
        gate.countDown();
        assertFalse(first.get());
        assertTrue(second.get());
        assertEquals(Status.FINISHED, added.getStatus());
        // The stored media had two resources, and the added file makes three.
        assertEquals(3, EMSFldTableModel.load(example.document.getName(), mediaId).size());
    }

    @Test
    public void firstUploadsOfANewFieldGoIntoOneMedia() throws Exception {
        // While the first EMS.upload is held, the field's media id stays unset and the second
        // upload waits for it. The 200 ms pause lets the second upload queue up before the
        // release, so the test shows that both land in one media.
        CountDownLatch gate = hold("EMS.upload");
        assertTrue(onEdt(() -> example.otherList.addFiles(list(smallFile, file("b.txt", "b".getBytes())))));
        Thread.sleep(200);
        gate.countDown();
        waitFor("the uploads", () -> tableRow(row(example.otherList, 0)).getStatus() == Status.FINISHED
                && tableRow(row(example.otherList, 1)).getStatus() == Status.FINISHED);
        assertTrue(onEdt(example::commit));
        MultimediaInfo content = (MultimediaInfo) example.otherFiles.getContent();
        assertEquals(2, content.getResourceCount());
        assertEquals(2, EMSFldTableModel.load(example.document.getName(), content.getMediaId()).size());
    }

    /**
     * Reads whether PLAY, PAUSE and STOP are enabled, in that order, on the event thread.
     */
    private static boolean[] playButtons(KFileList list) throws Exception {
        return onEdt(() -> new boolean[]{
            list.getButton(KFileList.Buttons.PLAY).isEnabled(),
            list.getButton(KFileList.Buttons.PAUSE).isEnabled(),
            list.getButton(KFileList.Buttons.STOP).isEnabled()});
    }

    @Test
    public void savesRowsToAFolderAfterOrWithoutDownload() throws Exception {
        File first = new File(dir, "first");
        File second = new File(dir, "second");
        first.mkdir();
        second.mkdir();
        FileListTableRow[] rows = {row(example.list, 0)};
        // a.txt has not been downloaded when the first save runs. The second save runs on a row
        // whose file the first save already fetched.
        example.list.getControler().save(rows, first);
        // The test waits on the length, not on existence, because the copy runs on a worker and
        // the file may appear before all 12 bytes are written.
        waitFor("the saved file", () -> new File(first, "a.txt").length() == 12);
        example.list.getControler().save(rows, second);
        waitFor("the copied file", () -> new File(second, "a.txt").length() == 12);
        assertEquals("hello world\n", new String(Files.readAllBytes(new File(second, "a.txt").toPath())));
    }

    @Test
    public void viewsARowOnceItIsDownloaded() throws Exception {
        example.list.getControler().view(new FileListTableRow[]{row(example.list, 0)});
        // This machine has no program to open the file with, so the desktop reports it.
        assertTrue(answerDialog("Cannot open", "OK").contains("a.txt"));
        // The download that viewing needed has completed, even though opening the file failed.
        assertEquals(Status.FINISHED, tableRow(row(example.list, 0)).getStatus());
    }

    @Test
    public void copiesRowsIntoAnotherListAndItsFieldsOtherLists() throws Exception {
        // A third list on the other field checks that rows dropped into one list of a field also
        // show up in that field's other lists.
        KFileList third = listOn(example.otherFiles, null);
        // a.txt is downloaded first, so the copied row arrives already FINISHED.
        assertTrue(tableRow(row(example.list, 0)).start().get());
        onEdt(() -> {
            JTable source = example.list.getTable();
            source.setRowSelectionInterval(0, 0);
            Clipboard clipboard = new Clipboard("test");
            // Copy and drop go through a private clipboard instead of the system one.
            source.getTransferHandler().exportToClipboard(source, clipboard, TransferHandler.COPY);
            JTable target = example.otherList.getTable();
            return target.getTransferHandler().importData(
                    new TransferHandler.TransferSupport(target, clipboard.getContents(null)));
        });
        FileListTableRow copy = row(example.otherList, 0);
        assertEquals("a.txt", copy.getFileName());
        assertEquals(Status.FINISHED, tableRow(copy).getStatus());
        // The copy refers to the same stored resource, and that resource becomes the other field's
        // content.
        assertEquals(row(example.list, 0).get("!InstanceID"), copy.get("!InstanceID"));
        assertEquals("a.txt", onEdt(() -> row(third, 0).getFileName()));
        MultimediaInfo content = (MultimediaInfo) example.otherFiles.getContent();
        assertEquals(row(example.list, 0).get("!InstanceID"), content.getResources().next().getId());
    }

    @Test
    public void showsTooltipsOfFileNamesAndOtherColumns() throws Exception {
        EMSFileListTableRow row = (EMSFileListTableRow) row(example.list, 0);
        // A tooltip set on the list row shows both in the Status column and on the table row
        // behind it.
        row.setToolTip("Status", new IntlObj("EMS", "waiting"));
        // The file-name column's tooltip shows the name and size, and a.txt holds 12 bytes.
        assertEquals("a.txt, 12 bytes", tooltip(example.list, 0, 0));
        assertEquals("waiting", tooltip(example.list, 0, 1));
        assertEquals("waiting", tableRow(row).getToolTip("Status").toString());
    }

    /**
     * Asks the table for the tooltip that a mouse 2 pixels inside the cell's top-left corner would
     * get.
     */
    private static String tooltip(KFileList list, int row, int column) throws Exception {
        return onEdt(() -> {
            JTable table = list.getTable();
            Rectangle cell = table.getCellRect(row, column, true);
            return table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0,
                    cell.x + 2, cell.y + 2, 0, false));
        });
    }

    @Test
    public void writesFieldChangesBackIntoData() throws Exception {
        Number mediaId = (Number) example.files.getContent();
        // Writing the data back with nothing changed keeps the same media id.
        example.page.updateData();
        assertEquals(mediaId, example.files.getContent());

        assertTrue(onEdt(() -> example.otherList.addFiles(list(smallFile))));
        waitFor("the upload", () -> tableRow(row(example.otherList, 0)).getStatus() == Status.FINISHED);
        MultimediaInfo other = (MultimediaInfo) example.otherFiles.getContent();
        assertEquals(1, other.getResourceCount());

        onEdt(() -> {
            // Setting the first field to the other field's media reloads its list, which then
            // holds only a.txt.
            example.files.tryToSetContent(other.getMediaId());
            return null;
        });
        assertEquals("a.txt", row(example.list, 0).getFileName());
        assertEquals(1, example.list.getModel().getRowCount());
        // Clearing the content and writing back leaves the field with no content.
        example.files.tryToSetContent(null);
        example.page.updateData();
        assertNull(example.files.getContent());
    }

    @Test
    public void disablesOnlyACommittedDocumentsList() throws Exception {
        onEdt(() -> {
            // Disabling the facet keeps the list itself enabled but turns off ADD. Only after the
            // commit is the whole list disabled.
            example.facet.setEnabled(false);
            return null;
        });
        assertTrue(example.list.isEnabled());
        assertFalse(example.list.getButton(KFileList.Buttons.ADD).isEnabled());
        assertTrue(onEdt(example::commit));
        assertFalse(example.list.isEnabled());
    }
}

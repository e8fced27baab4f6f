package example;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import so.ems.cshared.model.task.EMSFldTableRow;
import so.kernel.client.DesktopMain;
import so.swing.filelist.FileListTableRow;
import so.swing.filelist.KFileList;
import so.util.Context;

/**
 * Starts the example as its main does: a server stand-in holding a.txt (12 bytes) and big.bin (8
 * MB) as one media, and the example's window over it.
 */
public abstract class ExampleFixture {

    protected File dir;
    protected File smallFile;
    protected File bigFile;
    protected EMSServerStandIn server;
    protected EMSExample example;

    @Before
    public void startExample() throws Exception {
        // Each test's files live under their own temporary folder, and the server's store is a
        // subfolder of it.
        dir = Files.createTempDirectory("ems-test").toFile();
        File serverDir = new File(dir, "server");
        serverDir.mkdir();
        smallFile = file("a.txt", "hello world\n".getBytes());
        byte[] big = new byte[8 * 1024 * 1024];
        // A fixed seed gives big.bin the same content in every run.
        new Random(1).nextBytes(big);
        bigFile = file("big.bin", big);
        server = new EMSServerStandIn(serverDir);
        final Number mediaId = server.store(Arrays.asList(smallFile, bigFile), "tester");
        // The window is built and shown on the event thread, as Swing requires.
        example = onEdt(() -> new EMSExample(server, mediaId));
        onEdt(() -> {
            example.frame.setVisible(true);
            return null;
        });
    }

    @After
    public void disposeExample() throws Exception {
        onEdt(() -> {
            example.frame.dispose();
            return null;
        });
    }

    /**
     * Holds every transfer at the server until the latch is counted down, so that a started row
     * stays started.
     */
    protected CountDownLatch holdTransfers() {
        return hold("EMS.transfer");
    }

    /**
     * Holds every request of that name at the server until the latch is counted down.
     */
    protected CountDownLatch hold(String request) {
        CountDownLatch gate = new CountDownLatch(1);
        DesktopMain.start(example.frame, "tester", (binder, event) -> {
            if (request.equals(event.getName())) {
                try {
                    gate.await();
                } catch (InterruptedException ex) {
                    // An interrupt while a request is held becomes a RemoteException, which the
                    // transporter interface already declares.
                    throw new RemoteException("Interrupted", ex);
                }
            }
            return server.applyClientEvent(binder, event);
        });
        return gate;
    }

    protected File file(String name, byte[] content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    protected static <T> T onEdt(Callable<T> task) throws Exception {
        // The result and any failure are carried out of the runnable by reference, because a
        // Runnable can neither return a value nor throw a checked exception.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        // A checked exception from the task is rethrown on the calling thread as it is, without
        // wrapping.
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 20 seconds; on timeout the assertion fails the test with
        // the given description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static FileListTableRow row(KFileList list, int index) {
        return list.getModel().get(index);
    }

    protected static EMSFldTableRow tableRow(FileListTableRow row) {
        // The list row keeps a Context under "Context", and that Context keeps the EMSFldTableRow
        // under its class.
        return (EMSFldTableRow) ((Context) row.get("Context")).get(EMSFldTableRow.class);
    }

    /**
     * Selects rows of a list and clicks one of its buttons, as a user does.
     */
    protected static void click(KFileList list, KFileList.Buttons button, int... rows) throws Exception {
        onEdt(() -> {
            // Clearing the selection first makes it exactly the given rows.
            list.getTable().clearSelection();
            for (int row : rows) {
                list.getTable().addRowSelectionInterval(row, row);
            }
            list.getButton(button).doClick();
            return null;
        });
    }

    /**
     * Waits for a dialog whose message contains the text, and answers it with the button of that
     * label (with no label, only waits). Returns the dialog's message.
     */
    protected static String answerDialog(String text, String button) throws InterruptedException {
        AtomicReference<String> message = new AtomicReference<String>();
        waitFor("a dialog with " + text, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(w, JOptionPane.class, null);
                    // Wrapping the message in an array lets deepToString also render a message
                    // made of several parts. A dialog without an option pane yields an empty
                    // string, which only an empty text matches.
                    String m = pane == null ? "" : Arrays.deepToString(new Object[]{pane.getMessage()});
                    AbstractButton b = button == null ? null : find(w, AbstractButton.class, button);
                    // When a button label is given, a dialog matches only once that button exists
                    // and is enabled.
                    if (m.contains(text) && (button == null || b != null && b.isEnabled())) {
                        message.set(m);
                        if (b != null) {
                            // The click is queued on the event thread instead of run here, because
                            // waitFor evaluates this condition on the test thread.
                            SwingUtilities.invokeLater(b::doClick);
                        }
                        return true;
                    }
                }
            }
            return false;
        });
        return message.get();
    }

    private static <T extends Component> T find(Component c, Class<T> type, String label) {
        // The cast to AbstractButton happens only when a label is given, so a lookup by label must
        // ask for a button type.
        if (type.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SafeVarargs
    protected static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }
}

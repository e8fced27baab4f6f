/*
 * File-operation support for EMS on Swing. It shows error-style dialogs, opens files in the
 * platform's default application and runs caller-supplied Callable tasks off the event thread
 * through a SwingWorker.
 */
package so.ems.client.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.swing.SwingWorker;

import so.ems.cshared.util.FileOpWorker;
import so.ems.cshared.util.FileOpWorkerSpi;
import so.swing.KOptionPane;

public class FileOpWorkerSpiImpl implements FileOpWorkerSpi {
    public void showConfirmDialog(String question, String title) {
        KOptionPane.showConfirmDialog(null, question, title, KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
    }

    public FileOpWorker.Worker createWorker() {
        return new WorkerImpl();
    }

    /**
     * Each worker runs once, since a SwingWorker can only be executed once; a new one comes from
     * createWorker.
     */
    private static class WorkerImpl extends SwingWorker<Boolean, Void> implements FileOpWorker.Worker {
        private Callable<Boolean> task;

        public void showConfirmDialog(String question, String title) {
            KOptionPane.showConfirmDialog(null, question, title, KOptionPane.DEFAULT_OPTION, KOptionPane.ERROR_MESSAGE);
        }

        public void execute(Callable<Boolean> task) {
            // The task is stored before execute() starts the worker, so doInBackground finds it
            // set.
            this.task = task;
            execute();
        }

        protected Boolean doInBackground() throws Exception {
            // Runs on a worker thread; the Callable's return value or exception becomes the
            // worker's result.
            return task.call();
        }
    }

    public void viewFile(File fileName) throws IOException {
        Desktop.getDesktop().open(fileName);
    }
}

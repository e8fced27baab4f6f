package so.ems.cshared.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;

/**
 * Copies or moves a file on the SPI's worker, and opens files for viewing.
 */
public class FileOpWorker {

    /**
     * Runs a task off the caller's thread and shows its messages.
     */
    public interface Worker {

        void execute(Callable<Boolean> task);

        void showConfirmDialog(String question, String title);
    }

    private static final FileOpWorkerSpi SPI = loadSpi();

    private final File src;
    private final File dest;
    private final boolean move;

    /**
     * The first registered provider, null when there is none.
     */
    private static FileOpWorkerSpi loadSpi() {
        for (FileOpWorkerSpi spi : ServiceLoader.load(FileOpWorkerSpi.class)) {
            return spi;
        }
        return null;
    }

    public FileOpWorker(File src, File dest, boolean move) {
        this.src = src;
        this.dest = dest;
        this.move = move;
    }

    /**
     * The task answers false, after showing the failure, when the file cannot be copied or moved.
     */
    public void execute() {
        final Worker worker = SPI.createWorker();
        worker.execute(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                try {
                    if (move) {
                        Files.move(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    return true;
                } catch (IOException ex) {
                    worker.showConfirmDialog("Cannot write " + dest + ": " + ex.getMessage(), "File error");
                    return false;
                }
            }
        });
    }

    public static void viewFile(File file) {
        try {
            SPI.viewFile(file);
        } catch (IOException ex) {
            SPI.showConfirmDialog("Cannot open " + file + ": " + ex.getMessage(), "File error");
        }
    }
}

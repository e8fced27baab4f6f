package so.ems.cshared.util;

import java.io.File;
import java.io.IOException;

/**
 * How FileOpWorker runs its work and talks to the user; found with ServiceLoader.
 */
public interface FileOpWorkerSpi {

    void showConfirmDialog(String question, String title);

    FileOpWorker.Worker createWorker();

    void viewFile(File fileName) throws IOException;
}

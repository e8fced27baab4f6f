/*
 * Builds the two kinds of action a row can run once its file is downloaded: one copies the row's
 * file to a fixed destination through FileOpWorker, the other opens it for viewing. Both read the
 * file from the row when they run, not when they are made.
 */
package so.ems.cshared.model.task;

import java.io.File;

import so.ems.cshared.util.FileOpWorker;

public class ResourceActionFactory {

    private static final ResourceActionFactory INSTANCE = new ResourceActionFactory();

    public static ResourceActionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the downloaded file to dest.
     */
    public ResourceAction makeSaveAction(final File dest) {
        return new ResourceAction() {

            @Override
            public void run(EMSFldTableRow row) {
                // false selects a copy, so the downloaded file stays where the row keeps it.
                new FileOpWorker(row.getFile(), dest, false).execute();
            }
        };
    }

    /**
     * Opens the downloaded file.
     */
    public ResourceAction makeViewAction() {
        return new ResourceAction() {

            @Override
            public void run(EMSFldTableRow row) {
                FileOpWorker.viewFile(row.getFile());
            }
        };
    }
}

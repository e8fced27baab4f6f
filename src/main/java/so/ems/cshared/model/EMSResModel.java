package so.ems.cshared.model;

import java.io.File;

import so.ems.EMSResourceInfo;

/**
 * A resource's transfer state, shared by the rows copied from one another.
 */
public class EMSResModel {

    private final boolean downloadResource;
    private volatile EMSResourceInfo resourceInfo;
    private volatile File file;
    private volatile boolean finished;

    /**
     * @param downloadResource false for a local file being uploaded
     * @param file the local file of an upload, else null
     */
    public EMSResModel(boolean downloadResource, EMSResourceInfo resourceInfo, File file) {
        this.downloadResource = downloadResource;
        this.resourceInfo = resourceInfo;
        this.file = file;
    }

    public boolean isDownloadResource() {
        return downloadResource;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The local file of an upload, or the downloaded file.
     */
    public File getFile() {
        return file;
    }

    public EMSResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    /**
     * Records a finished transfer: the stored resource and the local file.
     */
    public void finished(EMSResourceInfo resourceInfo, File file) {
        this.resourceInfo = resourceInfo;
        this.file = file;
        this.finished = true;
    }
}

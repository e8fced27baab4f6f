package so.ems.cshared.model;

import java.util.List;
import java.util.function.Supplier;

import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;

/**
 * A field's media as loaded, and what is to be committed.
 */
public class EMSFldModel {

    private final MultimediaInfo multimediaInfo;
    private final Supplier<List<EMSResourceInfo>> resources;
    private volatile Number mediaId;
    private volatile boolean modified;

    /**
     * @param multimediaInfo the loaded media, null for a field with none yet
     * @param resources the resources to commit, in row order
     */
    public EMSFldModel(MultimediaInfo multimediaInfo, Supplier<List<EMSResourceInfo>> resources) {
        this.multimediaInfo = multimediaInfo;
        this.resources = resources;
        this.mediaId = multimediaInfo == null ? null : multimediaInfo.getMediaId();
    }

    public MultimediaInfo getMultimediaInfo() {
        return multimediaInfo;
    }

    public Number getMediaId() {
        return mediaId;
    }

    public void setMediaId(Number mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * True once a row was added or removed, an upload finished or a property was edited.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified() {
        modified = true;
    }

    public MultimediaInfo getMultimediaInfoForCommit() {
        return new MultimediaInfo(mediaId, resources.get());
    }
}

/*
 * Pairs a media id with its resources. The list is exposed only through a read-only view, so the
 * returned iterator cannot remove and callers cannot add.
 */
package so.ems;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A media: its id and its stored files, in order.
 */
public class MultimediaInfo {

    private final Number mediaId;
    private final List<EMSResourceInfo> resources;

    public MultimediaInfo(Number mediaId, List<EMSResourceInfo> resources) {
        this.mediaId = mediaId;
        this.resources = Collections.unmodifiableList(resources);
    }

    public Number getMediaId() {
        return mediaId;
    }

    public int getResourceCount() {
        return resources.size();
    }

    public Iterator<EMSResourceInfo> getResources() {
        return resources.iterator();
    }
}

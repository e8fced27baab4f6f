/*
 * Immutable holder of one stored resource's metadata, as written and read by EMSIOUtil. The list
 * and map are kept as the references given, so the getters return the caller's own collections.
 * The id, MIME types, signature and properties may each be null.
 */
package so.ems;

import java.util.List;
import java.util.Map;

/**
 * One stored file of a media.
 */
public class EMSResourceInfo {

    private final Number id;
    private final String name;
    private final long size;
    private final List<String> mimeTypes;
    private final String fileName;
    private final EMSDigitSignature digitSignature;
    private final Map<String, String> properties;

    /**
     * Assigns every field as given, with no checks or copies; EMSFldTableRow treats a null id as a
     * resource that is not stored yet.
     */
    public EMSResourceInfo(Number id, String name, long size, List<String> mimeTypes, String fileName,
            EMSDigitSignature digitSignature, Map<String, String> properties) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.mimeTypes = mimeTypes;
        this.fileName = fileName;
        this.digitSignature = digitSignature;
        this.properties = properties;
    }

    public Number getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public String getFileName() {
        return fileName;
    }

    public EMSDigitSignature getDigitSignature() {
        return digitSignature;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}

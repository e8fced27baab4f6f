/*
 * Serializes an EMSResourceInfo to a data stream and reads it back, field by field through IOUtil:
 * id, name, size, MIME types, file name, signature bytes, then properties. The stream carries no
 * field tags, so the two methods must keep the same order. A null list or map is written as length
 * -1, which lets the reader restore null rather than an empty collection.
 */
package so.ems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.util.IOUtil;

/**
 * Writes and reads a resource info, every field in a fixed order.
 */
public final class EMSIOUtil {

    private EMSIOUtil() {
    }

    public static void writeResourceInfo(DataOutputStream out, EMSResourceInfo info) throws IOException {
        IOUtil.writeNumber(out, 6, info.getId());
        IOUtil.writeString(out, info.getName());
        IOUtil.writeNumber(out, 3, info.getSize());
        List<String> mimeTypes = info.getMimeTypes();
        // -1 marks a null list and 0 an empty one, which loadResourceInfo reads back as an empty
        // ArrayList.
        IOUtil.writeLen(out, mimeTypes == null ? -1 : mimeTypes.size());
        if (mimeTypes != null) {
            for (String mime : mimeTypes) {
                IOUtil.writeString(out, mime);
            }
        }
        IOUtil.writeString(out, info.getFileName());
        EMSDigitSignature signature = info.getDigitSignature();
        // A missing signature is passed to writeBytes as null; loadResourceInfo builds an
        // EMSDigitSignature only when the bytes it reads are non-null.
        IOUtil.writeBytes(out, signature == null ? null : signature.getEncoded());
        Map<String, String> properties = info.getProperties();
        IOUtil.writeLen(out, properties == null ? -1 : properties.size());
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                IOUtil.writeString(out, entry.getKey());
                IOUtil.writeString(out, entry.getValue());
            }
        }
    }

    public static EMSResourceInfo loadResourceInfo(DataInputStream in) throws IOException {
        Number id = IOUtil.readNumber(in, 6);
        String name = IOUtil.readString(in);
        long size = IOUtil.readNumber(in, 3).longValue();
        List<String> mimeTypes = null;
        int len = IOUtil.readLen(in);
        if (len >= 0) {
            mimeTypes = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                mimeTypes.add(IOUtil.readString(in));
            }
        }
        String fileName = IOUtil.readString(in);
        byte[] signature = IOUtil.readBytes(in);
        Map<String, String> properties = null;
        len = IOUtil.readLen(in);
        if (len >= 0) {
            properties = new LinkedHashMap<String, String>();
            for (int i = 0; i < len; i++) {
                // Java evaluates the arguments left to right, so the key is read before its value,
                // as they were written; the LinkedHashMap keeps the pairs in stream order.
                properties.put(IOUtil.readString(in), IOUtil.readString(in));
            }
        }
        return new EMSResourceInfo(id, name, size, mimeTypes, fileName,
                signature == null ? null : new EMSDigitSignature(signature), properties);
    }
}

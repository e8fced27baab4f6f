/*
 * Stand-in for the desktop framework's so.swing.filelist.KFileFilter: which files a KFileList takes,
 * by size and MIME type. It has no content check.
 */
package so.swing.filelist;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.filechooser.FileFilter;

public class KFileFilter {

    private final long maxSize;
    private final List<String> mimeTypes;
    private final FileFilter chooserFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType(file);
            return isFileSizeAccepted(file.length())
                    && isMimeTypeAccepted(Collections.singletonList(mimeType));
        }

        @Override
        public String getDescription() {
            return mimeTypes.isEmpty() ? "All files" : "Files of type " + mimeTypes;
        }
    };

    /**
     * A maxSize of 0 or less takes any size; no MIME types takes any type.
     */
    public KFileFilter(long maxSize, String... mimeTypes) {
        this.maxSize = maxSize;
        this.mimeTypes = Collections.unmodifiableList(Arrays.asList(mimeTypes.clone()));
    }

    public boolean isFileSizeAccepted(long size) {
        return maxSize <= 0 || size <= maxSize;
    }

    /**
     * True when one of the file's MIME types is accepted.
     */
    public boolean isMimeTypeAccepted(List<String> types) {
        if (mimeTypes.isEmpty()) {
            return true;
        }
        if (types == null) {
            return false;
        }
        for (String type : types) {
            if (type == null) {
                continue;
            }
            for (String accepted : mimeTypes) {
                if (accepted.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canSupportContentCheck() {
        return false;
    }

    /**
     * Not used while canSupportContentCheck() is false; takes any content.
     */
    public boolean isContentSupported(InputStream content) {
        return true;
    }

    /**
     * Takes directories, and files whose size and MIME type (from the name) are accepted.
     */
    public FileFilter getFileChooserFilter() {
        return chooserFilter;
    }
}

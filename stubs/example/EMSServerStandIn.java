/*
 * Stand-in for the EMS server: keeps files in a folder and media ids with their lists of files,
 * and moves the bytes of a transfer through DesktopMain's dispatch to the handler that the client
 * registered for it.
 */
package example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.activation.MimetypesFileTypeMap;

import so.ems.EMSDigitSignature;
import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.transporter.EMSTransportInfo;
import so.kernel.client.DesktopMain;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.KernelEvent;

public class EMSServerStandIn implements ConnectionToServer {

    private static final int CHUNK_SIZE = 16 * 1024;

    /**
     * Where the bytes of a file come from while it is stored.
     */
    private interface Chunks {

        /**
         * @return null at the end
         */
        byte[] next() throws IOException;
    }

    private final File folder;
    private final AtomicLong ids = new AtomicLong();
    private final Map<Number, List<EMSResourceInfo>> media = new ConcurrentHashMap<Number, List<EMSResourceInfo>>();
    private final Map<Number, EMSResourceInfo> resources = new ConcurrentHashMap<Number, EMSResourceInfo>();
    /**
     * The transfers asked for and not run yet, by channel key: an upload's {media id, name, user},
     * a download's resource.
     */
    private final Map<String, Object> transfers = new ConcurrentHashMap<String, Object>();

    public EMSServerStandIn(File folder) {
        this.folder = folder;
    }

    /**
     * Stores local files as one new media.
     */
    public Number store(List<File> files, String user) throws IOException {
        Long mediaId = newMedia();
        for (File file : files) {
            final InputStream in = new FileInputStream(file);
            try {
                store(mediaId, file.getName(), user, new Chunks() {

                    @Override
                    public byte[] next() throws IOException {
                        byte[] chunk = in.readNBytes(CHUNK_SIZE);
                        return chunk.length == 0 ? null : chunk;
                    }
                });
            } finally {
                in.close();
            }
        }
        return mediaId;
    }

    @Override
    public KernelEvent applyClientEvent(String binderName, KernelEvent event) throws RemoteException {
        String user = ((EMSTransportInfo) event.getArg(0)).getUserId();
        switch (event.getName()) {
            case "EMS.media":
                List<EMSResourceInfo> list = media.get((Number) event.getArg(1));
                if (list == null) {
                    throw new RemoteException("No media " + event.getArg(1));
                }
                return new KernelEvent(event.getName(), new MultimediaInfo((Number) event.getArg(1), new ArrayList<EMSResourceInfo>(list)));
            case "EMS.upload":
                Number mediaId = event.getArg(1) == null ? newMedia() : (Number) event.getArg(1);
                String key = "EMS.upload." + ids.incrementAndGet();
                transfers.put(key, new Object[]{mediaId, event.getArg(2), user});
                return new KernelEvent(event.getName(), key, mediaId);
            case "EMS.download":
                EMSResourceInfo resource = resources.get((Number) event.getArg(1));
                if (resource == null) {
                    throw new RemoteException("No resource " + event.getArg(1));
                }
                key = "EMS.download." + ids.incrementAndGet();
                transfers.put(key, resource);
                return new KernelEvent(event.getName(), key);
            case "EMS.transfer":
                return new KernelEvent(event.getName(), transfer((String) event.getArg(1)));
            default:
                throw new RemoteException("Unknown request " + event.getName());
        }
    }

    /**
     * Runs a transfer: answers the stored resource of an upload, nothing for a download.
     */
    private EMSResourceInfo transfer(final String key) throws RemoteException {
        Object transfer = transfers.remove(key);
        try {
            if (transfer instanceof EMSResourceInfo) {
                EMSResourceInfo resource = (EMSResourceInfo) transfer;
                InputStream in = new FileInputStream(new File(folder, resource.getId().toString()));
                try {
                    byte[] chunk;
                    while ((chunk = in.readNBytes(CHUNK_SIZE)).length > 0) {
                        DesktopMain.dispatch(key, chunk);
                    }
                } finally {
                    in.close();
                }
                return null;
            }
            Object[] upload = (Object[]) transfer;
            return store((Number) upload[0], (String) upload[1], (String) upload[2], new Chunks() {

                @Override
                public byte[] next() throws IOException {
                    return (byte[]) DesktopMain.dispatch(key, null);
                }
            });
        } catch (IOException ex) {
            throw new RemoteException("Transfer " + key + " failed", ex);
        } finally {
            DesktopMain.unregisterWildCard(key);
        }
    }

    private Long newMedia() {
        Long mediaId = ids.incrementAndGet();
        media.put(mediaId, Collections.synchronizedList(new ArrayList<EMSResourceInfo>()));
        return mediaId;
    }

    /**
     * Writes the file, then adds it to the media with its SHA-256 digest as its signature.
     */
    private EMSResourceInfo store(Number mediaId, String name, String user, Chunks chunks) throws IOException {
        Long id = ids.incrementAndGet();
        File file = new File(folder, id.toString());
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
        try {
            OutputStream out = new DigestOutputStream(new FileOutputStream(file), digest);
            try {
                byte[] chunk;
                while ((chunk = chunks.next()) != null) {
                    out.write(chunk);
                }
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            file.delete();
            throw ex;
        }
        String mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType(name);
        EMSResourceInfo resource = new EMSResourceInfo(id, name, file.length(), Collections.singletonList(mimeType),
                name, new EMSDigitSignature(digest.digest()), Collections.singletonMap("user", user));
        resources.put(id, resource);
        media.get(mediaId).add(resource);
        return resource;
    }
}

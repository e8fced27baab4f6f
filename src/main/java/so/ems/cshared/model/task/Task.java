/*
 * Runs one transfer for a row on a worker thread and reports the outcome to the row. call chooses
 * download or upload from the row's resource model, asks the server for the transfer's key, then
 * moves the bytes through an EMSChannel whose progress callback reports percentages to the row. On
 * success the row is finished only while this task is still its current one; any exception marks
 * it failed. An upload stores the new resource id in the row's context under "!InstanceID".
 */
package so.ems.cshared.model.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.ems.EMSDigitSignature;
import so.ems.EMSResourceInfo;
import so.ems.cshared.model.EMSResModel;
import so.ems.cshared.transporter.EMSClientTransporterSpi;
import so.ems.transporter.EMSChannel;
import so.ems.transporter.EMSTransportInfo;
import so.kernel.core.KernelEvent;

/**
 * A row's current transfer: the upload of its local file or the download of its stored file.
 * Answers true when the transfer finished.
 */
public class Task implements Callable<Boolean> {

    private final EMSFldTableRow row;

    Task(EMSFldTableRow row) {
        this.row = row;
    }

    /**
     * A task may start from any state except STARTED and FINISHED, so a stopped, paused or failed
     * transfer can be run again.
     */
    public boolean canStart() {
        Status status = row.getStatus();
        return status == Status.READY || status == Status.PAUSED || status == Status.STOPPED || status == Status.FAILED;
    }

    public boolean canPause() {
        return row.getStatus() == Status.STARTED;
    }

    /**
     * Only a running or paused transfer can be stopped; a READY, FINISHED or FAILED row cannot.
     */
    public boolean canStop() {
        Status status = row.getStatus();
        return status == Status.STARTED || status == Status.PAUSED;
    }

    @Override
    public Boolean call() {
        try {
            EMSClientTransporterSpi spi = EMSFldTableModel.getTransporter();
            EMSTransportInfo info = spi.getEMSTransportInfo();
            if (row.getEMSResModel().isDownloadResource()) {
                download(spi, info);
            } else {
                upload(spi, info);
            }
            // Only the row's current task may mark it finished, so a task that a later start has
            // replaced does not finish the row.
            if (row.getCurrentTask() == this) {
                row.finish();
            }
            return true;
        } catch (Exception ex) {
            // Any exception from the server calls, the file streams or the progress callback ends
            // up here and becomes false instead of escaping the Future.
            Logger.getLogger(Task.class.getName()).log(Level.INFO, "Transfer failed", ex);
            row.failed(this);
            return false;
        }
    }

    private void upload(EMSClientTransporterSpi spi, EMSTransportInfo info) throws Exception {
        EMSFldTableModel tableModel = row.getTableModel();
        File file = row.getFile();
        KernelEvent answer;
        // A field's first upload gets its media id; the field's other uploads wait for it.
        synchronized (tableModel.getFldModel()) {
            // The request carries the field's media id, which may still be unset, plus the file's
            // name and length. Argument 0 of the answer is the transfer key and argument 1 is the
            // media id to keep.
            answer = spi.applyClientEvent(row.getServerBinderName(), new KernelEvent("EMS.upload",
                    info, tableModel.getFldModel().getMediaId(), file.getName(), file.length()));
            tableModel.getFldModel().setMediaId((Number) answer.getArg(1));
        }
        EMSResourceInfo resource;
        // The stream is closed in finally, so a failed transfer does not leave the file open.
        InputStream in = new FileInputStream(file);
        try {
            // The final answer to the transfer request carries the stored resource's info as
            // argument 0.
            resource = (EMSResourceInfo) transfer(spi, info, answer.getArg(0), in, null, file.length()).getArg(0);
        } finally {
            in.close();
        }
        row.getEMSResModel().finished(resource, file);
        row.getContext().set("!InstanceID", resource.getId());
        tableModel.uploaded();
    }

    /**
     * Downloads into a temporary folder under the file's own name; "!Verified" tells whether the
     * SHA-256 digest of the bytes is the resource's signature.
     */
    private void download(EMSClientTransporterSpi spi, EMSTransportInfo info) throws Exception {
        EMSResModel resModel = row.getEMSResModel();
        EMSResourceInfo resource = resModel.getResourceInfo();
        KernelEvent answer = spi.applyClientEvent(row.getServerBinderName(),
                new KernelEvent("EMS.download", info, resource.getId()));
        // Each download gets a fresh temporary directory, so the server's file name can be used
        // unchanged. deleteOnExit is registered on the directory before the file; because exit
        // deletion runs in reverse order, the file is removed first and the directory is empty
        // when its turn comes.
        File dir = Files.createTempDirectory("ems").toFile();
        dir.deleteOnExit();
        File file = new File(dir, resource.getFileName());
        file.deleteOnExit();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Every byte written to the file also passes through the digest, so the hash is ready when
        // the stream closes without reading the file again.
        OutputStream out = new DigestOutputStream(new FileOutputStream(file), digest);
        try {
            transfer(spi, info, answer.getArg(0), null, out, resource.getSize());
        } finally {
            out.close();
        }
        EMSDigitSignature signature = resource.getDigitSignature();
        // A resource without a signature counts as not verified. isEqual compares the two digests
        // in full.
        boolean verified = signature != null && MessageDigest.isEqual(digest.digest(), signature.getEncoded());
        resModel.finished(resource, file);
        row.getContext().set("!Verified", verified);
    }

    private KernelEvent transfer(EMSClientTransporterSpi spi, EMSTransportInfo info, Object key,
            InputStream in, OutputStream out, long size) throws Exception {
        EMSChannel channel = new EMSChannel(in, out, size) {

            @Override
            protected void transferred(long done, long size) throws IOException {
                // Progress is reported in whole percent, and an empty resource counts as complete
                // at once. The multiplication runs in long before the division, so 32768 of 65536
                // bytes gives 3276800 / 65536 = 50.
                row.transferred(Task.this, size == 0 ? 100 : (int) (done * 100 / size));
            }
        };
        // The channel is started under the server's key before the EMS.transfer request is sent.
        // The answer to that request is the transfer's result.
        spi.startChannel(channel, key);
        return spi.applyClientEvent(row.getServerBinderName(), new KernelEvent("EMS.transfer", info, key));
    }
}

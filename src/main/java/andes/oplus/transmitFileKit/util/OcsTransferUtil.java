/*
 * Wraps a TransferUtility for object-storage transfers: download and upload start a transfer for a
 * task and return its TransferObserver, while pause, resume and cancel forward a task id. When
 * TransferUtility rejects the arguments with IllegalArgumentException, both transfer methods log
 * it, pass code 10012 to the task's callback, report it through ReportManager and return null, so
 * callers must check for null. Upload can also attach metadata asking the server to save a JPEG
 * copy of certain images.
 */
package andes.oplus.transmitFileKit.util;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.UploadTask;

import config.ApiConfig;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public class OcsTransferUtil {

    public static void pauseTransfer(TransferUtility transferUtility, int taskId) {
        transferUtility.pause(taskId);
    }

    public static TransferObserver download(TransferUtility transferUtility, String bucket, DownloadTask downloadTask) throws IOException {
        // A missing target file is created before the transfer starts; createNewFile can throw
        // IOException, which this method passes to its caller.
        File file = new File(downloadTask.getFinalFilePath());
        if (!file.exists()) {
            boolean createFile = file.createNewFile();
            TransmitLog.info("OcsUtil", "doDownload create file：" + createFile);
        }
        TransferObserver transferObserver = null;
        try {
            transferObserver = transferUtility.download(bucket, downloadTask.getOcsKey(), file, downloadTask.getListener());
        } catch (IllegalArgumentException e) {
            TransmitLog.error("OcsUtil", e);
            downloadTask.getCallback().onDownloadException(10012);
            ReportManager.reportDownloadError(downloadTask, 10012, e.toString());
        }
        return transferObserver;
    }

    public static void resumeTransfer(TransferUtility transferUtility, int taskId) {
        transferUtility.resume(taskId);
    }

    public static void cancelTransfer(TransferUtility transferUtility, int taskId) {
        transferUtility.cancel(taskId);
    }

    public static TransferObserver upload(TransferUtility transferUtility, String bucket, UploadTask uploadTask) {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Thumbnail handling defaults to on when the task leaves genThumb null.
        boolean genThumb = true;
        if (uploadTask.getGenThumb() != null) {
            genThumb = uploadTask.getGenThumb();
        }
        // Metadata is added only outside RELEASE, or in RELEASE when ApiConfig.region contains
        // "cn".
        if (genThumb && (TransmitSdkConfig.environment != TransmitSdkConfig.Environment.RELEASE
                || (ApiConfig.region != null && ApiConfig.region.contains("cn")))) {

            // The null and not-3 tests are implied by the final check, so this branch runs only
            // for file type 2.
            if ((uploadTask.getFileType() == null || uploadTask.getFileType().intValue() != 3)
                    && uploadTask.getFileType() != null && uploadTask.getFileType().intValue() == 2) {
                // Matched on the lowercased file name, so names ending in HEIC and heic both
                // qualify.
                if (uploadTask.getFileName().toLowerCase(Locale.ROOT).endsWith("heic")
                        || uploadTask.getFileName().toLowerCase(Locale.ROOT).endsWith("wbmp")) {
                    TransmitLog.info("OcsUtil", "pic type, need generate a jpg pic to ocs");
                    StringBuilder bd = new StringBuilder();
                    bd.append(uploadTask.getOcsUrl())
                            .append(".jpg");
                    StringBuilder newObjectKeyBase64Stringbd = new StringBuilder();
                    // Lists the processing steps, then the save target as the upload key plus
                    // ".jpg" and the bucket, each Base64-encoded from UTF-8; key a/b.heic saves as
                    // a/b.heic.jpg.
                    newObjectKeyBase64Stringbd.append("image/format,jpg/resize,w_2000|sys/saveas,o_")
                            .append(Base64.getEncoder().encodeToString(bd.toString().getBytes(StandardCharsets.UTF_8)))
                            .append(",b_")
                            .append(Base64.getEncoder().encodeToString(bucket.getBytes(StandardCharsets.UTF_8)));
                    objectMetadata.addUserMetadata("x-amz-process", newObjectKeyBase64Stringbd.toString());
                }
            }
        }

        try {
            // The metadata is sent even when empty, and the null argument means no canned ACL.
            return transferUtility.upload(bucket, uploadTask.getOcsUrl(), uploadTask.getFile(), objectMetadata, null, uploadTask.getListener());
        } catch (IllegalArgumentException e) {
            TransmitLog.error("OcsUtil", e);
            uploadTask.getCallback().onUploadException(10012);
            ReportManager.reportUploadError(uploadTask, 10012, e.toString());
        }
        return null;
    }
}

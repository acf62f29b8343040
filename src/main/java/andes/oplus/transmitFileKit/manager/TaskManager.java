/*
 * Tracks upload, download and paused transfer tasks in three concurrent maps keyed by serial
 * number, held by one process-wide instance. It drives the upload pipeline through a handler on
 * the main looper. Message 2000 decides whether an upload task needs a thumbnail. A video frame or
 * a Glide-decoded picture is shrunk, JPEG-compressed with quality stepping down toward 20 KiB, and
 * Base64-encoded onto the task. Each thumbnail path ends by posting message 3000, which hands the
 * task to HTTPManager.updateFileStatus, while message 1000 starts the OCS transfer.
 */
package andes.oplus.transmitFileKit.manager;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.task.BaseTask;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.TransmitLog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import config.ApiConfig;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.signature.ObjectKey;

public class TaskManager {

    private static final String TAG = "TaskManager";

    /**
     * Class initialization runs this construction once, on first access to the holder, which
     * getInstance triggers.
     */
    public static final class InstanceHolder {
        public static TaskManager instance = new TaskManager();
    }

    /**
     * Messages sent here run on the main thread, so the 1000 and 3000 steps and the video
     * thumbnail extraction all execute there.
     */
    public Handler mainHandler;

    public ConcurrentHashMap<String, UploadTask> uploadTasks;
    public ConcurrentHashMap<String, DownloadTask> downloadTasks;

    /**
     * Holds both UploadTask and DownloadTask instances; findTask tells them apart by getUpload()
     * and casts on that basis, so getUpload() has to be true exactly for UploadTask entries.
     */
    public ConcurrentHashMap<String, BaseTask> pausedTasks;

    public static TaskManager getInstance() {
        return InstanceHolder.instance;
    }

    public TaskManager() {
        uploadTasks = new ConcurrentHashMap<>();
        downloadTasks = new ConcurrentHashMap<>();
        pausedTasks = new ConcurrentHashMap<>();
        mainHandler = new TaskHandler();
    }

    /**
     * An existing entry for the same serial number is kept and the new task is only logged, so
     * re-adding never replaces a task; the two methods below behave the same for their maps.
     */
    public void addUploadTask(String serialNumber, UploadTask uploadTask) {
        if (!uploadTasks.containsKey(serialNumber)) {
            uploadTasks.put(serialNumber, uploadTask);
        } else {
            TransmitLog.warn(TAG, serialNumber + "：task already exists in uploadTasks");
        }
    }

    public void addDownloadTask(String serialNumber, DownloadTask downloadTask) {
        if (!downloadTasks.containsKey(serialNumber)) {
            downloadTasks.put(serialNumber, downloadTask);
        } else {
            TransmitLog.warn(TAG, serialNumber + "：task already exists in downloadTasks");
        }
    }

    public void addPausedTask(String serialNumber, BaseTask baseTask) {
        if (!pausedTasks.containsKey(serialNumber)) {
            pausedTasks.put(serialNumber, baseTask);
        } else {
            TransmitLog.warn(TAG, serialNumber + "：task already exists in pausedTasks");
        }
    }

    /**
     * Clears both active maps but leaves pausedTasks untouched; removePausedTask handles that map.
     */
    public void removeTask(String serialNumber) {
        uploadTasks.remove(serialNumber);
        downloadTasks.remove(serialNumber);
    }

    public void removePausedTask(String serialNumber) {
        pausedTasks.remove(serialNumber);
    }

    public boolean isTaskActive(String serialNumber) {
        return uploadTasks.containsKey(serialNumber) || downloadTasks.containsKey(serialNumber);
    }

    public boolean isTaskPaused(String serialNumber) {
        return pausedTasks.containsKey(serialNumber);
    }

    public int getUploadTaskCount() {
        return uploadTasks.size();
    }

    public int getDownloadTaskCount() {
        return downloadTasks.size();
    }

    /**
     * A non-null filePath searches only uploads by file path; otherwise only downloads are
     * searched by OCS key, and fileKey must then be non-null or equals throws. Active maps are
     * scanned before pausedTasks, and null means no match, e.g. findTask(null, "k") scans
     * downloadTasks, then the non-upload paused entries.
     */
    public BaseTask findTask(String filePath, String fileKey) {
        if (filePath != null) {
            for (Map.Entry<String, UploadTask> entry : uploadTasks.entrySet()) {
                UploadTask task = entry.getValue();
                if (filePath.equals(task.getFilePath())) {
                    return task;
                }
            }

            for (Map.Entry<String, BaseTask> entry : pausedTasks.entrySet()) {
                if (entry.getValue().getUpload()) {
                    UploadTask task = (UploadTask) entry.getValue();
                    if (filePath.equals(task.getFilePath())) {
                        return task;
                    }
                }
            }
        } else {
            for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (fileKey.equals(task.getOcsKey())) {
                    return task;
                }
            }

            for (Map.Entry<String, BaseTask> entry : pausedTasks.entrySet()) {
                if (!entry.getValue().getUpload()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    if (fileKey.equals(task.getOcsKey())) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An explicit false from getGenThumb vetoes the thumbnail; null or true falls through to the
     * environment check, which allows thumbnails outside RELEASE, and in RELEASE only when
     * ApiConfig.host is non-null and contains "cn".
     */
    public static boolean isThumbAllowed(UploadTask task) {
        Boolean isThumbRequired = task.getGenThumb();
        if (isThumbRequired != null && !task.getGenThumb()) {
            return false;
        }
        return TransmitSdkConfig.environment != TransmitSdkConfig.Environment.RELEASE
                || (ApiConfig.host != null && ApiConfig.host.contains("cn"));
    }

    public static class TaskHandler extends Handler {

        public TaskHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // start the upload of the task
                case 1000:
                    // The observer returned by OcsManager.upload is stored on the task.
                    UploadTask uploadTask = (UploadTask) msg.obj;
                    TransferObserver observer = OcsManager.getInstance().upload(uploadTask);
                    uploadTask.setObserver(observer);
                    break;
                // generate a thumbnail before sending the request
                case 2000:
                    UploadTask task = (UploadTask) msg.obj;
                    // A canceled or paused task stops here without posting 3000, so no status
                    // request goes out from this path.
                    if (task.getCanceled() || TaskManager.getInstance().isTaskPaused(task.getTaskId())) {
                        return;
                    }

                    // The null checks keep a missing type on the default branch instead of
                    // throwing on unboxing; any type other than 3 or 2, or a disallowed thumbnail,
                    // goes straight to 3000 with no thumb set.
                    Integer fileType = task.getFileType();
                    if (!isThumbAllowed(task)) {
                        TaskManager.getInstance().mainHandler.obtainMessage(3000, task)
                                .sendToTarget();
                    } else if (fileType != null && fileType == 3) {
                        TransmitLog.info(TAG, "video type, need download pic");
                        requestVideoThumb(task);
                    } else if (fileType != null && fileType == 2) {
                        TransmitLog.info(TAG, "pic type, need generate thumb by glide");
                        generatePicThumb(task);
                    } else {
                        TaskManager.getInstance().mainHandler.obtainMessage(3000, task)
                                .sendToTarget();
                    }
                    break;
                // send the upload request
                case 3000:
                    HTTPManager.updateFileStatus((UploadTask) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public static void requestVideoThumb(UploadTask task) {
        generateVideoThumb(task);
    }

    /**
     * Loads the file through Glide, center-cropped to 100 by 100, with the file path as cache
     * signature so cached results are keyed per path. On failure the listener posts 3000 with no
     * thumb; on success the target encodes the bitmap, stores it and posts 3000.
     */
    public static void generatePicThumb(UploadTask task) {
        Glide.with(TransmitSdkConfig.appContext).asBitmap()
                .centerCrop()
                .load(Uri.fromFile(task.getFile()))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(task.getFilePath()))
                        .override(100, 100))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        TransmitLog.error(TAG, e);
                        TaskManager.getInstance().mainHandler.obtainMessage(3000, task)
                                .sendToTarget();
                        // Returning false lets Glide also notify the target, whose failure
                        // callback is not overridden here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the bitmap reach the CustomTarget below, where the
                        // thumb is actually set.
                        return false;
                    }
                }).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        TransmitLog.info(TAG, "generate bitmap resource");
                        String thumb = encodeThumbBase64(resource);
                        TransmitLog.debug(TAG, "thumb_length =" + thumb.length());
                        task.setThumb(thumb);
                        TaskManager.getInstance().mainHandler.obtainMessage(3000, task)
                                .sendToTarget();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        TransmitLog.info(TAG, "onLoadCleared");
                    }
                });
    }

    /**
     * Runs synchronously on the calling thread, the main thread when reached from message 2000.
     * Any failure, including a null frame making getHeight throw, is caught and logged, and 3000
     * is still posted after the finally block, so the upload proceeds without a thumb.
     */
    public static void generateVideoThumb(UploadTask task) {
        TransmitLog.debug(TAG, "execute generateVideoThumb");
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(TransmitSdkConfig.appContext, Uri.fromFile(task.getFile()));
            Bitmap bitmap = retriever.getFrameAtTime();
            // Side is the smaller frame dimension capped at 200: a 1920x1080 frame gives 1080,
            // then 200, and extractThumbnail crops and scales to 200x200; a 150x300 frame gives
            // 150x150.
            int thumbSize = Math.min(bitmap.getHeight(), bitmap.getWidth());
            thumbSize = Math.min(thumbSize, 200);
            String thumb = encodeThumbBase64(ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize));
            TransmitLog.debug(TAG, "thumb_length =" + thumb.length());
            task.setThumb(thumb);
        } catch (Exception e) {
            TransmitLog.error(TAG, e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                    retriever.close();
                } catch (IOException e) {
                    TransmitLog.error(TAG, e);
                }
            }
        }
        TaskManager.getInstance().mainHandler.obtainMessage(3000, task).sendToTarget();
    }


    /**
     * While the JPEG exceeds 20480 bytes and quality is above 0, it recompresses at the current
     * quality, then lowers it by 20. For a large image compressions run at 100, 100, 80, 60, 40
     * and 20; quality then reads 0 and the loop stops even if still over the limit, so the logged
     * quality is 20 below the last level used. Base64.DEFAULT output includes line breaks.
     */
    public static String encodeThumbBase64(Bitmap bitmap) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(compressFormat, quality, baos);
        while (true) {
            if (quality <= 0 || baos.toByteArray().length <= 20 * 1024) {
                break;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality = quality - 20;
        }
        byte[] byteArray = baos.toByteArray();
        TransmitLog.debug(TAG, "quality = " + quality);
        TransmitLog.debug(TAG, "byteArray_length = " + byteArray.length);
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

}

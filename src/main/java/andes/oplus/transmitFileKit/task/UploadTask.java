/*
 * Uploads a local file in several steps, with status recording how far it got. Builder validates
 * the inputs and rejects a file path that already has a task; the constructor derives a fresh
 * ocsUrl key. execute checks the host, the task limit and the network, then sends a signed
 * fileUpload request whose JSON body comes from buildRequestParams. resume switches on status to
 * restart from the matching step: resend the request, fetch STS info, resume an observer, or post
 * message 1000, 2000 or 3000 to TaskManager.mainHandler. pause and abort act on observer or
 * thumbDownloadObserver depending on status.
 */
package andes.oplus.transmitFileKit.task;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.manager.HTTPManager;
import andes.oplus.transmitFileKit.manager.OcsManager;
import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.manager.TaskManager;
import andes.oplus.transmitFileKit.util.HttpParamUtil;
import andes.oplus.transmitFileKit.util.NetworkUtil;
import andes.oplus.transmitFileKit.util.SignUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;
import andes.oplus.transmitFileKit.util.http.HttpUtils;

import config.ApiConfig;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import callback.UploadCallback;

import listener.UploadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传任务
 *
 */
public class UploadTask extends BaseTask {
    public File file;
    public String filePath;
    /**
     * Comes from the builder, never null there, and is sent as fileSize.
     */
    public Long fileSize;
    /**
     * Set to 0 by the main constructor and to 2 by abort; sent as fileStatus in the request and
     * through HTTPManager.updateFileStatus.
     */
    public Integer fileStatus;
    public String fileId;
    public String batchNum;
    public String groupId;
    public String sdkFileId;
    public String ocsUrl;
    public String fileName;
    /**
     * Added to the request only when non-null and non-empty.
     */
    public String thumb;
    public Boolean genThumb;
    public Integer fileType;
    public UploadCallback callback;
    public UploadListener listener;
    /**
     * Set when the upload request is sent, in the same call that reports the start.
     */
    public long startTime;
    /**
     * Taken from the builder and sent unchanged as uploadTime.
     */
    public long uploadTime;

    /**
     * Used instead of observer when status is OCS_THUMB_DOWNLOADING, by pause, resume and abort.
     */
    public TransferObserver thumbDownloadObserver;
    public Integer thumbDownloadObserverId;
    public String token;

    /**
     * Leaves every field unset and upload false, unlike the main constructor.
     */
    public UploadTask() {

    }

    /**
     * upload is set to true here, so BaseTask users can tell this task from a download; filePath
     * and ocsUrl are derived from file.
     */
    public UploadTask(String id, String token, String fileName, File file, Long fileSize, String batchNum, String groupId, String sdkFileId, UploadCallback callback, Long uploadTime) {
        this.taskId = id;
        this.token = token;
        this.fileName = fileName;
        this.file = file;
        this.fileSize = fileSize;
        this.callback = callback;
        this.batchNum = batchNum;
        this.groupId = groupId;
        this.sdkFileId = sdkFileId;
        this.upload = true;
        this.filePath = file.getAbsolutePath();
        // Key shape, with '/' as separator: appId/T/R1/R2H, where T is the current milliseconds,
        // R1 and R2 are random 10-character strings and H is SignUtil.sha256Hex of filePath. R2
        // and H are joined with no separator.
        this.ocsUrl = TransmitSdkConfig.appId + File.separator + System.currentTimeMillis() + File.separator + HttpParamUtil.randomString(10) + File.separator + HttpParamUtil.randomString(10) + SignUtil.sha256Hex(filePath);
        this.listener = new UploadListener(this);
        this.fileStatus = 0;//正常的
        this.uploadTime = uploadTime;
    }

    /**
     * The signature covers the API path, the base params and jsonBody, which is serialized from
     * requestParams; the same map then goes to uploadFile, so it must not change between signing
     * and the call. The signature is added to params under "signs".
     */
    private void sendUploadRequest() {
        Map<String, Object> params = HttpParamUtil.buildParams();
        Map<String, Object> requestParams = buildRequestParams();
        String jsonBody = com.alibaba.fastjson.JSON.toJSONString(requestParams);
        String signs = SignUtil.buildSign("/cloudTurn/api/v1/fileUpload", params, jsonBody);
        params.put("signs", signs);
        HttpUtils.uploadFile(this, params, requestParams, callback);
        ReportManager.reportUploadStart(this, startTime = System.currentTimeMillis());
    }

    /**
     * Six keys are always present, even when a value is null; optional keys are added only for
     * non-null, non-empty values. Example: groupId "" adds no sdkGroupId, groupId "g1" adds
     * sdkGroupId "g1". "brand" is set only when isOnePlus is true.
     */
    public final Map<String, Object> buildRequestParams() {
        final Map<String, Object> params = new HashMap<String, Object>() {
            {
                put("fileContent", fileName);
                put("fileSize", fileSize);
                put("fileStatus", fileStatus);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("uploadTime", uploadTime);
            }
        };
        if (TransmitSdkConfig.isOnePlus) {
            params.put("brand", "ONEPLUS");
        }
        if (groupId != null && !"".equals(groupId)) {
            params.put("sdkGroupId", groupId);
        }
        if (sdkFileId != null && !"".equals(sdkFileId)) {
            params.put("sdkFileId", sdkFileId);
        }

        if (batchNum != null && !"".equals(batchNum)) {
            params.put("batchNum", batchNum);
        }
        if (ocsUrl != null && !"".equals(ocsUrl)) {
            params.put("ocsUrl", ocsUrl);
        }
        if (thumb != null && !"".equals(thumb)) {
            params.put("thumb", thumb);
        }
        return params;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Removes the task from both the active and paused sets; abort calls it after cancelling any
     * transfer.
     */
    public void clearTask() {
        TaskManager.getInstance().removeTask(taskId);
        TaskManager.getInstance().removePausedTask(taskId);
    }

    /**
     * Removing before adding keeps the task in only one of the two sets.
     */
    public void enqueue() {
        TaskManager.getInstance().removeTask(taskId);
        TaskManager.getInstance().addPausedTask(taskId, this);
    }

    /**
     * Unlike the download flow, each failure is also reported through ReportManager.
     */
    public void execute() {
        if (ApiConfig.host == null) {
            TransmitLog.logLongError("UploadTask", "sdk域名未初始化");
            callback.onUploadException(10015);
            ReportManager.reportUploadError(this, 10015, "sdk域名未初始化");
            return;
        }

        if (TaskManager.getInstance().getUploadTaskCount() >= 99) {
            TransmitLog.logLongError("UploadTask", fileName + " --> 上传任务已经达到最大数量");
            callback.onUploadException(10009);
            ReportManager.reportUploadError(this, 10009, fileName + " --> 上传任务已经达到最大数量");
            return;
        }
        // Added before the network check because pause only acts on active tasks; on a network
        // failure pause moves it into the paused set, where resume expects to find it.
        TaskManager.getInstance().addUploadTask(taskId, this);

        if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
            pause();
            callback.onUploadException(10008);
            ReportManager.reportUploadError(this, 10008, "uploadTask--execute, Network unavailable");
            return;
        }

        // Status is not changed here, so a task paused before any later step resumes through the
        // NEW case and resends this request.
        sendUploadRequest();
    }

    //重新加入到任务中
    public void resume() {
        // Same three checks as in execute but in this order, and failures go only to the callback,
        // with no report; the task stays paused.
        TaskManager taskManager = TaskManager.getInstance();
        if (taskManager.getUploadTaskCount() >= 99) {
            TransmitLog.logLongError("UploadTask", fileName + " --> 上传任务已经达到最大数量");
            callback.onUploadException(10009);
            return;
        }
        if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
            TransmitLog.logLongError("UploadTask", fileName + " --> network is not available when resume");
            callback.onUploadException(10008);
            return;
        }
        if (!taskManager.isTaskPaused(taskId)) {
            TransmitLog.logLongError("UploadTask", fileName + " --> task not exist when resume");
            callback.onUploadException(10010);
            return;
        }
        dequeue();
        // Example: a task paused during OCS_UPLOADING with unexpired STS info resumes its old
        // observer with listener; with expired or missing STS info it fetches them again.
        switch (status) {
            case NEW:
            case UPLOAD_BEGIN:
                //重新走一次执行完事
                sendUploadRequest();
                break;
            case OCS_UPLOAD_BEGIN:
                //没来得及拿到ocs上传token
                HttpUtils.getStsInfo(this, HttpUtils.buildStsParams(this.token));
                break;
            case GET_STS_INFO:
                // STS info was already obtained, so the task is handed to TaskManager's main
                // handler with what 1000 to continue from there.
                taskManager.mainHandler.obtainMessage(1000, this).sendToTarget();
                break;
            case OCS_UPLOADING:
                if (OcsManager.getInstance().expireTime != null &&
                        (OcsManager.getInstance().expireTime > System.currentTimeMillis())) {
                    OcsManager.getInstance().resume(observer, listener);
                } else {
                    HttpUtils.getStsInfo(this, HttpUtils.buildStsParams(this.token));
                }
                break;
            case OCS_UPLOAD_FINISH:
                // The OCS upload has already finished, so the task is handed to the main handler
                // with what 2000.
                taskManager.mainHandler.obtainMessage(2000, this).sendToTarget();
                break;
            case OCS_THUMB_DOWNLOADING:
                if (OcsManager.getInstance().expireTime != null &&
                        (OcsManager.getInstance().expireTime > System.currentTimeMillis())) {
                    // The thumbnail transfer is resumed with a null listener, unlike the upload
                    // case above.
                    OcsManager.getInstance().resume(thumbDownloadObserver, null);
                } else {
                    HttpUtils.getStsInfo(this, HttpUtils.buildStsParams(this.token));
                }
                break;
            case OCS_THUMB_DOWNLOAD_FINISH:
                // The thumbnail result already arrived, so the task is handed to the main handler
                // with what 3000.
                taskManager.mainHandler.obtainMessage(3000, this).sendToTarget();
                break;
            // UPLOAD_FINISH and the download states are only logged; dequeue has already put the
            // task back in the active set.
            default:
                TransmitLog.logLongError("UploadTask", "task state = " + status);
                break;
        }
    }

    /**
     * Reverse of enqueue: removes from the paused set, then adds to the active set.
     */
    public void dequeue() {
        TaskManager.getInstance().removePausedTask(taskId);
        TaskManager.getInstance().addUploadTask(taskId, this);
    }

    public UploadCallback getCallback() {
        return callback;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Integer getFileStatus() {
        return fileStatus;
    }

    @Override
    public String toString() {
        // fileId is printed under the label "id", and thumbDownloadListener is always printed as
        // null.
        return "UploadTask{" +
                "id='" + fileId + '\'' +
                ", token='" + token + '\'' +
                ", fileType=" + fileType +
                ", fileName='" + fileName + '\'' +
                ", file=" + file +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", fileStatus=" + fileStatus +
                ", batchNum='" + batchNum + '\'' +
                ", groupId='" + groupId + '\'' +
                ", ocsUrl='" + ocsUrl + '\'' +
                ", thumb='" + thumb + '\'' +
                ", isGenThumb=" + genThumb +
                ", callback=" + callback +
                ", listener=" + listener +
                ", startTime=" + startTime +
                ", thumbDownloadObserver=" + thumbDownloadObserver +
                ", thumbDownloadObserverId=" + thumbDownloadObserverId +
                ", thumbDownloadListener=" + null +
                '}';
    }

    public UploadListener getListener() {
        return listener;
    }

    public String getOcsUrl() {
        return ocsUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumb() {
        return thumb;
    }

    public String getToken() {
        return token;
    }

    public Boolean getGenThumb() {
        return genThumb;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setGenThumb(Boolean genThumb) {
        this.genThumb = genThumb;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void pause() {
        String msg;
        if (!TaskManager.getInstance().isTaskActive(taskId)) {
            msg = fileName + " --> task not exist when pause";
            TransmitLog.logLongError("UploadTask", msg);
            callback.onUploadException(10010);
            return;
        }
        if (status == TaskState.OCS_UPLOADING && observer != null) {
            OcsManager.getInstance().pause(observer);
        } else if (status == TaskState.OCS_THUMB_DOWNLOADING && thumbDownloadObserver != null) {
            OcsManager.getInstance().pause(thumbDownloadObserver);
        }
        enqueue();
    }

    /**
     * Accepts a task from either set, otherwise 10010. canceled and fileStatus 2 are set before
     * the cancel and before HTTPManager.updateFileStatus, so that call receives the cancelled
     * status; the cancel is reported last.
     */
    public void abort() {
        TaskManager taskManager = TaskManager.getInstance();
        // 暂停或者执行中的任务才可能被取消
        if (!taskManager.isTaskPaused(taskId)
                && !taskManager.isTaskActive(taskId)) {
            TransmitLog.logLongError("UploadTask", fileName + " --> task not exist when abort");
            callback.onUploadException(10010);
            return;
        }
        canceled = true;
        fileStatus = 2;
        if (status == TaskState.OCS_UPLOADING && observer != null) {
            OcsManager.getInstance().cancel(observer);
        } else if (status == TaskState.OCS_THUMB_DOWNLOADING && thumbDownloadObserver != null) {
            OcsManager.getInstance().cancel(thumbDownloadObserver);
        }
        clearTask();
        HTTPManager.updateFileStatus(this);
        ReportManager.reportUploadCancel(this);
    }

    public static class Builder {
        public String token;
        public File file;
        public Long fileSize;
        public Long uploadTime;

        public String fileName;
        public String batchNum;
        public String groupId;
        public String sdkFileId;
        public UploadCallback callback;

        public Builder() {

        }

        public Builder setBatchNum(String batchNum) {
            this.batchNum = batchNum;
            return this;
        }

        /**
         * Returns null on any failure, so callers must check the result. A missing callback only
         * logs; then fileName 20005, token 20002, fileSize 20004, file 20006, uploadTime 20010,
         * and an existing task for the file's absolute path 20007. batchNum, groupId and sdkFileId
         * are optional.
         */
        public UploadTask build() {
            if (this.callback == null) {
                TransmitLog.logLongError("UploadTask", fileName + " --> argument callback is null");
                return null;
            }
            if (this.fileName == null) {
                TransmitLog.debug("UploadTask", "argument fileName illegal");
                reportException(20005);
                return null;
            }
            if (this.token == null) {
                TransmitLog.debug("UploadTask", fileName + " --> argument token illegal");
                reportException(20002);
                return null;
            }
            if (this.fileSize == null) {
                TransmitLog.debug("UploadTask", fileName + " --> argument fileSize illegal");
                reportException(20004);
                return null;
            }
            if (this.file == null) {
                TransmitLog.debug("UploadTask", fileName + " --> argument file illegal");
                reportException(20006);
                return null;
            }

            if (this.uploadTime == null) {
                TransmitLog.debug("UploadTask", fileName + " --> argument uploadTime illegal");
                reportException(20010);
                return null;
            }
            if (TaskManager.getInstance().findTask(this.file.getAbsolutePath(), null) != null) {
                reportException(20007);
                return null;
            }
            return new UploadTask(UUID.randomUUID() + "", token, fileName, file, fileSize, batchNum, groupId, sdkFileId, callback, uploadTime);
        }

        public Builder setCallback(UploadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setSdkFileId(String sdkFileId) {
            this.sdkFileId = sdkFileId;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileSize(Long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Dereferences callback, so it is called only after build has checked callback for null.
         */
        public final void reportException(int code) {
            this.callback.onUploadException(code);
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setUploadTime(Long uploadTime) {
            this.uploadTime = uploadTime;
            return this;
        }
    }

}

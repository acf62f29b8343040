/*
 * Downloads an object named by a url into saveDirectory/fileName. Builder validates the inputs and
 * rejects a url that already has a task. execute checks the host, the task limit and the network,
 * then startDownload registers the task and asks HttpUtils for STS info. prepareDownload starts
 * the OcsManager transfer and keeps its observer. pause, resume and abort move the task between
 * TaskManager's active and paused sets, and failures reach the DownloadCallback as numeric codes,
 * most also reported through ReportManager.
 */
package andes.oplus.transmitFileKit.task;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.manager.OcsManager;
import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.manager.TaskManager;
import andes.oplus.transmitFileKit.util.NetworkUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;
import andes.oplus.transmitFileKit.util.http.HttpUtils;

import config.ApiConfig;

import callback.DownloadCallback;

import listener.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 下载任务
 *
 */
public class DownloadTask extends BaseTask {
    /**
     * Holds the builder's ocsUrl; the builder searches TaskManager with this value to refuse a
     * second task for the same url.
     */
    public String ocsKey;
    public DownloadCallback callback;
    public String saveDirectory;
    public String fileName;
    /**
     * Joined with File.separator, so saveDirectory "/sdcard/dl" and fileName "a.jpg" give
     * "/sdcard/dl/a.jpg" where the separator is '/'.
     */
    public String finalFilePath;
    public DownloadListener listener;
    public String token;
    /**
     * Zero until prepareDownload stores the millisecond time at which the OcsManager download was
     * started.
     */
    public long startTime;

    /**
     * The listener is built around this task so transfer events can reach it; the Builder supplies
     * a random UUID as the id.
     */
    public DownloadTask(String id, String token, String url, String saveDirectory, String fileName, DownloadCallback callback) {
        this.taskId = id;
        this.token = token;
        this.ocsKey = url;
        this.saveDirectory = saveDirectory;
        this.fileName = fileName;
        this.finalFilePath = saveDirectory + File.separator + fileName;
        this.callback = callback;
        this.listener = new DownloadListener(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only a task in either the active or the paused set can be aborted; otherwise the callback
     * gets 10010 and nothing is reported.
     */
    public void abort() {
        TaskManager taskManager = TaskManager.getInstance();
        // 暂停或者执行中的任务才可能被取消
        if (!taskManager.isTaskPaused(taskId)
                && !taskManager.isTaskActive(taskId)) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> task not exist when abort");
            callback.onDownloadException(10010);
            return;
        }
        canceled = true;
        // observer stays null until prepareDownload or setObserver assigns one, so a task aborted
        // before its transfer started has nothing to cancel in OcsManager.
        if (observer != null) {
            OcsManager.getInstance().cancel(observer);
        }
        clearTask();
        ReportManager.reportDownloadCancel(this);
    }

    public void clearTask() {
        TaskManager.getInstance().removeTask(taskId);
        TaskManager.getInstance().removePausedTask(taskId);
    }

    /**
     * Starts the transfer through OcsManager and keeps its observer for later pause, resume and
     * abort; startTime is assigned inside the same call that reports the start. An IOException
     * leaves observer unchanged and is surfaced as 10011 to both the callback and the report.
     */
    public void prepareDownload() {
        try {
            observer = OcsManager.getInstance().download(this);
            ReportManager.reportDownloadStart(this, startTime = System.currentTimeMillis());
        } catch (IOException e) {
            TransmitLog.error("DownloadTask", e);
            callback.onDownloadException(10011);
            ReportManager.reportDownloadError(this, 10011, e.toString());
        }
    }

    /**
     * Checks run in a fixed order: host set, fewer than 99 download tasks counted, then network.
     * With 99 tasks already counted, the next execute gets 10009.
     */
    public void execute() {
        if (ApiConfig.host == null) {
            TransmitLog.logLongError("DownloadTask", "sdk域名未初始化");
            callback.onDownloadException(10015);
            return;
        }

        if (TaskManager.getInstance().getDownloadTaskCount() >= 99) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> 已经达到最大任务数量");
            callback.onDownloadException(10009);
            return;
        }
        if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
            TransmitLog.warn("DownloadTask", "network not available");
            // The task is put in the active set first because pause only acts on active tasks;
            // pause then moves it to the paused set, which is where resume looks for it.
            TaskManager.getInstance().addDownloadTask(taskId, this);//网络出错以后,追加到等待队列
            pause();
            callback.onDownloadException(10008);
            return;
        }
        TransmitLog.info("DownloadTask", fileName + " realExecute running...");
        startDownload();
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFinalFilePath() {
        return finalFilePath;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getOcsKey() {
        return ocsKey;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Removing from the active set before adding to the paused set keeps the task in only one of
     * the two.
     */
    public void enqueue() {
        TaskManager.getInstance().removeTask(taskId);
        TaskManager.getInstance().addPausedTask(taskId, this);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "ocsKey='" + ocsKey + '\'' +
                ", callback=" + callback +
                ", saveDirectory='" + saveDirectory + '\'' +
                ", fileName='" + fileName + '\'' +
                ", finalFilePath='" + finalFilePath + '\'' +
                ", listener=" + listener +
                ", token='" + token + '\'' +
                ", startTime=" + startTime +
                ", taskId='" + taskId + '\'' +
                ", upload=" + upload +
                ", canceled=" + canceled +
                ", status=" + status +
                ", observer=" + observer +
                '}';
    }

    /**
     * Registers the task as active, marks it OCS_DOWNLOAD_BEGIN and notifies the callback; the
     * transfer is not started here, HttpUtils.getStsInfo receives this task together with params
     * built from its token.
     */
    public void startDownload() {
        TaskManager.getInstance().addDownloadTask(taskId, this);
        status = TaskState.OCS_DOWNLOAD_BEGIN;
        callback.onDownloadBegin();
        HttpUtils.getStsInfo(this, HttpUtils.buildStsParams(token));
    }

    /**
     * A task that is not active, including one already paused, gets 10010 and a report. If no
     * observer exists yet, the task is only moved to the paused set.
     */
    @Override
    public void pause() {
        if (!TaskManager.getInstance().isTaskActive(taskId)) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> task not exist when pause");
            callback.onDownloadException(10010);
            ReportManager.reportDownloadError(this, 10010, fileName + " --> task not exist when pause");
            return;
        }
        if (observer != null) {
            OcsManager.getInstance().pause(observer);
        }
        enqueue();
    }

    /**
     * Each failed check leaves the task in the paused set; the count check runs before
     * refreshTask, so this task is not yet counted. Example: 99 active downloads give 10009.
     */
    public void resume() {
        TaskManager taskManager = TaskManager.getInstance();
        if (taskManager.getDownloadTaskCount() >= 99) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> 已经达到最大任务数量");
            callback.onDownloadException(10009);
            ReportManager.reportDownloadError(this, 10009, fileName + " --> 已经达到最大任务数量");
            return;
        }
        if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> network is not available when resume");
            callback.onDownloadException(10008);
            ReportManager.reportDownloadError(this, 10008, fileName + " --> network is not available when resume");
            return;
        }
        if (!taskManager.isTaskPaused(taskId)) {
            TransmitLog.logLongError("DownloadTask", fileName + " --> task not exist when resume");
            callback.onDownloadException(10010);
            ReportManager.reportDownloadError(this, 10010, fileName + " --> task not exist when resume");
            return;
        }

        // Moves the task back to the active set before restarting, so a pause during the restart
        // finds it active.
        refreshTask();
        // No observer means prepareDownload never assigned one, so the whole flow restarts,
        // onDownloadBegin fires again and STS info is requested again.
        if (observer == null) {
            TransmitLog.info("DownloadTask", fileName + " --> resume and observer is null");
            startDownload();
        } else {
            TransmitLog.info("DownloadTask", fileName + " --> resume and observer exist");
            // expireTime is compared with the current milliseconds. Example: expireTime of now
            // plus 60000 resumes the old observer; a null or past value fetches STS info again
            // instead.
            if (OcsManager.getInstance().expireTime != null &&
                    (OcsManager.getInstance().expireTime > System.currentTimeMillis())) {
                TransmitLog.info("DownloadTask", fileName + "--> not expired，resume");
                OcsManager.getInstance().resume(observer, listener);
            } else {
                TransmitLog.warn("DownloadTask", "已过期，update data");
                HttpUtils.getStsInfo(this, HttpUtils.buildStsParams(token));
            }
        }
    }

    /**
     * Reverse of enqueue: removes from the paused set, then adds to the active set.
     */
    public void refreshTask() {
        TaskManager.getInstance().removePausedTask(taskId);
        TaskManager.getInstance().addDownloadTask(taskId, this);
    }

    /**
     * Fields are filled through chained setters; build decides whether a task is created.
     */
    public static class Builder {
        public String token;
        public String ocsUrl;
        public String saveDirectory;
        public String fileName;
        public DownloadCallback callback;

        /**
         * Returns null on any failure, so callers must check the result. A missing callback
         * returns null with only a log, because reportException needs the callback; then token
         * 20002, ocsUrl 20008, saveDirectory 20009, fileName 20005, and an existing task for the
         * url 20007.
         */
        public DownloadTask build() {
            TransmitLog.debug("DownloadTask", "build begin");
            if (callback == null) {
                TransmitLog.logLongError("DownloadTask", fileName + "--> downloadCallback is null");
                return null;
            }
            if (this.token == null) {
                TransmitLog.logLongError("DownloadTask", fileName + " --> token is null");
                reportException(20002);
                return null;
            }
            if (this.ocsUrl == null) {
                TransmitLog.logLongError("DownloadTask", fileName + " --> ocsUrl is null");
                reportException(20008);
                return null;
            }
            if (this.saveDirectory == null) {
                TransmitLog.logLongError("DownloadTask", fileName + " --> saveDirectory is null");
                reportException(20009);
                return null;
            }
            if (this.fileName == null) {
                TransmitLog.logLongError("DownloadTask", " --> fileName is null");
                reportException(20005);
                return null;
            }
            if (TaskManager.getInstance().findTask(null, this.ocsUrl) != null) {
                reportException(20007);
                return null;
            }
            TransmitLog.info("DownloadTask", "build finish");
            return new DownloadTask(UUID.randomUUID() + "", token, ocsUrl, saveDirectory, fileName, callback);
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setOcsUrl(String ocsUrl) {
            this.ocsUrl = ocsUrl;
            return this;
        }

        /**
         * Dereferences callback, so it is called only after build has checked callback for null.
         */
        public final void reportException(int code) {
            this.callback.onDownloadException(code);
        }

        public Builder setSaveDirectory(String saveDirectory) {
            this.saveDirectory = saveDirectory;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}

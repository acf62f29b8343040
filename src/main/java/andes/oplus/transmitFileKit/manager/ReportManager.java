/*
 * Sends analytics events for file upload, file download, sync, delete and text transfer through
 * TrackingUtil.trackEvent. Each static method builds a fresh map of string parameters, then calls
 * trackEvent with TransmitSdkConfig.appContext, the same fixed id, a category and an event name.
 * Every map carries appId and timestamp. ssoid is added only when it is non-null, and msg is added
 * only when the caller gives one. Start events take their timestamp from the caller, while finish,
 * error and cancel events stamp the current time, and finish events add the caller's elapse value.
 * The text variants reuse the file_upload category and its upload event names, with file_type
 * fixed at 1.
 */
package andes.oplus.transmitFileKit.manager;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.TrackingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @file: ReportManager
 * @description:大数据上报工具类
 */
public class ReportManager {


    /**
     * 上传开始事件上报
     */
    public static void reportUploadStart(UploadTask uploadTask, long currTime) {
        // Double-brace initialization: an anonymous HashMap subclass whose initializer block runs
        // the puts during construction and captures uploadTask. HashMap accepts null values, so a
        // null token, task id or file name is stored under its key rather than left out.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", uploadTask.getToken());
                put("task_id", uploadTask.getTaskId());
                put("file_name", uploadTask.getFileName());
                // String.valueOf turns the file type and size into text; if either getter returns
                // an object that is null, the value sent is the text "null".
                put("file_type", String.valueOf(uploadTask.getFileType()));
                put("file_size", String.valueOf(uploadTask.getFileSize()));
                // Uses the caller's currTime, so the start timestamp matches the moment the caller
                // uses to compute elapse for the finish event.
                put("timestamp", String.valueOf(currTime));
            }
        };
        // Added after construction and only when it is non-null, so a missing ssoid leaves the key
        // out instead of sending a null value.
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        // Arguments are the context, the fixed id, the category "file_upload" and the event name;
        // upload_start, upload_finish, upload_error and upload_cancel share this category.
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_start", reportParams);
    }

    /**
     * 上传完成事件上报
     */
    public static void reportUploadFinish(UploadTask uploadTask, long duration) {
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", uploadTask.getToken());
                put("task_id", uploadTask.getTaskId());
                put("file_name", uploadTask.getFileName());
                put("file_type", String.valueOf(uploadTask.getFileType()));
                put("file_size", String.valueOf(uploadTask.getFileSize()));
                // Stamped when the report is built, not when the transfer ended.
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                // elapse is the caller's duration, passed through unchanged; this method does not
                // check or convert its unit.
                put("elapse", String.valueOf(duration));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_finish", reportParams);
    }

    /**
     * 上传错误事件上报
     */
    public static void reportUploadError(UploadTask uploadTask, int errorCode, String msg) {
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", uploadTask.getToken());
                put("task_id", uploadTask.getTaskId());
                put("file_name", uploadTask.getFileName());
                put("file_type", String.valueOf(uploadTask.getFileType()));
                put("file_size", String.valueOf(uploadTask.getFileSize()));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                // errorCode is sent as its decimal text, for example -1 becomes "-1".
                put("error_code", String.valueOf(errorCode));
            }
        };
        // A null msg leaves the key out, so events with no message carry no msg field.
        if (null != msg) {
            reportParams.put("msg", msg);
        }
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_error", reportParams);
    }

    /**
     * 上传文件取消事件上报
     */
    public static void reportUploadCancel(UploadTask uploadTask) {
        // Cancel events carry the same fields as the start event, minus elapse and error_code,
        // with the current time as timestamp.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", uploadTask.getToken());
                put("task_id", uploadTask.getTaskId());
                put("file_name", uploadTask.getFileName());
                put("file_type", String.valueOf(uploadTask.getFileType()));
                put("file_size", String.valueOf(uploadTask.getFileSize()));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_cancel", reportParams);
    }

    /**
     * 下载开始事件上报
     */
    public static void reportDownloadStart(DownloadTask downloadTask, long currTime) {
        // Download events identify the file by task id, file name, ocs_key and final path, and
        // send neither the token nor the file type or size.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("task_id", downloadTask.getTaskId());
                put("file_name", downloadTask.getFileName());
                // If getOcsKey returns null, String.valueOf sends the text "null" rather than
                // leaving the key out.
                put("ocs_key", String.valueOf(downloadTask.getOcsKey()));
                put("file_path", String.valueOf(downloadTask.getFinalFilePath()));
                put("timestamp", String.valueOf(currTime));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_download", "download_start", reportParams);
    }

    /**
     * Reports that a download finished, stamped with the current time and the caller's duration as
     * elapse.
     */
    public static void reportDownloadFinish(DownloadTask downloadTask, long duration) {
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("task_id", downloadTask.getTaskId());
                put("file_name", downloadTask.getFileName());
                put("ocs_key", String.valueOf(downloadTask.getOcsKey()));
                put("file_path", String.valueOf(downloadTask.getFinalFilePath()));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("elapse", String.valueOf(duration));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_download", "download_finish", reportParams);
    }

    /**
     * 下载异常事件上报
     */
    public static void reportDownloadError(DownloadTask downloadTask, int errorCode, String msg) {
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("task_id", downloadTask.getTaskId());
                put("file_name", downloadTask.getFileName());
                put("ocs_key", String.valueOf(downloadTask.getOcsKey()));
                put("file_path", String.valueOf(downloadTask.getFinalFilePath()));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("error_code", String.valueOf(errorCode));
            }
        };
        // Here ssoid is added before msg; the order does not matter, because both go into an
        // unordered HashMap.
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        if (null != msg) {
            reportParams.put("msg", msg);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_download", "download_error", reportParams);
    }

    /**
     * 下载取消事件上报
     */
    public static void reportDownloadCancel(DownloadTask downloadTask) {
        // Reports a cancelled download, with the same fields as download_start and the current
        // time in place of the caller's.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("task_id", downloadTask.getTaskId());
                put("file_name", downloadTask.getFileName());
                put("ocs_key", String.valueOf(downloadTask.getOcsKey()));
                put("file_path", String.valueOf(downloadTask.getFinalFilePath()));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_download", "download_cancel", reportParams);
    }

    /***同步开始事件上报***/
    public static void reportSyncStart(String token, long currTime) {
        // Sync events carry no file fields, only the token and TransmitSdkConfig.packageName
        // beside the shared keys.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(currTime));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        // Uses the category "file_synchronize", separate from the upload and download categories.
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_synchronize", "synchronize_start", syncParams);
    }

    /***同步完成事件上报***/
    public static void reportSyncFinish(String token, long duration) {
        // Pairs with reportSyncStart: elapse holds the caller's duration and timestamp holds the
        // time of this report.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("elapse", String.valueOf(duration));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_synchronize", "synchronize_finish", syncParams);
    }

    /***同步错误事件上报***/
    public static void reportSyncError(String token, int errorCode, String msg) {
        // A null msg is left out, as in the other error reports.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("error_code", String.valueOf(errorCode));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        if (null != msg) {
            syncParams.put("msg", msg);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_synchronize", "synchronize_error", syncParams);
    }

    /***删除开始事件上报***/
    public static void reportDeleteStart(String token, Map<String, String> idMap, List<String> groupList, long currTime) {
        // Delete events add the ids and groups they act on, each flattened into a single string.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(currTime));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        // A null or empty map leaves id_map out. Otherwise Map.toString gives text such as {a=1,
        // b=2}, and with a HashMap the order of entries is not fixed.
        if (idMap != null && !idMap.isEmpty()) {
            syncParams.put("id_map", idMap.toString());
        }
        if (groupList != null && !groupList.isEmpty()) {
            // List.toString keeps list order, for example [g1, g2]; a null or empty list leaves
            // group_list out.
            syncParams.put("group_list", groupList.toString());
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_delete", "delete_start", syncParams);
    }

    /***删除完成事件上报***/
    public static void reportDeleteFinish(String token, Map<String, String> idMap, List<String> groupList, long duration) {
        // Repeats the start event's id_map and group_list handling, so finish and start events for
        // one delete can be matched on those fields.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("elapse", String.valueOf(duration));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        if (idMap != null && !idMap.isEmpty()) {
            syncParams.put("id_map", idMap.toString());
        }
        if (groupList != null && !groupList.isEmpty()) {
            syncParams.put("group_list", groupList.toString());
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_delete", "delete_finish", syncParams);
    }

    /***删除错误事件上报***/
    public static void reportDeleteError(String token, Map<String, String> idMap, List<String> groupList, int errorCode, String msg) {
        // Adds the same optional ids and groups as the other delete events, plus error_code and an
        // optional msg.
        Map<String, String> syncParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("packageName", TransmitSdkConfig.packageName);
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("error_code", String.valueOf(errorCode));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            syncParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        if (idMap != null && !idMap.isEmpty()) {
            syncParams.put("id_map", idMap.toString());
        }
        if (groupList != null && !groupList.isEmpty()) {
            syncParams.put("group_list", groupList.toString());
        }
        if (null != msg) {
            syncParams.put("msg", msg);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_delete", "delete_error", syncParams);
    }

    /**
     * 文字传输开始事件
     */
    public static void reportTextUploadStart(String text, long size, String token) {
        // Sends the text itself as text_content. file_type is fixed at "1", and size is taken as
        // given, not measured from text.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("text_content", text);
                put("file_type", String.valueOf(1));
                put("file_size", String.valueOf(size));
                // Unlike reportUploadStart, this takes no start time and stamps the current time
                // instead.
                put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        // Uses the same category and event name as a file upload start, so text and file starts
        // differ only in their parameters.
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_start", reportParams);
    }


    /**
     * 文字传输上传完成事件
     */
    public static void reportTextUploadFinish(String text, long size, String token, long duration) {
        // Adds elapse from the caller's duration to the text start fields.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("text_content", text);
                put("file_type", String.valueOf(1));
                put("file_size", String.valueOf(size));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("elapse", String.valueOf(duration));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_finish", reportParams);
    }

    /**
     * 文字传输上传失败事件
     */
    public static void reportTextUploadError(String text, long size, String token, int errorCode, String msg) {
        // Reported under upload_error like file upload failures, with error_code always present
        // and msg only when it is non-null.
        Map<String, String> reportParams = new HashMap<String, String>() {
            {
                put("appId", TransmitSdkConfig.appId);
                put("token", token);
                put("text_content", text);
                put("file_type", String.valueOf(1));
                put("file_size", String.valueOf(size));
                put("timestamp", String.valueOf(System.currentTimeMillis()));
                put("error_code", String.valueOf(errorCode));
            }
        };
        if (null != TransmitSdkConfig.ssoId) {
            reportParams.put("ssoid", TransmitSdkConfig.ssoId);
        }
        if (null != msg) {
            reportParams.put("msg", msg);
        }
        // The text content goes out again in this event, together with the error code.
        TrackingUtil.trackEvent(TransmitSdkConfig.appContext, "127300", "file_upload", "upload_error", reportParams);
    }
}

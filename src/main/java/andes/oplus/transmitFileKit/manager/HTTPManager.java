/*
 * Builds, signs and dispatches the SDK's server requests, handing transport to HttpUtils and
 * outcomes to the caller's callback. Each public method except updateFileStatus validates in the
 * same order: a null callback returns with only a log, a null config.ApiConfig.host fails with
 * 10015, a null token fails with 20002, then method-specific checks run. createGroup, finishGroup
 * and getFileList put every field in params and sign with a null body. The other methods start
 * from HttpParamUtil.buildParams and sign the JSON body string along with params.
 */
package andes.oplus.transmitFileKit.manager;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.pojo.LinkInfo;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.HttpParamUtil;
import andes.oplus.transmitFileKit.util.SignUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;
import andes.oplus.transmitFileKit.util.http.HttpUtils;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;

import callback.AutoSyncCallback;
import callback.CreateGroupCallback;
import callback.DeleteCallback;
import callback.FileListCallback;
import callback.FinishGroupCallback;
import callback.SpaceCallback;
import callback.UploadResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPManager {
    private static final String TAG = "HTTPManager";

    public static void createGroup(String token, String batchNum, CreateGroupCallback callback, Long uploadTime) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "createGroup callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "createGroup token is null");
            callback.onFailure(20002);
            return;
        }

        if (uploadTime == null) {
            TransmitLog.logLongError(TAG, "uploadTime is null");
            callback.onFailure(20010);
            return;
        }

        // ts and once give each request a fresh timestamp and random value, and both become part
        // of the signed parameters.
        String ts = String.valueOf(System.currentTimeMillis());
        String once = HttpParamUtil.randomCode();

        // batchNum is not validated, so a null batchNum goes in as a null map value. uploadTime is
        // stored as a Long, while deviceType is converted to a String.
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("appId", TransmitSdkConfig.appId);
            put("ts", ts);
            put("once", once);
            put("token", token);
            put("batchNum", batchNum);
            put("packageName", TransmitSdkConfig.packageName);
            put("deviceType", String.valueOf(TransmitSdkConfig.deviceType));
            put("uploadTime", uploadTime);
        }};

        // The brand entry is added before signing, so it is covered by the signature; the other
        // methods follow the same order.
        if (TransmitSdkConfig.isOnePlus) {
            params.put("brand", "ONEPLUS");
        }

        // The signature is computed before "signs" is inserted, so it never covers itself; the
        // null third argument means no JSON body takes part.
        String signs = SignUtil.buildSign("/cloudTurn/api/v1/createGroup", params, null);
        params.put("signs", signs);

        HttpUtils.createGroup(params, callback);
    }

    public static void deleteFile(String token, Map<String, String> deleteInfo, List<String> batchNums, DeleteCallback callback) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "deleteFile callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "deleteFile token is null");
            callback.onFailure(20002);
            return;
        }

        // An empty map is rejected with 20003 just like a null map.
        if (deleteInfo == null || deleteInfo.isEmpty()) {
            TransmitLog.logLongError(TAG, "deleteFile deleteMap is null");
            callback.onFailure(20003);
            return;
        }

        // Only the common params from buildParams go in the query map here; token, packageName and
        // the delete data travel in the JSON body map.
        Map<String, Object> params = HttpParamUtil.buildParams();
        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            put("idMap", deleteInfo);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        // batchNums is optional and is put in the body only when it is non-null and non-empty.
        if (batchNums != null && !batchNums.isEmpty()) {
            rawPostJsonBodyMap.put("batchNums", batchNums);
        }

        // PrettyFormat with WriteMapNullValue writes null entries as explicit nulls. replaceAll
        // then removes every whitespace character, including any inside string values, and the
        // resulting compact text is the body that gets signed.
        String body = com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap,
                        new SerializerFeature[] {
                                    SerializerFeature.PrettyFormat,
                                    SerializerFeature.WriteMapNullValue
                        })
                .replaceAll("\\s", "");
        // Each occurrence of the token in the logged body is masked with ***.
        TransmitLog.debug(TAG, "body = " + body.replace(token, "***"));

        String sign = SignUtil.buildSign("/cloudTurn/api/v1/fileDelete", params, body);
        params.put("signs", sign);

        // The delete start is reported before the request is handed to HttpUtils, and deleteInfo
        // and batchNums are passed to both.
        ReportManager.reportDeleteStart(token, deleteInfo, batchNums, System.currentTimeMillis());
        HttpUtils.doDelete(deleteInfo, batchNums, params, rawPostJsonBodyMap, callback);
    }

    public static void finishGroup(String token, String batchNum, FinishGroupCallback callback) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "finishGroup callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "finishGroup token is null");
            callback.onFailure(20002);
            return;
        }

        String ts = String.valueOf(System.currentTimeMillis());
        String once = HttpParamUtil.randomCode();

        Map<String, Object> params = new HashMap<String, Object>() {{
            put("appId", TransmitSdkConfig.appId);
            put("ts", ts);
            put("once", once);
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            put("deviceType", String.valueOf(TransmitSdkConfig.deviceType));
            put("batchNum", batchNum);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            params.put("brand", "ONEPLUS");
        }

        String signs = SignUtil.buildSign("/cloudTurn/api/v1/finishGroup", params, null);
        params.put("signs", signs);

        HttpUtils.finishGroup(params, callback);
    }

    public static void getFileList(String token, Integer pageNum, Integer pageSize, FileListCallback callback) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "getFileList callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "getFileList token is null");
            callback.onFailure(20002);
            return;
        }

        String ts = String.valueOf(System.currentTimeMillis());
        String once = HttpParamUtil.randomCode();

        Map<String, Object> params = new HashMap<String, Object>() {{
            put("appId", TransmitSdkConfig.appId);
            put("ts", ts);
            put("once", once);
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            // deviceType is put as an int here, whereas createGroup and finishGroup put it as a
            // String.
            put("deviceType", TransmitSdkConfig.deviceType);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            params.put("brand", "ONEPLUS");
        }

        // pageNum and pageSize are sent only when given; a null value leaves them out of both the
        // request and the signature.
        if (pageNum != null) {
            params.put("pageNum", pageNum);
        }

        if (pageSize != null) {
            params.put("pageSize", pageSize);
        }

        String signs = SignUtil.buildSign("/cloudTurn/api/v1/fileList", params, null);
        params.put("signs", signs);

        HttpUtils.getFileList(params, callback);
        // Long.parseLong(ts) reuses the exact timestamp sent in the request, so the sync report
        // and the request share one time. The report is made after the request is dispatched.
        ReportManager.reportSyncStart(token, Long.parseLong(ts));
    }

    public static void querySpace(String token, SpaceCallback callback) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "querySpace callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "querySpace token is null");
            callback.onFailure(20002);
            return;
        }

        Map<String, Object> params = HttpParamUtil.buildParams();
        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        // Plain toJSONString with no features omits null map values, so a null packageName drops
        // out of the signed body.
        String body = com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap);
        String sign = SignUtil.buildSign("/cloudTurn/api/v1/spaceInfo", params, body);
        params.put("signs", sign);

        HttpUtils.querySpace(params, rawPostJsonBodyMap, callback);
    }

    public static void setAutoSync(String token, AutoSyncCallback autoSyncCallback) {
        if (autoSyncCallback == null) {
            TransmitLog.logLongError(TAG, "setAutoSync callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            autoSyncCallback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "setAutoSync token is null");
            autoSyncCallback.onFailure(20002);
            return;
        }

        Map<String, Object> params = HttpParamUtil.buildParams();
        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        // setAutoSync builds the same body as querySpace, but signs it against the setAutoSync
        // path.
        String body = com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap);
        String sign = SignUtil.buildSign("/cloudTurn/api/v1/setAutoSync", params, body);
        params.put("signs", sign);

        HttpUtils.setAutoSync(params, rawPostJsonBodyMap, autoSyncCallback);
    }

    public static void uploadLink(String token, LinkInfo linkInfo, UploadResultCallback callback,
                            String sdkGroupId, String sdkFileId, String batchNum, Long uploadTime) {
        if (callback == null) {
            TransmitLog.logLongError(TAG, "uploadLink callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "uploadLink token is null");
            callback.onFailure(20002);
            return;
        }

        if (linkInfo == null) {
            TransmitLog.logLongError(TAG, "uploadLink linkInfo is null");
            callback.onFailure(20001);
            return;
        }

        if (uploadTime == null) {
            TransmitLog.logLongError(TAG, "uploadTime is null");
            callback.onFailure(20010);
            return;
        }

        Map<String, Object> params = HttpParamUtil.buildParams();
        // LinkInfo is serialized with Gson into a JSON string that becomes the fileContent value,
        // so the link travels as JSON text inside the body.
        String fileContent = new Gson().toJson(linkInfo);

        if (fileContent == null) {
            TransmitLog.logLongError(TAG, "fileContent is null");
            callback.onFailure(20011);
            return;
        }

        // fileSize counts UTF-8 bytes, not characters; for example, content holding the single
        // character "é" has a fileSize of 2.
        long fileSize = fileContent.getBytes(StandardCharsets.UTF_8).length;
        TransmitLog.debug(TAG, fileContent);

        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            // uploadLink sends fileType 6 where uploadText sends 1; both send fileStatus 1.
            put("fileType", 6);
            put("fileContent", fileContent);
            put("fileSize", fileSize);
            put("fileStatus", 1);
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            put("sdkGroupId", sdkGroupId);
            put("uploadTime", uploadTime);
        }};

        // sdkFileId, which is the agent's transferId, is optional and is left out when null.
        if (sdkFileId != null) {
            rawPostJsonBodyMap.put("sdkFileId", sdkFileId);
        }

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        // The "".equals check is null-safe, so batchNum is added only when it is neither null nor
        // empty.
        if (!"".equals(batchNum) && batchNum != null) {
            rawPostJsonBodyMap.put("batchNum", batchNum);
        }

        // The body map is serialized inline only to build the signature; HttpUtils receives the
        // map itself, not this string.
        String sign = SignUtil.buildSign("/cloudTurn/api/v1/fileUpload", params,
                com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap));
        params.put("signs", sign);

        // Links go through HttpUtils.uploadText to the same fileUpload path as text. The upload
        // start is reported afterwards, with linkInfo.toString() in the name position.
        HttpUtils.uploadText(params, rawPostJsonBodyMap, callback);
        ReportManager.reportTextUploadStart(linkInfo.toString(), fileSize, token);
    }

    public static void uploadText(String token, String textFileName, String textContent, UploadResultCallback callback,
                            String sdkGroupId, String sdkFileId, String batchNum, Long uploadTime) {

        if (callback == null) {
            TransmitLog.logLongError(TAG, "uploadText callback is null");
            return;
        }

        if (config.ApiConfig.host == null) {
            TransmitLog.logLongError(TAG, "sdk域名未初始化");

            callback.onFailure(10015);
            return;
        }

        if (token == null) {
            TransmitLog.logLongError(TAG, "uploadText token is null");
            callback.onFailure(20002);
            return;
        }

        if (uploadTime == null) {
            TransmitLog.logLongError(TAG, "uploadTime is null");
            callback.onFailure(20010);
            return;
        }

        // Beyond token and uploadTime, only textContent is required. textFileName and sdkGroupId
        // may be null; they go in the map as nulls and drop out of the default-serialized signed
        // string.
        if (textContent == null) {
            TransmitLog.logLongError(TAG, "textContent is null");
            callback.onFailure(20011);
            return;
        }

        Map<String, Object> params = HttpParamUtil.buildParams();
        long fileSize = textContent.getBytes(StandardCharsets.UTF_8).length;

        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            put("fileType", 1);
            put("fileContent", textContent);
            put("fileSize", fileSize);
            put("textFileName", textFileName);
            put("fileStatus", 1);
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            put("sdkGroupId", sdkGroupId);
            put("uploadTime", uploadTime);
        }};

        if (sdkFileId != null) {
            rawPostJsonBodyMap.put("sdkFileId", sdkFileId);
        }

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        if (!"".equals(batchNum) && batchNum != null) {
            rawPostJsonBodyMap.put("batchNum", batchNum);
        }

        String sign = SignUtil.buildSign("/cloudTurn/api/v1/fileUpload", params,
                com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap));
        params.put("signs", sign);

        HttpUtils.uploadText(params, rawPostJsonBodyMap, callback);
        // The report uses textFileName and the same UTF-8 byte count that was sent as fileSize.
        ReportManager.reportTextUploadStart(textFileName, fileSize, token);
    }

    /**
     * Sends an upload task's file id, status, token and optional thumb to fileStatusUpdate. Unlike
     * the other public methods, it runs no null or host checks, and the result goes to the task's
     * own callback.
     */
    public static void updateFileStatus(UploadTask uploadTask) {
        Map<String, Object> params = HttpParamUtil.buildParams();

        Map<String, Object> rawPostJsonBodyMap = new HashMap<String, Object>() {{
            put("id", uploadTask.getFileId());
            put("fileStatus", uploadTask.getFileStatus());
            put("token", uploadTask.getToken());
            put("packageName", TransmitSdkConfig.packageName);
        }};

        if (TransmitSdkConfig.isOnePlus) {
            rawPostJsonBodyMap.put("brand", "ONEPLUS");
        }

        // thumb is sent only when it is non-null and non-empty.
        if (uploadTask.getThumb() != null && !"".equals(uploadTask.getThumb())) {
            rawPostJsonBodyMap.put("thumb", uploadTask.getThumb());
        }

        String sign = SignUtil.buildSign("/cloudTurn/api/v1/fileStatusUpdate", params,
                com.alibaba.fastjson.JSON.toJSONString(rawPostJsonBodyMap));
        params.put("signs", sign);

        HttpUtils.uploadFileFinish(uploadTask, params, rawPostJsonBodyMap, uploadTask.getCallback());
    }
}

/*
 * Sends the SDK's cloud-transfer requests through one Retrofit service built once at class load,
 * and turns each asynchronous reply into SDK callbacks and, for most methods, ReportManager
 * reports. Some methods hand their parameter map straight to the service; the others build a full
 * URL from baseUrl, a path and a query string, plus a JSON body. A body code other than 200 is
 * translated by handleServerError or handleTaskServerError. Uploads run as a chain: uploadFile
 * gets a file id and calls getStsInfo with buildStsParams, which refreshes OcsManager's shared
 * credentials and passes the task on to TaskManager's main handler or to the download task;
 * uploadFileFinish closes and removes the task.
 */
package andes.oplus.transmitFileKit.util.http;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.manager.OcsManager;
import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.manager.TaskManager;
import andes.oplus.transmitFileKit.pojo.FileInfo;
import andes.oplus.transmitFileKit.task.BaseTask;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.TaskState;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.HttpParamUtil;
import andes.oplus.transmitFileKit.util.NetworkUtil;
import andes.oplus.transmitFileKit.util.SignUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;
import andes.oplus.transmitFileKit.util.http.data.DeleteData;
import andes.oplus.transmitFileKit.util.http.data.FileData;
import andes.oplus.transmitFileKit.util.http.data.FileListData;
import andes.oplus.transmitFileKit.util.http.data.SpaceData;
import andes.oplus.transmitFileKit.util.http.data.StsData;
import andes.oplus.transmitFileKit.util.http.response.ApiResponse;

import app.cloud.CloudTurnApi;

import config.ApiConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import callback.DeleteCallback;
import callback.FileListCallback;
import callback.AutoSyncCallback;
import callback.CreateGroupCallback;
import callback.FinishGroupCallback;
import callback.SpaceCallback;
import callback.UploadCallback;
import callback.UploadResultCallback;

import network.ApiCallback;

import base.ErrorCallback;

import converter.ConverterFactories;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpUtils {
    /**
     * Read once by the static block below as the Retrofit base URL, and read again on each call by
     * the methods that build full URLs by concatenation. Reassigning it after class loading
     * therefore changes only those concatenated URLs; calls made with a parameter map still go to
     * the host read at initialization.
     */
    public static String baseUrl = ApiConfig.host;
    /**
     * Shared by every request method; it is created in the static block, so it exists before any
     * method of the class can run.
     */
    public static final CloudTurnApi apiService;

    static {
        // Connect, read and write each time out after 30 seconds, and these limits apply to every
        // call made through apiService.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
        // Builds the CloudTurnApi implementation once; the base URL, client and converter fixed
        // here apply to all later calls.
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ConverterFactories.create())
                .build()
                .create(CloudTurnApi.class);
    }

    /**
     * Passes queryParams straight to the service and reports the outcome through the callback. A
     * thrown failure gives 10004 when NetworkUtil finds a connection and 10008 when it finds none;
     * a reply whose body code is not 200 is mapped by handleServerError; otherwise onSuccessful
     * fires with nothing from the reply's data. The onRequestError and onServerError hooks give
     * 10004 and 10005. Nothing is sent to ReportManager.
     */
    public static void createGroup(Map<String, Object> queryParams, CreateGroupCallback callback) {
        TransmitLog.info("HttpUtils", "execute createGroup...");
        Call<ApiResponse<String>> call = apiService.createGroup(queryParams);
        // Call.request() builds the HTTP request without sending it, so it can be logged before
        // enqueue.
        TransmitLog.debug("HttpUtils", call.request().toString());
        // enqueue returns at once and the request runs asynchronously; every outcome reaches the
        // caller only through the hooks below, so createGroup itself returns before any callback
        // fires.
        call.enqueue(new ApiCallback<ApiResponse<String>>() {
            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                // Connectivity is checked only after the failure, at the moment the hook runs, to
                // choose between the two codes.
                if (NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10004);
                } else {
                    callback.onFailure(10008);
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.debug("HttpUtils", "createGroup response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "createGroup response = " + response);
                // The status that counts here is the code field inside the decoded envelope, not
                // the HTTP status of the reply.
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                } else {
                    callback.onSuccessful();
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
            }

            @Override
            public void onServerError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
            }
        });
    }

    /**
     * Same request and error pattern as createGroup, with a Boolean payload forwarded on success;
     * for example a thrown failure while connected gives 10004 and a body code of 602 gives 10014
     * through handleServerError.
     */
    public static void finishGroup(Map<String, Object> queryParams, FinishGroupCallback callback) {
        TransmitLog.info("HttpUtils", "execute finishGroup...");
        Call<ApiResponse<Boolean>> call = apiService.finishGroup(queryParams);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onFailure(Call<ApiResponse<Boolean>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                if (NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10004);
                } else {
                    callback.onFailure(10008);
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<Boolean>> call, Response<ApiResponse<Boolean>> response) {
                TransmitLog.debug("HttpUtils", "finishGroup response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "finishGroup response = " + response);
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                } else {
                    // The server's Boolean is passed on as the callback's deleteGroup flag; a
                    // missing value counts as false.
                    boolean deleteGroup = Boolean.TRUE.equals(response.body().getData());
                    callback.onSuccessful(deleteGroup);
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<Boolean>> call, Response<ApiResponse<Boolean>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
            }

            @Override
            public void onServerError(Call<ApiResponse<Boolean>> call, Response<ApiResponse<Boolean>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
            }
        });
    }

    /**
     * Deletes files with a composed URL and a JSON body, and reports every outcome to
     * ReportManager. fileInfo and fileIds are used only in those reports; the token for them is
     * read from requestBody, and the elapsed time on success is measured from the ts entry of
     * queryParams.
     */
    public static void doDelete(Map<String, String> fileInfo, List<String> fileIds, Map<String, Object> queryParams, Map<String, Object> requestBody, DeleteCallback callback) {
        TransmitLog.info("HttpUtils", "execute doDelete...");
        TransmitLog.debug("HttpUtils", requestBody.toString());
        // The query string from HttpParamUtil is appended after a literal '?', so queryParams must
        // already hold every parameter the endpoint expects, including any signature.
        String url = baseUrl + "/cloudTurn/api/v1/fileDelete?" + HttpParamUtil.toQueryString(queryParams);
        // WriteMapNullValue keeps keys whose value is null, writing them as JSON null instead of
        // dropping them; PrettyFormat adds line breaks and indentation that the next line removes
        // again.
        String json = JSON.toJSONString(requestBody, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue);
        // The regex strips every whitespace character, not only the PrettyFormat layout, so a
        // string value "a b" in requestBody is sent as "ab".
        RequestBody body = RequestBody.create(json.replaceAll("\\s", ""), MediaType.get("application/json"));
        // deleteFile is given only the full url and the body; queryParams do not reach the service
        // separately.
        Call<ApiResponse<DeleteData>> call = apiService.deleteFile(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<DeleteData>>() {
            @Override
            public void onFailure(Call<ApiResponse<DeleteData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                // Unlike createGroup, a thrown failure while connected gives 10003 here; the
                // callback and the report carry the same code, and the report adds the exception
                // text.
                if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10008);
                    ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, 10008, t.toString());
                } else {
                    callback.onFailure(10003);
                    ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, 10003, t.toString());
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<DeleteData>> call, Response<ApiResponse<DeleteData>> response) {
                TransmitLog.debug("HttpUtils", "doDelete response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "doDelete response = " + response);
                if (response.body() != null) {
                    // A non-200 body code goes to the callback in mapped form through
                    // handleServerError, but the report below carries the raw server code with the
                    // response headers.
                    if (response.body().getCode() != 200) {
                        handleServerError(response.body().getCode(), callback);
                        ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, response.body().getCode(), response.headers().toString());
                    } else {
                        // A 200 envelope with no data is treated as failure 10006 rather than as
                        // an empty result.
                        if (response.body().getData() == null) {
                            callback.onFailure(10006);
                            ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, 10006, response.headers().toString());
                        } else {
                            List<String> successList = response.body().getData().getSuccessList();
                            List<String> failedList = response.body().getData().getFailedList();
                            TransmitLog.debug("HttpUtils", "successList = " + successList);
                            TransmitLog.debug("HttpUtils", "failedList = " + failedList);
                            // Both lists are forwarded as the server returned them, without
                            // checking them against fileIds.
                            callback.onSuccessful(successList, failedList);
                            // Elapsed time is now minus ts, so ts must be a decimal String of
                            // epoch milliseconds: with ts "1000" and a clock of 1500 the report
                            // gets 500.
                            ReportManager.reportDeleteFinish((String) requestBody.get("token"), fileInfo, fileIds, (System.currentTimeMillis() - Long.parseLong((String) queryParams.get("ts"))));
                        }
                    }
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<DeleteData>> call, Response<ApiResponse<DeleteData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
                // The report text joins the headers and the response summary with a newline, while
                // the thrown-failure and body-code paths report other text.
                ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, 10004, response.headers() + "\n" + response);
            }

            @Override
            public void onServerError(Call<ApiResponse<DeleteData>> call, Response<ApiResponse<DeleteData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
                ReportManager.reportDeleteError((String) requestBody.get("token"), fileInfo, fileIds, 10005, response.headers() + "\n" + response);
            }
        });
    }

    /**
     * Fetches temporary storage credentials for a task and moves the task to its next step. The
     * same handler serves uploads and downloads: task.getUpload() decides whether the task is cast
     * to UploadTask or DownloadTask, so the task's real class must match that flag or the cast
     * throws. Every failure path calls clearTask before notifying the task's own callback and
     * reporting.
     */
    public static void getStsInfo(BaseTask task, Map<String, Object> queryParams) {
        TransmitLog.info("HttpUtils", "execute getStsInfo...");
        Call<ApiResponse<StsData>> call = apiService.getStsInfo(queryParams);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<StsData>>() {
            @Override
            public void onFailure(Call<ApiResponse<StsData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                task.clearTask();
                if (task.getUpload()) {
                    if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                        ((UploadTask) task).getCallback().onUploadException(10008);
                        ReportManager.reportUploadError((UploadTask) task, 10008, t.toString());
                    } else {
                        ((UploadTask) task).getCallback().onUploadException(10003);
                        ReportManager.reportUploadError((UploadTask) task, 10003, t.toString());
                    }
                } else {
                    if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                        ((DownloadTask) task).getCallback().onDownloadException(10008);
                        ReportManager.reportDownloadError((DownloadTask) task, 10008, t.toString());
                    } else {
                        ((DownloadTask) task).getCallback().onDownloadException(10003);
                        ReportManager.reportDownloadError((DownloadTask) task, 10003, t.toString());
                    }
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<StsData>> call, Response<ApiResponse<StsData>> response) {
                TransmitLog.debug("HttpUtils", "getStsInfo response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "getStsInfo response = " + response);
                // The task is cleared before handleTaskServerError, which reports the raw code and
                // hands the task's callback the mapped one.
                if (response.body().getCode() != 200) {
                    task.clearTask();
                    handleTaskServerError(response.body().getCode(), task, response.headers().toString());
                } else {
                    // With a 200 code but no data the task fails with 10006 and returns, so the
                    // shared credentials are not touched.
                    if (response.body().getData() == null) {
                        task.clearTask();
                        if (task.getUpload()) {
                            ((UploadTask) task).getCallback().onUploadException(10006);
                            ReportManager.reportUploadError((UploadTask) task, 10006, response.headers().toString());
                        } else {
                            ((DownloadTask) task).getCallback().onDownloadException(10006);
                            ReportManager.reportDownloadError((DownloadTask) task, 10006, response.headers().toString());
                        }
                        return;
                    }
                    // Refresh the cached credentials only when missing or expired; one answer at a
                    // time, so that a second one does not go on before the client is built.
                    synchronized (OcsManager.getInstance()) {
                        // expireTime is compared with System.currentTimeMillis(), so it is read as
                        // epoch milliseconds. With expireTime 5000 and a clock of 6000 the fields
                        // are replaced and the client rebuilt; with a clock of 4000 the cached
                        // values stay and this reply's credentials are discarded, though the task
                        // still moves on below.
                        if (OcsManager.getInstance().expireTime == null || OcsManager.getInstance().expireTime < System.currentTimeMillis()) {
                            OcsManager.getInstance().accessKey = response.body().getData().getAk();
                            OcsManager.getInstance().secretKey = response.body().getData().getSk();
                            OcsManager.getInstance().sessionToken = response.body().getData().getToken();
                            OcsManager.getInstance().expireTime = response.body().getData().getExpiration();
                            OcsManager.getInstance().region = response.body().getData().getRegion();
                            OcsManager.getInstance().endpoint = response.body().getData().getEndpoint();
                            OcsManager.getInstance().bucketName = response.body().getData().getBucket();
                            TransmitLog.debug("HttpUtils", "sts info expiration = " + response.body().getData().getExpiration());
                            // initClient runs last inside the lock, after all seven fields are
                            // set, so the client is built from one consistent set of values.
                            OcsManager.getInstance().initClient();
                        }
                    }
                    // The task's current state picks the next step; a state outside the three
                    // groups below leaves the task untouched and nothing further happens.
                    TaskState state = task.getStatus();
                    if ((state == TaskState.UPLOAD_BEGIN || state == TaskState.OCS_UPLOAD_BEGIN || state == TaskState.GET_STS_INFO)
                            || (state == TaskState.OCS_UPLOADING)) {
                        // Any of the four upload states is collapsed to GET_STS_INFO before
                        // posting, so the handler receiving message 1000 sees the same state
                        // whichever it started from.
                        task.setStatus(TaskState.GET_STS_INFO);
                        // obtainMessage with the task as obj and sendToTarget queue the next step
                        // on the handler's thread instead of running it on the network callback
                        // thread.
                        TaskManager.getInstance().mainHandler.obtainMessage(1000, task).sendToTarget();
                    } else if (state == TaskState.OCS_UPLOAD_FINISH
                            || (state == TaskState.OCS_THUMB_DOWNLOADING)) {
                        // For these two states the task is posted as message 2000 with its state
                        // left as it was; the download states further down instead call
                        // prepareDownload directly on the callback thread, with no handler
                        // message.
                        TaskManager.getInstance().mainHandler.obtainMessage(2000, task).sendToTarget();
                    } else if (state == TaskState.OCS_DOWNLOAD_BEGIN
                            || (state == TaskState.OCS_DOWNLOADING)) {
                        ((DownloadTask) task).prepareDownload();
                    }
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<StsData>> call, Response<ApiResponse<StsData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                // Here the hook-level errors give 10004 and report only the response summary,
                // without its headers.
                if (task.getUpload()) {
                    task.clearTask();
                    ((UploadTask) task).getCallback().onUploadException(10004);
                    ReportManager.reportUploadError((UploadTask) task, 10004, response.toString());
                } else {
                    task.clearTask();
                    ((DownloadTask) task).getCallback().onDownloadException(10004);
                    ReportManager.reportDownloadError((DownloadTask) task, 10004, response.toString());
                }
            }

            @Override
            public void onServerError(Call<ApiResponse<StsData>> call, Response<ApiResponse<StsData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                if (task.getUpload()) {
                    task.clearTask();
                    ((UploadTask) task).getCallback().onUploadException(10005);
                    ReportManager.reportUploadError((UploadTask) task, 10005, response.toString());
                } else {
                    task.clearTask();
                    ((DownloadTask) task).getCallback().onDownloadException(10005);
                    ReportManager.reportDownloadError((DownloadTask) task, 10005, response.toString());
                }
            }
        });
    }

    /**
     * Fetches one page of the file list by passing queryParams to the service, forwarding the page
     * fields and entries on success and reporting each outcome as a sync event. The token and ts
     * used in the reports are read from queryParams, so both must be Strings there, ts holding
     * epoch milliseconds for the elapsed time.
     */
    public static void getFileList(Map<String, Object> queryParams, FileListCallback callback) {
        TransmitLog.info("HttpUtils", "execute getFileList...");
        Call<ApiResponse<FileListData>> call = apiService.getFileList(queryParams);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<FileListData>>() {
            @Override
            public void onFailure(Call<ApiResponse<FileListData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                // A thrown failure gives 10003 while connected and 10008 when not, matching
                // doDelete rather than createGroup.
                if (NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10003);
                    ReportManager.reportSyncError((String) queryParams.get("token"), 10003, t.toString());
                } else {
                    callback.onFailure(10008);
                    ReportManager.reportSyncError((String) queryParams.get("token"), 10008, t.toString());
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<FileListData>> call, Response<ApiResponse<FileListData>> response) {
                TransmitLog.debug("HttpUtils", "getFileList response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "getFileList response = " + response);
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                    // The callback gets the mapped code from handleServerError while the report
                    // keeps the raw server code.
                    ReportManager.reportSyncError((String) queryParams.get("token"), response.body().getCode(), response.headers().toString());
                } else {
                    if (response.body().getData() == null) {
                        TransmitLog.debug("HttpUtils", response.body().toString());
                        callback.onFailure(10006);
                        ReportManager.reportSyncError((String) queryParams.get("token"), 10006, response.headers().toString());
                        return;
                    }
                    // Every page field is copied out of the data as is; no check ties pageNum,
                    // pageSize, total and pages together before they reach the callback.
                    long leftSpace = response.body().getData().getLeftSpace();
                    int pageNum = response.body().getData().getPageNum();
                    int pageSize = response.body().getData().getPageSize();
                    int total = response.body().getData().getTotal();
                    int pages = response.body().getData().getPages();
                    List<FileInfo> fileList = response.body().getData().getList();
                    // Each entry is logged at debug level before the callback, so a long page
                    // writes one log line per file.
                    for (FileInfo fileInfo : fileList) {
                        TransmitLog.debug("HttpUtils", "fileInfo = " + fileInfo);
                    }
                    callback.onSuccessful(leftSpace, pageNum, pageSize, total, pages, fileList);
                    // Reported after the callback fires, with elapsed time now minus ts; a ts of
                    // "2000" read at a clock of 2750 reports 750.
                    ReportManager.reportSyncFinish((String) queryParams.get("token"), (System.currentTimeMillis() - Long.parseLong((String) queryParams.get("ts"))));
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<FileListData>> call, Response<ApiResponse<FileListData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
                ReportManager.reportSyncError((String) queryParams.get("token"), 10004, response.headers() + "\n" + response);
            }

            @Override
            public void onServerError(Call<ApiResponse<FileListData>> call, Response<ApiResponse<FileListData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
                ReportManager.reportSyncError((String) queryParams.get("token"), 10005, response.headers() + "\n" + response);
            }
        });
    }

    /**
     * Asks for the remaining space with a composed URL and a plain JSON body, with no whitespace
     * stripping as in doDelete, and passes only leftSpace on success. Failure codes follow
     * createGroup: 10004 or 10008 for thrown failures, 10004 and 10005 for the two error hooks,
     * 10006 for a 200 reply with no data. Nothing is reported.
     */
    public static void querySpace(Map<String, Object> queryParams, Map<String, Object> requestBody, SpaceCallback callback) {
        TransmitLog.info("HttpUtils", "execute querySpace...");
        String url = baseUrl + "/cloudTurn/api/v1/spaceInfo?" + HttpParamUtil.toQueryString(queryParams);
        // Default fastjson settings leave out map keys whose value is null, so such entries of
        // requestBody are not sent.
        String json = JSON.toJSONString(requestBody);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        Call<ApiResponse<SpaceData>> call = apiService.getSpace(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<SpaceData>>() {
            @Override
            public void onFailure(Call<ApiResponse<SpaceData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                if (NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10004);
                } else {
                    callback.onFailure(10008);
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<SpaceData>> call, Response<ApiResponse<SpaceData>> response) {
                TransmitLog.debug("HttpUtils", "querySpace response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "querySpace response = " + response);
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                } else {
                    if (response.body().getData() == null) {
                        callback.onFailure(10006);
                        return;
                    }
                    long leftSpace = response.body().getData().getLeftSpace();
                    callback.onSuccessful(leftSpace);
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<SpaceData>> call, Response<ApiResponse<SpaceData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
            }

            @Override
            public void onServerError(Call<ApiResponse<SpaceData>> call, Response<ApiResponse<SpaceData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
            }
        });
    }

    /**
     * Sends the auto-sync setting with a composed URL and JSON body and tells the callback only
     * success or a code; the data field of the reply is never read.
     */
    public static void setAutoSync(Map<String, Object> queryParams, Map<String, Object> requestBody, AutoSyncCallback callback) {
        TransmitLog.info("HttpUtils", "execute setAutoSync...");
        String url = baseUrl + "/cloudTurn/api/v1/setAutoSync?" + HttpParamUtil.toQueryString(queryParams);
        String json = JSON.toJSONString(requestBody);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        // The service method used is getShareUrl; the setAutoSync path travels in the composed
        // url, which with the body is all it is given.
        Call<ApiResponse<String>> call = apiService.getShareUrl(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<String>>() {
            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                if (NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10004);
                } else {
                    callback.onFailure(10008);
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.debug("HttpUtils", "setAutoSync response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "setAutoSync response = " + response);
                // Non-200 codes are mapped by handleServerError; a 200 reply calls onSuccessful
                // without checking for data.
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                } else {
                    callback.onSuccessful();
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
            }

            @Override
            public void onServerError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
            }
        });
    }

    /**
     * Starts an upload by asking the server for a file id, then chains into getStsInfo for storage
     * credentials. A canceled or paused task returns here without any callback; otherwise the task
     * moves to UPLOAD_BEGIN and onUploadBegin fires before the request is sent. Replies for a task
     * TaskManager no longer treats as active are dropped.
     */
    public static void uploadFile(UploadTask task, Map<String, Object> queryParams, Map<String, Object> requestBody, UploadCallback callback) {
        TransmitLog.info("HttpUtils", "execute uploadFile...");
        if (task.getCanceled() || TaskManager.getInstance().isTaskPaused(task.getTaskId())) {
            return;
        }
        // State and onUploadBegin are set before enqueue, so the listener hears about the start
        // even if the request later fails.
        task.setStatus(TaskState.UPLOAD_BEGIN);
        callback.onUploadBegin();
        String url = baseUrl + "/cloudTurn/api/v1/fileUpload?" + HttpParamUtil.toQueryString(queryParams);
        String json = JSON.toJSONString(requestBody);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        // getFileInfo receives the composed fileUpload URL; its FileData reply supplies the id,
        // fileType and genThumb read below.
        Call<ApiResponse<FileData>> call = apiService.getFileInfo(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<FileData>>() {
            @Override
            public void onFailure(Call<ApiResponse<FileData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                task.clearTask();
                if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onUploadException(10008);
                    ReportManager.reportUploadError(task, 10008, t.toString());
                } else {
                    callback.onUploadException(10003);
                    ReportManager.reportUploadError(task, 10003, t.toString());
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.debug("HttpUtils", "uploadFile response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "uploadFile response = " + response.body());
                // A task that stopped being active while the request was in flight gets no
                // callback and is not cleared by this reply.
                if (!TaskManager.getInstance().isTaskActive(task.getTaskId())) {
                    return;
                }
                if (response.body().getCode() != 200) {
                    task.clearTask();
                    handleTaskServerError(response.body().getCode(), task, response.headers().toString());
                } else {
                    if (response.body().getData() == null) {
                        task.clearTask();
                        callback.onUploadException(10006);
                        ReportManager.reportUploadError(task, 10006, response.headers().toString());
                        return;
                    }
                    // OCS_UPLOAD_BEGIN is one of the states getStsInfo sends on as message 1000
                    // after setting GET_STS_INFO.
                    task.setStatus(TaskState.OCS_UPLOAD_BEGIN);
                    task.setFileId(response.body().getData().getId());
                    // The server id reaches the listener right away, before credentials are
                    // fetched, so it is known even if a later step fails.
                    callback.callbackId(task.getFileId());
                    task.setFileType(response.body().getData().getFileType());
                    task.setGenThumb(response.body().getData().getGenThumb());
                    TransmitLog.debug("HttpUtils", "genThumb = " + task.getGenThumb());
                    TransmitLog.debug("HttpUtils", "fileType = " + task.getFileType());
                    // Checked again because the task can be canceled or paused while the file-id
                    // request was in flight; returning here leaves the id and file fields set but
                    // fetches no credentials.
                    if (task.getCanceled() || TaskManager.getInstance().isTaskPaused(task.getTaskId())) {
                        return;
                    }
                    // buildStsParams signs a fresh parameter set with the task's token, so each
                    // call carries its own ts and once values.
                    getStsInfo(task, buildStsParams(task.getToken()));
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                task.clearTask();
                callback.onUploadException(10004);
                ReportManager.reportUploadError(task, 10004, response.headers() + "\n" + response);
            }

            @Override
            public void onServerError(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                task.clearTask();
                callback.onUploadException(10005);
                ReportManager.reportUploadError(task, 10005, response.headers() + "\n" + response);
            }
        });
    }

    /**
     * Tells the server the upload is done and, on a 200 reply, finishes the task: onUploadFinish
     * with the id from requestBody, UPLOAD_FINISH, removal from TaskManager and a report of the
     * time since the task's start. requestBody must hold that id as a String.
     */
    public static void uploadFileFinish(UploadTask task, Map<String, Object> queryParams, Map<String, Object> requestBody, UploadCallback callback) {
        TransmitLog.info("HttpUtils", "execute uploadFileFinish...");
        String url = baseUrl + "/cloudTurn/api/v1/fileStatusUpdate?" + HttpParamUtil.toQueryString(queryParams);
        String json = JSON.toJSONString(requestBody);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        TransmitLog.debug("HttpUtils", "uploadUpdate file body = " + JSON.toJSONString(requestBody));
        // The skip applies only when fileStatus is not 2: with fileStatus 2 a canceled or paused
        // task still sends the request, while fileStatus 1 and a pause return here with no
        // callback. The URL and body are already built by this point.
        if (task.getFileStatus().intValue() != 2 && (task.getCanceled() || TaskManager.getInstance().isTaskPaused(task.getTaskId()))) {
            return;
        }
        // getFileUrl receives the composed fileStatusUpdate URL; only the code of the String reply
        // is read.
        Call<ApiResponse<String>> call = apiService.getFileUrl(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<String>>() {
            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                task.clearTask();
                if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onUploadException(10008);
                    ReportManager.reportUploadError(task, 10008, t.toString());
                } else {
                    callback.onUploadException(10003);
                    ReportManager.reportUploadError(task, 10003, t.toString());
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.debug("HttpUtils", "uploadFileFinish response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "uploadFileFinish response = " + response);
                // The reply is ignored for a canceled, paused or inactive task whatever fileStatus
                // was, so a request sent under fileStatus 2 for a canceled task ends without a
                // callback.
                if ((task.getCanceled() || TaskManager.getInstance().isTaskPaused(task.getTaskId()))
                        || !TaskManager.getInstance().isTaskActive(task.getTaskId())) {
                    return;
                }
                if (response.body().getCode() != 200) {
                    task.clearTask();
                    handleTaskServerError(response.body().getCode(), task, response.headers().toString());
                } else {
                    // The listener is told first, then the state change and removeTask follow, so
                    // a listener reading the task in onUploadFinish sees it before UPLOAD_FINISH
                    // and before removal from TaskManager.
                    callback.onUploadFinish((String) requestBody.get("id"));
                    task.setStatus(TaskState.UPLOAD_FINISH);
                    TaskManager.getInstance().removeTask(task.getTaskId());
                    // The duration runs from task.getStartTime(), not from a ts parameter as in
                    // the methods without a task.
                    ReportManager.reportUploadFinish(task, (System.currentTimeMillis() - task.getStartTime()));
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                task.clearTask();
                callback.onUploadException(10004);
                ReportManager.reportUploadError(task, 10004, response.headers() + "\n" + response);
            }

            @Override
            public void onServerError(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                task.clearTask();
                callback.onUploadException(10005);
                ReportManager.reportUploadError(task, 10005, response.headers() + "\n" + response);
            }
        });
    }

    /**
     * Uploads text through the same fileUpload endpoint as uploadFile but without a task,
     * returning the server id through the callback. Every report casts requestBody's fileContent
     * and token to String and fileSize to Long, so fileSize must be stored as a Long, an Integer
     * would throw on the cast, and ts in queryParams must be a decimal String.
     */
    public static void uploadText(Map<String, Object> queryParams, Map<String, Object> requestBody, UploadResultCallback callback) {
        TransmitLog.info("HttpUtils", "execute uploadText...");
        String url = baseUrl + "/cloudTurn/api/v1/fileUpload?" + HttpParamUtil.toQueryString(queryParams);
        String json = JSON.toJSONString(requestBody);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        Call<ApiResponse<FileData>> call = apiService.getFileInfo(url, body);
        TransmitLog.debug("HttpUtils", call.request().toString());
        call.enqueue(new ApiCallback<ApiResponse<FileData>>() {
            @Override
            public void onFailure(Call<ApiResponse<FileData>> call, Throwable t) {
                TransmitLog.error("HttpUtils", t.toString());
                if (!NetworkUtil.isInternetConnected(TransmitSdkConfig.appContext)) {
                    callback.onFailure(10008);
                    // The 10008 and 10003 split here follows doDelete and getFileList.
                    ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"), (String) requestBody.get("token"), 10008, t.toString());
                } else {
                    callback.onFailure(10003);
                    ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"), (String) requestBody.get("token"), 10003, t.toString());
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.debug("HttpUtils", "uploadText response headers = " + response.headers());
                TransmitLog.debug("HttpUtils", "uploadText response = " + response);
                if (response.body().getCode() != 200) {
                    handleServerError(response.body().getCode(), callback);
                    ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"), (String) requestBody.get("token"), response.body().getCode(), response.headers().toString());
                } else {
                    if (response.body().getData() == null) {
                        callback.onFailure(10006);
                        ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"),(String) requestBody.get("token"), 10006, response.headers().toString());
                        return;
                    }
                    String id = response.body().getData().getId();
                    callback.onSuccessful(id);
                    // Elapsed time since ts is reported only after the callback has the id.
                    ReportManager.reportTextUploadFinish((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"),(String) requestBody.get("token"), (System.currentTimeMillis() - Long.parseLong((String) queryParams.get("ts"))));
                }
            }

            @Override
            public void onRequestError(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10004);
                ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"),(String) requestBody.get("token"), 10004, response.headers() + "\n" + response);
            }

            @Override
            public void onServerError(Call<ApiResponse<FileData>> call, Response<ApiResponse<FileData>> response) {
                TransmitLog.error("HttpUtils", response.headers().toString());
                TransmitLog.error("HttpUtils", response.toString());
                callback.onFailure(10005);
                ReportManager.reportTextUploadError((String) requestBody.get("fileContent"), (Long) requestBody.get("fileSize"),(String) requestBody.get("token"), 10005, response.headers() + "\n" + response);
            }
        });
    }

    // Reports the server error code and maps it to an SDK error code for the task's listener
    public static void handleTaskServerError(int code, BaseTask task, String errorResponse) {
        TransmitLog.error("HttpUtils", "server error code = " + code);
        if (task.getUpload()) {
            // The raw server code is reported before the mapping, so reports and listeners see
            // different numbers for the same error, for example 606 reported and 10013 given to
            // the listener.
            ReportManager.reportUploadError((UploadTask) task, code, errorResponse);
            // Same table as handleServerError: 408, 500, 503, 600 and 603 give 10005; 1003 gives
            // 10007; 400 and 601 give 10004; 602 gives 10014; 604, 606 and 607 give 10013; 605
            // gives 10001.
            switch (code) {
                case 408:
                case 500:
                case 503:
                case 600:
                case 603:
                    ((UploadTask) task).getCallback().onUploadException(10005);
                    break;
                case 1003:
                    ((UploadTask) task).getCallback().onUploadException(10007);
                    break;
                case 400:
                case 601:
                    ((UploadTask) task).getCallback().onUploadException(10004);
                    break;
                case 602:
                    ((UploadTask) task).getCallback().onUploadException(10014);
                    break;
                case 604:
                case 606:
                case 607:
                    ((UploadTask) task).getCallback().onUploadException(10013);
                    break;
                case 605:
                    ((UploadTask) task).getCallback().onUploadException(10001);
                    break;
                // Any code outside the table, such as 1234, reaches the listener unchanged.
                default:
                    ((UploadTask) task).getCallback().onUploadException(code);
                    break;
            }
        } else {
            // The download branch keeps the same mapping, so a change to one table needs the same
            // change here and in handleServerError.
            ReportManager.reportDownloadError((DownloadTask) task, code, errorResponse);
            switch (code) {
                case 408:
                case 500:
                case 503:
                case 600:
                case 603:
                    ((DownloadTask) task).getCallback().onDownloadException(10005);
                    break;
                case 1003:
                    ((DownloadTask) task).getCallback().onDownloadException(10007);
                    break;
                case 400:
                case 601:
                    ((DownloadTask) task).getCallback().onDownloadException(10004);
                    break;
                case 602:
                    ((DownloadTask) task).getCallback().onDownloadException(10014);
                    break;
                case 604:
                case 606:
                case 607:
                    ((DownloadTask) task).getCallback().onDownloadException(10013);
                    break;
                case 605:
                    ((DownloadTask) task).getCallback().onDownloadException(10001);
                    break;
                default:
                    ((DownloadTask) task).getCallback().onDownloadException(code);
                    break;
            }
        }
    }

    // Maps a server error code to an SDK error code for the callback
    public static void handleServerError(int code, ErrorCallback callback) {
        TransmitLog.error("HttpUtils", "server error code = " + code);
        // Only the callback is notified; callers that report, such as doDelete and getFileList,
        // send the raw code to ReportManager themselves. Example: 603 gives 10005 and 605 gives
        // 10001.
        switch (code) {
            case 408:
            case 500:
            case 503:
            case 600:
            case 603:
                callback.onFailure(10005);
                break;
            case 1003:
                callback.onFailure(10007);
                break;
            case 400:
            case 601:
                callback.onFailure(10004);
                break;
            case 602:
                callback.onFailure(10014);
                break;
            case 604:
            case 606:
            case 607:
                callback.onFailure(10013);
                break;
            case 605:
                callback.onFailure(10001);
                break;
            // Unlisted codes pass through as they are, so a callback can receive both SDK codes
            // and raw server codes.
            default:
                callback.onFailure(code);
                break;
        }
    }

    /**
     * Builds and signs the query parameters for the credential request; each call returns a new
     * map.
     */
    public static Map<String, Object> buildStsParams(String token) {
        // Double-brace initialization creates an anonymous HashMap subclass holding these six
        // entries; ts is stored as a Long here, not a String.
        Map<String, Object> queryParams = new HashMap<String, Object>() {{
            put("appId", TransmitSdkConfig.appId);
            put("ts", System.currentTimeMillis());
            put("once", HttpParamUtil.randomCode());
            put("token", token);
            put("packageName", TransmitSdkConfig.packageName);
            put("deviceType", TransmitSdkConfig.deviceType);
        }};
        // The brand entry is added only for that configuration and before signing, so it is
        // covered by the signature.
        if (TransmitSdkConfig.isOnePlus) {
            queryParams.put("brand", "ONEPLUS");
        }
        // The signature is computed over the path and all entries present at this point, then
        // stored under signs; any entry added after this line would not be covered.
        queryParams.put("signs", SignUtil.buildSign("/cloudTurn/api/v1/getStsInfo", queryParams, null));
        return queryParams;
    }
}

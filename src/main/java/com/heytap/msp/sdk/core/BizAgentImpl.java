/*
 * Routes SDK requests from the business app to the MSP app. A request handed to execute is checked
 * on an executor thread. If a suitable MSP app is installed, the request goes over the AIDL binder
 * (only silent-mode requests that can get a binder) or through an intent via ConnectionManager;
 * otherwise a download dialog is shown on the main thread. On the AIDL path the request is
 * serialized into a FeatureUtil, the binder is pinged when needed, and the callback's result code
 * is mapped to a response that SdkManager delivers by request id. initOnSubThread starts the MSP
 * service and registers a package add/remove receiver that destroy unregisters. Key-path events go
 * to KeyPath and, for request start and completion, become StatisticsInfo entries.
 */
package com.heytap.msp.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.heytap.msp.FeatureUtil;
import com.heytap.msp.IBizBinder;
import com.heytap.msp.IBizBinderCallback;
import com.heytap.msp.KeyFilter;
import com.heytap.msp.bean.BizRequest;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.bean.StatisticsInfo;
import com.heytap.msp.sdk.PackageChangeReceiver;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.base.common.executor.impl.DefaultExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtil;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.SdkUtil2;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;
import com.heytap.msp.sdk.base.interfaces.IMspStatistics;
import com.heytap.msp.sdk.common.dialog.DialogHelper;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.KeyPath;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BizAgentImpl implements IBizAgent {
    private static final String TAG = "BizAgentImpl";
    /**
     * Null until registerReceiver runs, and until then sendToReceiver and setReceiverEnabled do
     * nothing; it is assigned before registration is attempted, so it can be non-null even if
     * registering threw.
     */
    public PackageChangeReceiver receiver;
    public long lastTime = 0L;
    public volatile boolean ready = false;
    public Context context;

    /**
     * Receives every key-path event in onKeyPath; reportStatistics reads its info cache to compute
     * request durations.
     */
    public KeyPath keyPath;

    /**
     * May be null, in which case reportStatistics builds and sends nothing.
     */
    public IMspStatistics statistics;

    public BizAgentImpl(Context context, IMspStatistics statistics) {
        this.context = context;
        keyPath = new KeyPath();
        this.statistics = statistics;
    }

    @Override
    public void destroy() {
        // Receiver teardown swallows any throwable, so the connection is still released even if
        // the receiver was never registered.
        unregisterReceiver();
        ConnectionManager.getInstance().release();
    }

    @Override
    public boolean isInstallAppCustom(Context context) {
        return SdkUtil.isInstallAppCustom(context);
    }

    @Override
    public Activity getTopActivity() {
        return ActivityLifeCallBack.getInstance().getActivity();
    }

    @Override
    public void initOnSubThread() {
        MspLog.info(TAG, "initOnSubThread");
        // 尝试初始化并启动 MSP 后台服务
        tryToStartMspService();
        // Runs after the service start attempt; a registration failure is only logged inside
        // registerReceiver.
        registerReceiver();
    }

    // 当前业务APP 是否已经成功连接上 MSP APP
    @Override
    public boolean hasBinder() {
        // True whenever ConnectionManager holds a binder, whether or not it is still alive;
        // executeBinder checks liveness separately through pingBinder.
        return ConnectionManager.getInstance().getBinder() != null;
    }

    public final void startMspApp() {
        // useApp defaults to true and is read from SdkManager only when SdkUtil2 says the check
        // applies; when it is false, no pre-start happens.
        boolean useApp = true;
        if (SdkUtil2.shouldCheckUseApp()) useApp = SdkManager.getInstance().isUseApp();
        MspLog.info(TAG, "useApp = " + useApp);
        if (useApp) {
            MspLog.info(TAG, "MSP APP pre start");
            ConnectionManager.getInstance().preStart();
        }
    }

    @Override
    public <T extends Response> void execute(final Request request, final Class<T> responseType) {
        // Returns at once; routing and any response happen later on the executor, with results
        // delivered through SdkManager.
        MspLog.info(TAG, "execute()");
        // 子线程执行请求
        DefaultExecutor.getInstance().execute(() -> dispatchRequest(request, responseType));
    }

    public final void dispatchRequest(final Request request, final Class responseType) {
        // An installed app with an acceptable version goes to connectWithFallback; otherwise key
        // path 4 is reported and the download dialog is shown, which must happen on the main
        // looper, so a call from any other thread posts it there.
        if (SdkUtil.isInstallAppCustom(context)) {
            // 安装并且版本号符合要求
            connectWithFallback(request, responseType);
        } else {
            // 未安装或者版本号不符合要求： 尝试下载升级
            SdkManager.getInstance().reportKeyPath(4, request);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showDownloadDialog(request);
            } else {
                // 切主线程弹窗
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadDialogOnMain(BizAgentImpl.this, request);
                    }
                });
            }
        }
    }

    public final void showDownloadDialog(Request request) {
        MspLog.info(TAG, "needDownload prepare call DialogHelper show");
        // The dialog gets the activity currently tracked by ActivityLifeCallBack and the request's
        // biz number.
        new DialogHelper(context, ActivityLifeCallBack.getInstance().getActivity(), this, request.getBaseRequest().getBizNo()).showDownloadDialog(request);
    }

    public final <T extends Response> void connectWithFallback(Request request, Class<T> responseType) {
        MspLog.info("IpcConnectionManager", "connect2() request:" + request.toString());
        // Only silent-mode requests try AIDL, using the cached binder or else one from
        // obtainBinder(false); a non-silent request, a missing biz request or a null binder falls
        // through to the intent path.
        if (request.getBizRequest() != null && request.getBizRequest().isSilentMode()) {
            IBizBinder binder = ConnectionManager.getInstance().getBinder();
            if (binder == null) {
                binder = ConnectionManager.getInstance().obtainBinder(false);
            }
            if (binder != null) {
                // executeBinder reads the binder from ConnectionManager again, so the binder
                // obtained here only decides the route.
                connectAppUseAidl(request, responseType);
                return;
            } else {
                MspLog.info("IpcConnectionManager", "binder is null, use intent");
            }
        }
        connectUseIntent(request, responseType);
    }

    @Override
    public <T extends Response> void connectAppUseAidl(Request request, Class<T> responseType) {
        DefaultExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MspLog.verbose(TAG, () -> "connectUseAIDL() request:" + request.toString());

                // Carries the request class name and JSON so the request can be rebuilt later, as
                // the 20006 branch in executeBinder does.
                FeatureUtil featureUtil = new FeatureUtil();

                // 版本号要符合标准
                if (!request.getBaseRequest().getSdkVersion().matches("^(\\d)+(\\.\\d+){1,3}$") ||
                        !request.getBizRequest().getAppMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$") ||
                        !request.getBizRequest().getModuleMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$")) {
                    MspLog.error(TAG, "Version format error for the request parameter");
                    SdkManager.getInstance().onResponse(request, Response.create(30503, "Version format error for the request parameter", responseType));
                    return;
                }


                // Filled in after validation and before serialization, so the JSON sent across
                // carries the app id and package name.
                request.getBaseRequest().setAppId(AppUtil.getAppId(getContext(BizAgentImpl.this)));
                request.getBaseRequest().setAppPackageName(AppUtil.getPackageName(getContext(BizAgentImpl.this)));

                // 关键信息存入featureUtil
                featureUtil.setClassName(request.getClass().getName());//入参 Request 类名

                String paramJson = JsonUtil.toJson(request);
                MspLog.info(TAG, paramJson);

                featureUtil.setParams(paramJson);//请求参数

                try {
                    // Any RemoteException, including the one executeBinder throws when a ping
                    // yields no binder, becomes a code 10502 response for this request.
                    executeBinderStatic(BizAgentImpl.this, request.getRequestId(), featureUtil, responseType);
                } catch (RemoteException e) {
                    MspLog.error(TAG, "connectAppUseAidl: " + e.getMessage());
                    MspLog.error(TAG, "AIDL remote exception:" + e.getMessage());
                    SdkManager.getInstance().onResponse(request, Response.create(10502, "AIDL remote exception:" + e.getMessage(), responseType));
                }
            }
        });
    }

    /**
     * This accessor and the *Static methods below only forward to members of the given agent.
     */
    public static Context getContext(BizAgentImpl agent) {
        return agent.context;
    }

    public interface PingBinderCallBack {
        void onPinged(IBizBinder binder);
    }

    /**
     * Runs the ping on the executor and waits up to 2000 ms; the callback is invoked on the
     * calling thread before this method returns.
     */
    public final void pingBinder(IBizBinder binder, final PingBinderCallBack pingBinderCallBack) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean pingPending = new AtomicBoolean(true);
        IBizBinder pingTarget = binder;
        DefaultExecutor.getInstance().execute(() -> {
            // If pingBinder throws, pingPending stays true and the latch is never counted down, so
            // the wait times out and a reconnect follows.
            pingTarget.asBinder().pingBinder();
            pingPending.set(false);
            latch.countDown();
        });

        try {
            // The await result is ignored and pingPending alone decides the reconnect; a ping that
            // finishes just after the check does not undo the reconnect.
            latch.await(2000, TimeUnit.MILLISECONDS);
            // 超时仍未 ping 通则重新获取 binder
            if (pingPending.get()) {
                // Replaces the local binder with the result of reconnectBinder(false), which may
                // be null; on interruption the original binder is passed on unchanged.
                binder = ConnectionManager.getInstance().reconnectBinder(false);
            }
        } catch (InterruptedException e) {
            MspLog.error(TAG, e.getMessage());
        }

        pingBinderCallBack.onPinged(binder);
    }

    public final <U extends IInterface, T extends Response> void executeBinder(final String requestId, final FeatureUtil featureUtil, Class<T> responseType) throws RemoteException {
        // With no cached binder, nothing is sent and no response is delivered for this request.
        IBizBinder binder = ConnectionManager.getInstance().getBinder();
        if (binder == null) {
            MspLog.warn(TAG, "binder is null");
            return;
        }

        // A one-element array lets the anonymous callback store the chosen binder, because
        // captured locals must be effectively final.
        IBizBinder[] finalBinder = new IBizBinder[1];

        // The ping runs only when ConnectionManager says the SDK version needs it; a null binder
        // after the ping becomes a RemoteException for the caller to report.
        if (ConnectionManager.getInstance().needPing(SdkUtil2.getVersion())) {
            pingBinder(binder, new PingBinderCallBack() {
                @Override
                public void onPinged(IBizBinder binder) {
                    finalBinder[0] = binder;
                }
            });
            if (finalBinder[0] == null) {
                MspLog.warn(TAG, "binder is null");
                throw new RemoteException("binder is null");
            }
        }

        // 执行远程调用
        finalBinder[0] = finalBinder[0] == null ? ConnectionManager.getInstance().getBinder() : finalBinder[0];
        // Without a ping, finalBinder[0] is still null here, so the binder is read from
        // ConnectionManager again.
        finalBinder[0].execute(featureUtil, new IBizBinderCallback.Stub() {
            @Override // IBizBinderCallback
            public void call(KeyFilter ipcResponse) {
                MspLog.verbose(TAG, () -> "IpcResponse:" + (ipcResponse == null ? "null" : ipcResponse.toString()));
                // A null response delivers null and returns early, which skips the updateState
                // call at the end.
                if (ipcResponse == null) {
                    SdkManager.getInstance().onResponseById(requestId, null);
                    return;
                } else {
                    if (ipcResponse.getCode() == 0) {
                        // 成功
                        MspLog.info(TAG, "fetch remote result success");
                        SdkManager.getInstance().onResponseById(requestId, JsonUtil.fromJson(ipcResponse.getData(), responseType));
                    } else {
                        // Code 20006 rebuilds the original Request by reflection from the class
                        // name and JSON in featureUtil and resends it over the intent path; the
                        // parsed response is only logged, and an unknown class leaves the request
                        // without a response here.
                        if (20006 == ipcResponse.getCode()) {
                            T response = JsonUtil.fromJson(ipcResponse.getData(), responseType);
                            MspLog.verbose(TAG, () -> "response data:" + (response == null ? "null" : response.toString()));
                            // 如果是20006的状态，则走Intent进行IPC
                            Request request;
                            try {
                                request = (Request) JsonUtil.fromJson(featureUtil.getParams(), Class.forName(featureUtil.getClassName()));
                                MspLog.info(TAG, "IpcResponse code = 2006 connectAppUseIntent");
                                connectUseIntentStatic(BizAgentImpl.this, request, responseType);
                            } catch (ClassNotFoundException e) {
                                MspLog.error(TAG, "ClassNotFoundException ClassName:" + featureUtil.getClassName());
                            }

                        } else {

                            MspLog.verbose(TAG, () -> "fetch remote result fail");
                            MspLog.verbose(TAG, () -> "result:" + ipcResponse.getData() + ",responseType:" + responseType.getName());

                            // 20003：等待1秒后重试一次
                            if (20003 == ipcResponse.getCode()) {
                                // sleep 1s
                                try {
                                    // Code 20003 blocks this callback thread for 1 s, then sends
                                    // the same featureUtil once more on the same binder. The
                                    // retry's data is delivered whatever its code, so there is
                                    // never a second retry.
                                    Thread.sleep(1000);
                                    finalBinder[0].execute(featureUtil, new IBizBinderCallback.Stub() {
                                        @Override
                                        public void call(KeyFilter retryResponse) {
                                            if (retryResponse == null) {
                                                SdkManager.getInstance().onResponseById(requestId, null);
                                                return;
                                            }
                                            T response = JsonUtil.fromJson(retryResponse.getData(), responseType);
                                            MspLog.verbose(TAG, () -> "response data:" + (response == null ? "null" : response.toString()));
                                            SdkManager.getInstance().onResponseById(requestId, response);
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    MspLog.error(TAG, "exeBinder: " + "Interrupted! " + e.getMessage());
                                    Thread.currentThread().interrupt();
                                    // An interrupted sleep restores the interrupt flag and ends
                                    // the request with code 10502; any exception from the retry
                                    // call gets the same code.
                                    SdkManager.getInstance().onResponseById(requestId, Response.create(10502, "AIDL remote exception:" + e.getMessage(), responseType));
                                } catch (Exception e) {
                                    MspLog.error(TAG, "exeBinder: " + e.getMessage());
                                    SdkManager.getInstance().onResponseById(requestId, Response.create(10502, "AIDL remote exception:" + e.getMessage(), responseType));
                                }
                            } else {
                                // Any other non-zero code still parses the data into the response
                                // type and delivers it.
                                T response = JsonUtil.fromJson(ipcResponse.getData(), responseType);
                                MspLog.verbose(TAG, () -> "response data:" + (response == null ? "null" : response.toString()));
                                SdkManager.getInstance().onResponseById(requestId, response);
                            }
                        }
                    }
                }
                // Reached for every non-null response, after its branch has delivered a response
                // or started the retry or fallback.
                ConnectionManager.getInstance().updateState(0, 0);
            }
        });
    }

    @SuppressLint("WrongConstant")
    @TargetApi(33)
    public final void registerReceiver() {
        MspLog.info(TAG, "registerReceiver");
        try {
            // Package add and remove broadcasts carry a package: URI, so the data scheme is needed
            // for them to match.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            receiver = new PackageChangeReceiver();
            context.registerReceiver(receiver, intentFilter, 2); // RECEIVER_EXPORTED = 0x2
        } catch (Throwable e) {
            MspLog.errorWithThrowable(TAG, "registerReceiver", e);
        }
    }

    public void sendToReceiver(Request request) {
        if (receiver != null) {
            receiver.setRequest(request);
        }
    }

    public void setReceiverEnabled(boolean enabled) {
        if (receiver != null) {
            receiver.setEnabled(enabled);
        }
    }

    public void unregisterReceiver() {
        try {
            // Any throwable, for example for a null or never-registered receiver, is swallowed.
            context.unregisterReceiver(receiver);
        } catch (Throwable th) {
        }
    }

    @Override
    public void syncMspVersionInfo() {
        ConnectionManager.getInstance().syncMspVersionInfo();
    }

    public static void connectUseIntentStatic(BizAgentImpl agent, Request request, Class responseType) {
        agent.connectUseIntent(request, responseType);
    }

    public static void executeBinderStatic(BizAgentImpl agent, String requestId, FeatureUtil featureUtil, Class responseType) throws RemoteException {
        agent.executeBinder(requestId, featureUtil, responseType);
    }

    public static void showDownloadDialogOnMain(BizAgentImpl agent, Request request) {
        agent.showDownloadDialog(request);
    }

    public final <T extends Response> void connectUseIntent(final Request request, final Class<T> responseType) {
        MspLog.info(TAG, "connectUseIntent()");
        DefaultExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 补充不属于原始调用方的请求参数：APPID、包名等
                request.getBaseRequest().setAppId(AppUtil.getAppId(getContext(BizAgentImpl.this)));
                // Set on the executor thread right before the hand-off, matching the fields the
                // AIDL path adds.
                request.getBaseRequest().setAppPackageName(AppUtil.getPackageName(getContext(BizAgentImpl.this)));

                ConnectionManager.getInstance().connectUseIntent(request, responseType);
            }
        });
    }

    @Override
    public void onKeyPath(int flag, Request request, Object... args) {
        // The key path is recorded before the statistics for the same event are built.
        keyPath.onKeyPath(flag, request, args);
        reportStatistics(flag, request, args);
    }

    public final void reportStatistics(int type, Request request, Object... args) {
        if (statistics != null) {
            StatisticsInfo staticsEntry;
            // Only flags 1 (request start) and 3 (request complete) produce an entry; any other
            // flag returns without calling statistics.
            switch (type) {
                case 1://KeyPath.REQUEST_START
                    staticsEntry = new StatisticsInfo();
                    try {
                        String requestId = request.getRequestId();
                        // args[0] must be the method-name String; a missing or wrongly typed
                        // argument is caught, and the partly filled entry is still sent.
                        String methodName = (String) args[0];
                        staticsEntry.traceId = request.getBaseRequest().getTraceId();
                        staticsEntry.requestId = requestId;
                        staticsEntry.methodName = methodName;
                        staticsEntry.baseSdkVersion = request.getBaseRequest().getBaseSdkVersion();
                        staticsEntry.sdkVersion = request.getBaseRequest().getSdkVersion();
                        staticsEntry.bizNo = request.getBaseRequest().getBizNo();
                    } catch (Exception e) {
                        // 统计信息不完整时仍然上报
                    }
                    break;
                case 3://KeyPath.REQUEST_COMPLETE
                    staticsEntry = new StatisticsInfo();
                    try {
                        BizRequest bizRequest = request.getBizRequest();
                        String requestId = request.getRequestId();
                        String methodName = bizRequest.getMethodName();

                        // args[0] must be a BizResponse or null; null leaves code and message
                        // unset.
                        BizResponse response = (BizResponse) args[0];
                        staticsEntry.traceId = request.getBaseRequest().getTraceId();
                        staticsEntry.methodName = methodName;
                        staticsEntry.requestId = request.getRequestId();
                        staticsEntry.baseSdkVersion = request.getBaseRequest().getBaseSdkVersion();
                        staticsEntry.sdkVersion = request.getBaseRequest().getSdkVersion();
                        staticsEntry.bizNo = request.getBaseRequest().getBizNo();
                        if (response != null) {
                            staticsEntry.code = response.getCode();
                            staticsEntry.message = response.getMessage();
                        }

                        // Duration is now minus the start time cached for this request id: a start
                        // at 10000 ms and completion at 10750 ms gives 750. Without cached info,
                        // duration stays unset.
                        KeyPath.KeyPathInfo keyPathInfo = keyPath.getInfoCache().get(requestId);
                        if (keyPathInfo != null) {
                            long startTime = keyPathInfo.reqStartTime;
                            staticsEntry.duration = System.currentTimeMillis() - startTime;
                        }
                    } catch (Exception e) {
                        // 统计信息不完整时仍然上报
                    }
                    break;
                default:
                    return;
            }

            statistics.onStatistics(staticsEntry);
        }
    }

    // 尝试初始化 MSP并并启动服务
    public void tryToStartMspService() {
        MspLog.info(TAG, "tryToStartMspService");
        // Pre-start needs both an installed target-version app and the enabled flag; otherwise a
        // provider lookup is tried, and anything it throws is only logged.
        if (SdkUtil.isInstallTargetVersionApp(context) && SdkManager.getInstance().isMspEnabled()) {
            // 已安装 MSP 官方 APP
            MspLog.info(TAG, "MSP APK exist");
            startMspApp();
        } else {
            // 未安装 MSP 官方 APP
            MspLog.info(TAG, "findProvider");
            try {
                SdkManager.getInstance().findProvider();
            } catch (Throwable e) {
                MspLog.error(TAG, "asyncInitOther: " + e.getMessage());
            }
        }
    }
}

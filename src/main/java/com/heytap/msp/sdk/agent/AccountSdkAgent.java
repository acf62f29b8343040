/*
 * Routes account method calls either to local AccountOperations or, through the base agent, to a
 * remote app, and watches token results to record the account id. Each constructor registers one
 * shared static hook with SdkManager. When a reqToken, accountReqToken or getToken response
 * succeeds and the previous lookup finished more than ten seconds earlier, the hook reads the
 * account entity on a worker thread and stores its ssoid in SdkManager. executeRemote answers some
 * calls itself when the app is absent, and getRemoteBizRequest marks the query methods silent.
 * Local and remote paths share mContext.
 */
package com.heytap.msp.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.msp.account.AccountOperations;
import com.heytap.msp.account.BizSupportUtil;
import com.heytap.msp.bean.BizRequest;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.base.callback.HookCallback;
import com.heytap.msp.sdk.base.common.executor.impl.DefaultExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SdkUtil2;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.platform.usercenter.tools.thread.BackgroundExecutor;

public class AccountSdkAgent extends BaseSdkAgent {
    /**
     * Time in milliseconds when the last id lookup task finished; it starts at 0, so the first
     * successful token response passes the interval check.
     */
    public static long LAST_GET_TIME = 0;
    /**
     * Minimum gap between id lookups: 10 * 1000 = 10 000 ms.
     */
    public static int MIN_GET_TIME = 10 * 1000;

    private static final String TAG = "AccountSdkAgent";

    private Context mContext;

    /**
     * Static, so every agent instance shares this one hook and the LAST_GET_TIME window.
     */
    private static HookCallback<BizResponse> myInternalCallback = (request, response) -> {
        // Incomplete callbacks are ignored, since both the method name and the response code are
        // read below.
        if (request == null || request.getBizRequest() == null || response == null) {
            return;
        }
        try {
            String methodName = request.getBizRequest().getMethodName();
            // Only these three token methods trigger the id refresh, and only a code of 0 counts
            // as success.
            if ("reqToken".equals(methodName) || "accountReqToken".equals(methodName) || "getToken".equals(methodName)) {
                if (response.getCode() == 0) {
                    // 获取 id
                    MspLog.d(TAG, "hk REQ_TOKEN callback suc");
                    // Example: last lookup ended at 100 000 ms and now is 105 000 ms, a gap of 5
                    // 000, which is not over 10 000, so nothing runs; at 111 000 ms the gap is 11
                    // 000 and a lookup is scheduled. Math.abs also lets the check pass if the
                    // clock moved backwards.
                    if (Math.abs(System.currentTimeMillis() - LAST_GET_TIME) > MIN_GET_TIME) {
                        BackgroundExecutor.getWorkExecutor().execute(() -> {
                            try {
                                String id = "";
                                AccountEntity entity = AccountSdk.getAccountEntity();
                                // A null entity leaves the id empty and the ssoid stored in
                                // SdkManager unchanged.
                                if (entity != null) {
                                    id = entity.ssoid;
                                    SdkManager.getInstance().setSsoid(id);
                                }
                                MspLog.d(TAG, "hk REQ_TOKEN id=" + id);
                            } catch (Exception e) {
                                MspLog.e(TAG, "hk REQ_TOKEN Error");
                            }
                            // Runs after the try block even when the lookup threw, so a failed
                            // lookup also starts a new ten-second wait; the window counts from
                            // when the task ends, not from when it was scheduled.
                            LAST_GET_TIME = System.currentTimeMillis();
                        });
                    }
                } else {
                    MspLog.d(TAG, "hk REQ_TOKEN callback fail, " + response.getMessage());
                }
            }

        } catch (Exception e) {
            MspLog.e(TAG, e);
        }
    };

    /**
     * Uses SdkManager's context; the other constructor falls back to it as well when given null.
     */
    public AccountSdkAgent() {
        this(SdkManager.getInstance().getContext());
    }

    public AccountSdkAgent(Context context) {
        this.mContext = context != null ? context : SdkManager.getInstance().getContext();
        // Each new agent registers the same static hook object with SdkManager.
        SdkManager.getInstance().registerHookCallback(myInternalCallback);
    }

    /**
     * Unlike the constructor, this stores null as given; only the remote reqLogout path later
     * swaps a null for SdkManager's context.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Prefers the Activity currently on top so that operations which may open screens get an
     * Activity context; falls back to the given context when there is none.
     */
    private Context getContext(Context context) {
        Activity activity = SdkManager.getInstance().getTopActivity();
        if (activity != null) {
            return activity;
        }
        return context;
    }

    /**
     * 获取自己的SDK版本编号
     */
    @Override
    public int getSdkVersionCode() {
        return 200000;
    }

    /**
     * 获取自己的SDK版本号
     */
    @Override
    public String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * 获取支持的模块最小版本编号
     */
    @Override
    public int getModuleMinCode() {
        return 1;
    }

    /**
     * 获取支持的模块最小版本
     */
    @Override
    public String getModuleMinVersion() {
        return "1.0.1";
    }

    /**
     * 获取支持的App最小版本编号
     */
    @Override
    public int getAppMinCode() {
        return 1050000;
    }

    /**
     * 获取支持的App最小版本
     */
    @Override
    public String getAppMinVersion() {
        return "1.5.0";
    }

    /**
     * 获取业务编号
     */
    @Override
    public String getBizNo() {
        return "1000002";
    }

    @Override
    public String getOriginAppPackage() {
        // Looked up once and kept in the inherited originAppPackageName; an empty result is looked
        // up again on the next call.
        if (TextUtils.isEmpty(originAppPackageName)) {
            MspLog.d(TAG, "get originAppPackageName");
            originAppPackageName = BizSupportUtil.getSupportUcPackageName(mContext);
        }
        MspLog.d(TAG, "origin app package:" + originAppPackageName);
        return originAppPackageName;
    }

    @Override
    public boolean shouldUseApp() {
        // When SdkUtil2.isMatched accepts this value and isSupportHeyTapVip is false, the static
        // AccountOperations.useApp flag can return true even where the base decision is false;
        // every other case returns the base decision.
        if (SdkUtil2.isMatched("5836b6c1f251363d1ebc8e1c2e1fb9b9")) {
            if (BizSupportUtil.isSupportHeyTapVip(mContext)) {
                return super.shouldUseApp();
            } else {
                return AccountOperations.useApp || super.shouldUseApp();
            }
        } else {
            return super.shouldUseApp();
        }
    }

    /**
     * Picks the AccountOperations call by method name; an unknown name matches no case, so nothing
     * runs and no response is dispatched from here.
     */
    private <T extends Response, R> void executeLocal(String methodName, Request request) {
        switch (methodName) {
            case "reqSignInAccount":
                AccountOperations.reqSignInAccount(mContext, request);
                break;
            case "getSignIn":
                AccountOperations.getSignIn(mContext, request);
                break;
            // Re-sign-in, reqToken, reqLogout and the settings screen receive getContext(mContext)
            // so they use the top Activity when one exists; the other operations take mContext
            // directly.
            case "accountReqReSignIn":
                AccountOperations.accountReqReSignIn(getContext(mContext), request);
                break;
            case "accountReqToken":
                AccountOperations.accountReqToken(mContext, request);
                break;
            case "isLogin":
                AccountOperations.isLogin(mContext, request);
                break;
            case "getToken":
                AccountOperations.getToken(mContext, request);
                break;
            case "isSupportAccountCountry":
                AccountOperations.isSupportAccountCountry(mContext, request);
                break;
            case "reqAccountCountry":
                AccountOperations.reqAccountCountry(mContext, request);
                break;
            case "getUserName":
                AccountOperations.getUserName(mContext, request);
                break;
            case "getAccountInfo":
                AccountOperations.getAccountInfo(mContext, request);
                break;
            case "getAccountEntity":
                AccountOperations.getAccountEntity(mContext, request);
                break;
            case "getAccountResult":
                AccountOperations.getAccountResult(mContext, request);
                break;
            case "reqToken":
                AccountOperations.reqToken(getContext(mContext), request);
                break;
            case "reqReSignIn":
                AccountOperations.reqReSignIn(getContext(mContext), request);
                break;
            case "reqLogout":
                AccountOperations.reqLogout(getContext(mContext), request);
                break;
            case "startAccountSettingActivity":
                AccountOperations.startAccountSettingActivity(getContext(mContext), request);
                break;
            default:
        }
    }

    /**
     * The base agent calls this for local execution; the operation is chosen by methodName alone.
     */
    @Override
    public <T extends Response> void executeLocal(Request request, String methodName, Class<T> clazz) {
        executeLocal(methodName, request);
    }

    @Override
    public <T extends Response> void executeRemote(Request request, Class<T> clazz) {
        Response response;
        switch (request.getBizRequest().getMethodName()) {
            case "reqToken":
            case "accountReqToken":
                // 已登录时以静默方式请求 token
                DefaultExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Silent mode is set only when the SdkManager flag is on and an account is
                        // already logged in; otherwise the request goes out unchanged.
                        if (SdkManager.getInstance().isSilentMode() && AccountSdk.isLogin()) {
                            request.getBizRequest().setSilentMode(true);
                        }
                        AccountSdkAgent.super.executeRemote(request, clazz);
                    }
                });
                return;
            case "isLogin":
                // With the app installed, isLogin falls through to the remote call; without it the
                // caller gets an immediate success carrying "false".
                if (SdkManager.getInstance().isAppExist(mContext)) {
                    break;
                }
                response = new Response();
                response.setCode(0);
                response.setData(String.valueOf(false));
                SdkManager.getInstance().dispatchResponse(request, response);
                return;
            case "reqLogout":
                if (SdkManager.getInstance().isAppExist(mContext)) {
                    break;
                }
                // 如果应用未安装，通过发送广播通知退出登录
                Intent accountLogoutIntent = new Intent("com.heytap.msp.usercenter.account_logout");
                accountLogoutIntent.setPackage(request.getBaseRequest().getAppPackageName());
                // Covers a null left by setContext(null) before sendBroadcast uses the context.
                if (mContext == null) {
                    mContext = SdkManager.getInstance().getContext();
                }
                mContext.sendBroadcast(accountLogoutIntent);
                response = new Response();
                response.setCode(0);
                response.setMessage("account logout success");
                response.setData(String.valueOf(true));
                SdkManager.getInstance().dispatchResponse(request, response);
                MspLog.d(TAG, "APP APK not exist");
                return;
            // These sign-in and settings methods always go to the remote path, even when the app
            // is missing.
            case "reqSignInAccount":
            case "startAccountSettingActivity":
            case "reqReSignIn":
            case "accountReqReSignIn":
                break;
            default:
                // Every other method fails at once with code 20511 when the app is missing, unless
                // AccountSdk.forceDownload is set, in which case it still goes remote.
                if (!SdkManager.getInstance().isAppExist(mContext) && !AccountSdk.forceDownload) {
                    response = new Response();
                    response.setCode(20511);
                    response.setMessage("App Not Exist");
                    SdkManager.getInstance().dispatchResponse(request, response);
                    MspLog.d(TAG, "APP APK not exist");
                    return;
                }
        }
        super.executeRemote(request, clazz);
    }

    @Override
    public <R> BizRequest<R> getRemoteBizRequest(R bizRequestBody, String methodName) {
        // Starts from the base request and marks the listed getter and check methods silent; any
        // other method keeps the silent flag the base request already had.
        BizRequest<R> bizRequest = super.getRemoteBizRequest(bizRequestBody, methodName);
        switch (methodName) {
            case "getToken":
            case "isLogin":
            case "isSupportAccountCountry":
            case "reqAccountCountry":
            case "getUserName":
            case "getAccountName":
            case "getAccountInfo":
            case "getAccountEntity":
            case "getAccountResult":
            case "getSignIn":
                bizRequest.setSilentMode(true);
                break;
            default:
                break;
        }
        return bizRequest;
    }

    /**
     * Skipped when AccountOperations' init flag is already set, so a later call with a different
     * config has no effect in that case.
     */
    public void initAccountOperation(Context context, AccountConfig accountConfig) {
        if (!AccountOperations.getInitFlag().get()) {
            AccountOperations.init(context, accountConfig);
        }
    }
}

package com.heytap.msp.sdk.base;

import com.heytap.msp.bean.BaseRequest;
import com.heytap.msp.bean.BizRequest;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.callback.Callback;

import java.util.UUID;

// Stand-in for the service SDK's agent base: builds the request of a method call, keeps its
// callback with the manager, and runs it in the service app when that is to be used, else locally.
public abstract class BaseSdkAgent {
    public static final String BASE_SDK_VERSION = "2.0.0";

    /** The package of the app that serves this business, once looked up. */
    protected String originAppPackageName;

    public abstract int getSdkVersionCode();

    public abstract String getSdkVersion();

    public abstract int getModuleMinCode();

    public abstract String getModuleMinVersion();

    public abstract int getAppMinCode();

    public abstract String getAppMinVersion();

    public abstract String getBizNo();

    public abstract String getOriginAppPackage();

    public boolean shouldUseApp() {
        return SdkManager.getInstance().isUseApp();
    }

    public abstract <T extends Response> void executeLocal(Request request, String methodName, Class<T> clazz);

    public <T extends Response> void executeRemote(Request request, Class<T> clazz) {
        SdkManager.getInstance().getBizAgent().execute(request, clazz);
    }

    public <R> BizRequest<R> getRemoteBizRequest(R bizRequestBody, String methodName) {
        return new BizRequest<>(methodName, bizRequestBody, getAppMinVersion(), getModuleMinVersion());
    }

    public <R, T extends Response, D> void execute(R body, String methodName, Class<T> responseType,
            Callback<BizResponse<D>> callback, Class<D> dataType) {
        BaseRequest base = new BaseRequest(getSdkVersion(), BASE_SDK_VERSION, getBizNo(), UUID.randomUUID().toString());
        boolean remote = shouldUseApp();
        BizRequest<R> biz = remote ? getRemoteBizRequest(body, methodName)
                : new BizRequest<>(methodName, body, getAppMinVersion(), getModuleMinVersion());
        Request request = new Request(base, biz);
        SdkManager.getInstance().registerCallback(request, callback, dataType);
        if (remote) {
            executeRemote(request, responseType);
        } else {
            executeLocal(request, methodName, responseType);
        }
    }

    public <T extends Response, D> void execute(String methodName, Class<T> responseType,
            Callback<BizResponse<D>> callback, Class<D> dataType) {
        execute(null, methodName, responseType, callback, dataType);
    }
}

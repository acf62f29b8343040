package com.heytap.msp.sdk.base;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;

import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.callback.HookCallback;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the service SDK's manager: keeps the context, the agent that talks to the service
// app, the callbacks of requests in flight (answered once, then dropped) and the answer hooks.
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private static final String AGENT_CLASS = "com.heytap.msp.sdk.core.BizAgentImpl";

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final List<HookCallback<BizResponse>> hooks = new CopyOnWriteArrayList<>();
    private volatile Context context;
    private volatile IBizAgent bizAgent;
    private volatile String ssoid;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context != null ? context : ActivityThread.currentApplication();
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The agent of the service app, made on first use. */
    public synchronized IBizAgent getBizAgent() {
        if (bizAgent == null) {
            try {
                bizAgent = (IBizAgent) Class.forName(AGENT_CLASS)
                        .getConstructor(Context.class, com.heytap.msp.sdk.base.interfaces.IMspStatistics.class)
                        .newInstance(getContext(), null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service agent", e);
            }
        }
        return bizAgent;
    }

    public Activity getTopActivity() {
        return ActivityLifeCallBack.getInstance().getActivity();
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    /** Silent (no UI) requests are allowed only while an account is known. */
    public boolean isSilentMode() {
        return ssoid != null && !ssoid.isEmpty();
    }

    public boolean isAppExist(Context context) {
        return SdkUtil.isInstallAppCustom(context != null ? context : getContext());
    }

    public boolean isUseApp() {
        return isAppExist(getContext());
    }

    public boolean isMspEnabled() {
        return isAppExist(getContext());
    }

    /** Looks for the service app's provider; there is none unless the app is installed. */
    public void findProvider() {
        if (!isAppExist(getContext())) {
            throw new IllegalStateException("service app not installed");
        }
    }

    public void registerHookCallback(HookCallback<BizResponse> hook) {
        if (!hooks.contains(hook)) {
            hooks.add(hook);
        }
    }

    public <D> void registerCallback(Request request, Callback<BizResponse<D>> callback, Class<D> dataType) {
        pending.put(request.getRequestId(), new Pending(request, callback, dataType));
    }

    public void removeCallback(Callback callback) {
        pending.values().removeIf(p -> p.callback == callback);
    }

    public void removeAllCallbacks() {
        pending.clear();
    }

    public void reportKeyPath(int flag, Request request) {
        if (bizAgent != null) {
            bizAgent.onKeyPath(flag, request);
        }
    }

    public void dispatchResponse(Request request, Response response) {
        onResponse(request, response);
    }

    public void onResponse(Request request, Response response) {
        onResponseById(request.getRequestId(), response);
    }

    @SuppressWarnings("unchecked")
    public void onResponseById(String requestId, Response response) {
        Pending p = pending.remove(requestId);
        if (p == null) {
            return;
        }
        BizResponse bizResponse = response == null
                ? new BizResponse<>(-1, "no response", null)
                : new BizResponse<>(response.getCode(), response.getMessage(),
                        p.dataType == null ? null : JsonUtil.fromJson(response.getData(), p.dataType));
        for (HookCallback<BizResponse> hook : hooks) {
            hook.onHook(p.request, bizResponse);
        }
        reportKeyPath(3, p.request);
        if (p.callback != null) {
            p.callback.callback(bizResponse);
        }
    }

    private static final class Pending {
        final Request request;
        final Callback callback;
        final Class<?> dataType;

        Pending(Request request, Callback callback, Class<?> dataType) {
            this.request = request;
            this.callback = callback;
            this.dataType = dataType;
        }
    }
}

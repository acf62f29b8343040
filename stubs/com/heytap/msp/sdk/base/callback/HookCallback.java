package com.heytap.msp.sdk.base.callback;

import com.heytap.msp.bean.Request;

// Stand-in for the service SDK's hook: told of every answer before the caller's callback.
public interface HookCallback<T> {
    void onHook(Request request, T response);
}

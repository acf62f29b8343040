package com.heytap.msp.sdk.base.interfaces;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;

// Stand-in for the service SDK's agent interface: runs requests against the service app.
public interface IBizAgent {
    void destroy();

    boolean isInstallAppCustom(Context context);

    Activity getTopActivity();

    void initOnSubThread();

    boolean hasBinder();

    <T extends Response> void execute(Request request, Class<T> responseType);

    <T extends Response> void connectAppUseAidl(Request request, Class<T> responseType);

    void syncMspVersionInfo();

    void onKeyPath(int flag, Request request, Object... args);
}

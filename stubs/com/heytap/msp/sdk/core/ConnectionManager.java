package com.heytap.msp.sdk.core;

import com.heytap.msp.IBizBinder;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.common.utils.SdkUtil;

// Stand-in for the service SDK's link to the account service app. The service app does not exist
// here, so no binder is ever obtained, and a request sent by intent is answered "App Not Exist"
// (20511) unless the app is installed.
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private volatile IBizBinder binder;
    private volatile int state;
    private volatile int mspVersion;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public IBizBinder getBinder() {
        return binder;
    }

    public IBizBinder obtainBinder(boolean wait) {
        return binder;
    }

    public IBizBinder reconnectBinder(boolean wait) {
        binder = null;
        return obtainBinder(wait);
    }

    /** A ping is needed once a binder is held. */
    public boolean needPing(int sdkVersion) {
        return binder != null;
    }

    public void preStart() {
        obtainBinder(false);
    }

    public void release() {
        binder = null;
        state = 0;
    }

    public void updateState(int state, int reason) {
        this.state = state;
    }

    public void syncMspVersionInfo() {
        mspVersion = SdkUtil.isInstallAppCustom(SdkManager.getInstance().getContext()) ? 1 : 0;
    }

    public <T extends Response> void connectUseIntent(Request request, Class<T> responseType) {
        SdkManager.getInstance().onResponse(request, Response.create(20511, "App Not Exist", responseType));
    }
}

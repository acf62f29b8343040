package com.heytap.msp.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.msp.account.BizSupportUtil;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.SdkManager;

// Stand-in for the service SDK's package watcher: when the account service app is installed while
// a request waits for it (and the watcher is on), the request is sent again.
public class PackageChangeReceiver extends BroadcastReceiver {
    private volatile Request request;
    private volatile boolean enabled;

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Request pending = request;
        if (!enabled || pending == null || intent.getData() == null
                || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        if (BizSupportUtil.getSupportUcPackageName(context).equals(intent.getData().getSchemeSpecificPart())) {
            request = null;
            SdkManager.getInstance().getBizAgent().execute(pending, Response.class);
        }
    }
}

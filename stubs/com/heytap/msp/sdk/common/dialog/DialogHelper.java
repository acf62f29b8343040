package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;

// Stand-in for the service SDK's "install the service app" dialog. There is no app store here:
// the dialog only tells the user, and the request is answered "app not exist".
public class DialogHelper {
    private final Activity activity;
    private final String bizNo;

    public DialogHelper(Context context, Activity activity, IBizAgent agent, String bizNo) {
        this.activity = activity;
        this.bizNo = bizNo;
    }

    public void showDownloadDialog(Request request) {
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage("The account service app (" + bizNo + ") is not installed.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        SdkManager.getInstance().onResponse(request, Response.create(20511, "App Not Exist", Response.class));
    }
}

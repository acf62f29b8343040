/*
 * Tool that opens the payment app's scan screen through a fixed deep link. It mirrors the pay-code
 * tool, and only the deep link, alias, icon and name resources differ; a tap reaches handle
 * through the base class's default callback.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.putt.OplusPuttManager;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class AlipayScanTool extends AbsTool {

    private static final String ALIPAY_SCAN_DEEPLINK =
            "alipays://platformapi/startapp?appId=10000007&chInfo=ch_oppoSide";
    private static final String ALIPAY_SCAN_ALIAS = "alipay_scan";

    public AlipayScanTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return ALIPAY_SCAN_ALIAS;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{"com.eg.android.AlipayGphone"};
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_alipay_scan;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_alipay_scan;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.eg.android.AlipayGphone"};
    }

    @Override
    public String getValidPkg() {
        // Fixed package, returned whether or not it is installed; the base isToolAvailable still
        // tests installation.
        return "com.eg.android.AlipayGphone";
    }

    @Override
    public void handle() {
        super.handle();
        // On flip devices a task for the package is cleared before launching; any exception is
        // logged and does not stop the launch.
        if (CommonFeatureOption.isFlipDevice()) {
            try {
                OplusPuttManager.getInstance().removePuttTask(12002, "com.eg.android.AlipayGphone", -1);
            } catch (Exception e) {
                DebugLog.e(TAG, "exception " + e.getMessage());
            }
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ALIPAY_SCAN_DEEPLINK));
        // Takes the package from the field filled by the base constructor's install scan rather
        // than from the override above.
        intent.setPackage(mValidPkg);
        // NEW_TASK is needed to start an activity from a non-activity context;
        // RESET_TASK_IF_NEEDED resets an existing task of the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            AppPlatformUtils.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }
}

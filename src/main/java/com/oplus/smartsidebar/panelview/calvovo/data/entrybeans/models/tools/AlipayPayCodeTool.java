/*
 * Tool that opens the payment app's pay-code screen through a fixed deep link. Alias, category,
 * icon, name and package come from overrides that return constants, and a tap reaches handle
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

public class AlipayPayCodeTool extends AbsTool {

    private static final String ALIPAY_PAYCODE_DEEPLINK =
            "alipays://platformapi/startapp?appId=20000056&chInfo=ch_oppoSide";
    private static final String ALIPAY_PAYCODE_ALIAS = "alipay_paycode";

    public AlipayPayCodeTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return ALIPAY_PAYCODE_ALIAS;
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
        return DrawableIds.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.eg.android.AlipayGphone"};
    }

    @Override
    public String getValidPkg() {
        // Returns the package even when it is not installed, so the base availability check still
        // runs its install test on it.
        return "com.eg.android.AlipayGphone";
    }

    @Override
    public void handle() {
        super.handle();
        // On flip devices a task for the package is removed first; a failure there is logged and
        // the launch still goes ahead.
        if (CommonFeatureOption.isFlipDevice()) {
            try {
                OplusPuttManager.getInstance().removePuttTask(12002, "com.eg.android.AlipayGphone", -1);
            } catch (Exception e) {
                DebugLog.e(TAG, "exception " + e.getMessage());
            }
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ALIPAY_PAYCODE_DEEPLINK));
        // Uses the field that the base constructor set only when it found the package installed,
        // not the getValidPkg override.
        intent.setPackage(mValidPkg);
        // NEW_TASK lets the activity start from a non-activity context; RESET_TASK_IF_NEEDED
        // returns an existing task for the app to its reset state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            AppPlatformUtils.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }
}

/*
 * Tool that opens the payment code screen of one payment app through a fixed deep link. Candidate,
 * valid and dependent package are all the same constant, so getValidPkg reports it even when it is
 * not installed, while the base isToolAvailable still checks installation. On click, handle builds
 * an ACTION_VIEW intent for the deep link, limits it to mValidPkg and launches it in a new task.
 * If no activity is found or the shortcut query fails, the error is logged and dropped.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;

import launcher.IntentLauncher;
import exception.ShortcutQueryException;

public class AlipayPayCodeTool extends AbsTool {
    private static final String ALIPAY_PKG_NAME = "com.eg.android.AlipayGphone";
    private static final String ALIPAY_PAYCODE_ALIAS = "alipay_paycode";
    private static final String ALIPAY_PAYCODE_DEEPLINK = "alipays://"
            + "platformapi/startapp?appId=20000056&chInfo=ch_oppoSide";

    public AlipayPayCodeTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{ALIPAY_PKG_NAME};
    }

    @Override
    public void handle() {
        super.handle();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ALIPAY_PAYCODE_DEEPLINK));
        // Uses the field the base constructor set from getPkgs, not the getValidPkg override.
        // setPackage limits resolution to that app, so no other handler of the URI scheme is
        // picked.
        intent.setPackage(mValidPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RESET_TASK_IF_NEEDED resets an existing task of the app when it is brought forward, so
        // the deep link screen is shown instead of a stale one.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            IntentLauncher.launch(intent);
        } catch (ActivityNotFoundException | ShortcutQueryException ignored) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getAlias() {
        return ALIPAY_PAYCODE_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public String[] getDependentPkgs() {
        String[] infos = new String[1];
        infos[0] = ALIPAY_PKG_NAME;
        return infos;
    }

    /**
     * Always the constant package, independent of whether the constructor found it installed.
     */
    @Override
    public String getValidPkg() {
        return ALIPAY_PKG_NAME;
    }
}

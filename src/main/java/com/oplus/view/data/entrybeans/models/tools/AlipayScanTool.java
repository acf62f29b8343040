/*
 * Tool that opens the scan screen of one payment app through a fixed deep link. It follows the
 * same pattern as the payment code tool: a single constant package serves as candidate, valid and
 * dependent package, and the base class still decides installation state. On click, handle sends
 * an ACTION_VIEW intent for the scan deep link, limited to mValidPkg and started in a new task. A
 * missing activity or a failed shortcut query is logged and dropped.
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

public class AlipayScanTool extends AbsTool {
    private static final String ALIPAY_PKG_NAME = "com.eg.android.AlipayGphone";
    private static final String ALIPAY_SCAN_ALIAS = "alipay_scan";
    private static final String ALIPAY_SCAN_DEEPLINK = "alipays://"
            + "platformapi/startapp?appId=10000007&chInfo=ch_oppoSide";

    public AlipayScanTool(Context context) {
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
                Uri.parse(ALIPAY_SCAN_DEEPLINK));
        // Reads the field the base constructor filled from getPkgs, not the getValidPkg override,
        // and limits the intent to that package so no other scheme handler is chosen.
        intent.setPackage(mValidPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RESET_TASK_IF_NEEDED resets an existing task of the app when it is brought forward, so
        // the scan screen appears rather than the last screen the user had open.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            IntentLauncher.launch(intent);
        } catch (ActivityNotFoundException | ShortcutQueryException ignored) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getAlias() {
        return ALIPAY_SCAN_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_alipay_scan;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_alipay_scan;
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
     * Returns the constant even when the app is absent; availability checks still rely on the
     * install test in isToolAvailable.
     */
    @Override
    public String getValidPkg() {
        return ALIPAY_PKG_NAME;
    }
}

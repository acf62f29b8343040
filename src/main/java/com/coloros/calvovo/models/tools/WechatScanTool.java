/*
 * Launches another app's scan screen as a tool entry. handle() builds an implicit intent with the
 * scan action and a boolean extra that marks the launch as coming from the shortcut, then passes
 * it to a_2.a. The package getters each name the same single package. The alias, category, icon
 * and name identify the tool.
 */
package com.coloros.calvovo.models.tools;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

/**
 * Wechat scan tool
 */
public class WechatScanTool extends AbsTool {
    private static final String WECHAT_SCAN_ACTION = "com.tencent.mm.action.BIZSHORTCUT";
    private static final String WECHAT_EXTRA_KEY = "LauncherUI.From.Scaner.Shortcut";
    private static final String WECHAT_SCAN_ALIAS = "wechat_scan";

    public WechatScanTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    protected void handle() {
        super.handle();
        Intent intent = new Intent();
        intent.setAction(WECHAT_SCAN_ACTION);
        // NEW_TASK lets the start work from a context that is not an activity. CLEAR_TOP clears
        // any activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            Bundle bundle = null;
            if (mIsZoomWindow) {
                bundle = ActivityOptions.makeBasic().toBundle();
            }

            // Outside zoom window mode, or if toBundle gave null, an empty bundle is used so
            // putExtras always receives a bundle.
            if(bundle == null ){
                bundle = new Bundle();
            }
            intent.putExtra(WECHAT_EXTRA_KEY, true)
                .putExtras(bundle);

            a_2.a(intent);
        } catch (ActivityNotFoundException | com.oplus.compat.h.a.a_2 ex) {
            DebugLog.d(TAG,"handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getAlias() {
        return WECHAT_SCAN_ALIAS;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_wechat_scan;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_wechat_scan;
    }

    @Override
    public String getValidPkg() {
        return "com.tencent.mm";
    }
}

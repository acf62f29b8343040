/*
 * Sidebar tool that opens the scanner of a fixed package through an implicit shortcut action
 * carrying a boolean marker extra. When mIsZoomWindow is set, an ActivityOptions bundle is built
 * and its entries are merged into the intent extras; otherwise an empty bundle is merged. Like the
 * pay-code tool, it returns the fixed package from getValidPkg and logs launch failures at debug
 * level.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;

import launcher.ActivityLauncher;
import errors.ShortcutQueryException;

public class WechatScanTool extends AbsTool {
    private static final String WECHAT_SCAN_ALIAS = "wechat_scan";
    private static final String WECHAT_SCAN_ACTION = "com.tencent.mm.action.BIZSHORTCUT";
    private static final String WECHAT_EXTRA_KEY = "LauncherUI.From.Scaner.Shortcut";
    
    public WechatScanTool(Context context) {
        super(context);
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public void handle(){
        super.handle();
        Intent intent = new Intent();
        intent.setAction(WECHAT_SCAN_ACTION);
        // CLEAR_TOP finishes activities above an existing instance of the target instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try{
            // bundle stays null outside zoom-window mode. The check below replaces that null with
            // an empty Bundle, so putExtras always receives an object.
            Bundle bundle = null;
            if (mIsZoomWindow){
                ActivityOptions options = ActivityOptions.makeBasic();
                bundle = options.toBundle();
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            intent.putExtra(WECHAT_EXTRA_KEY, true);
            // putExtras copies the bundle's entries into the intent's extras alongside the marker.
            // ActivityLauncher.startActivity receives only the intent.
            intent.putExtras(bundle);
            ActivityLauncher.startActivity(intent);
        }catch (ActivityNotFoundException | ShortcutQueryException e){
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getValidPkg() {
        return "com.tencent.mm";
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
}

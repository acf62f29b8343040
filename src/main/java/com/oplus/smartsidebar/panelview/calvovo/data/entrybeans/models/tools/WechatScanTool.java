/*
 * Defines a tool entry bound to one fixed third-party package. Its handle fires an action intent
 * marked with a boolean extra. The dependency, listed package and valid package are all that same
 * package. The launch goes through AppPlatformUtils, and a missing handler is only logged.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class WechatScanTool extends AbsTool {

    private static final String WECHAT_SCAN_ALIAS = "wechat_scan";
    private static final String WECHAT_SCAN_ACTION = "com.tencent.mm.action.BIZSHORTCUT";
    private static final String WECHAT_EXTRA_KEY = "LauncherUI.From.Scaner.Shortcut";

    public WechatScanTool(Context context) {
        super(context);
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
    public String[] getDependentPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_wechat_scan;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_wechat_scan;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public String getValidPkg() {
        return "com.tencent.mm";
    }

    @Override
    public void handle() {
        super.handle();
        Intent intent = new Intent();
        intent.setAction(WECHAT_SCAN_ACTION);
        // NEW_TASK is combined with CLEAR_TOP, so an existing target activity is brought forward
        // and any activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            Bundle options;
            // When mIsZoomWindow is set, the bundle from ActivityOptions.makeBasic() is merged
            // into the intent extras. Otherwise an empty Bundle is merged, which adds no keys.
            if (mIsZoomWindow) {
                options = ActivityOptions.makeBasic().toBundle();
            } else {
                options = null;
            }
            Bundle bundle = options == null ? new Bundle() : options;
            intent.putExtra(WECHAT_EXTRA_KEY, true);
            intent.putExtras(bundle);
            AppPlatformUtils.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }
}

/*
 * Provides a tool that, when clicked, asks OplusBackgroundTaskManager to keep the current top app
 * playing with the screen off. It shows a not-supported toast when the top package is on the block
 * list or cannot move to the background. Availability adds RealmeUtils.isToolAvailable to the base
 * checks.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.smartsidebar.R;

public class PocketTool extends AbsTool {
    public static final String POCKET_MODE_ALIAS = "pocket_mode";

    public PocketTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return POCKET_MODE_ALIAS;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_pocket_run;
    }

    @Override
    public int getNameRes() {
        return R.string.realme_screen_off_run_tool;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.android.systemui"};
    }

    @Override
    public void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");
        // Without platform support the click only logs and returns.
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager instance = OplusBackgroundTaskManager.getInstance();
        // The block list is checked before the manager is asked. A listed package therefore gets
        // the toast even if it could move to the background.
        if (BgToolBlockListUtils.getInstance().isContainsPocketPkg(RealmeUtils.getCurrentTopPackageName(this.mContext))) {
            Toast.makeText(this.mContext, this.mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
        } else if (instance.isTopCanMoveToBackground()) {
            instance.playWhenScreenOff();
        } else {
            Toast.makeText(this.mContext, this.mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && RealmeUtils.isToolAvailable();
    }
}

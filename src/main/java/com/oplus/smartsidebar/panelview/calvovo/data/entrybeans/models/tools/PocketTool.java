/*
 * Sidebar tool, alias "pocket_mode", that asks OplusBackgroundTaskManager to keep the top app
 * playing with the screen off. Before that it checks platform support, the pocket block list for
 * the current top package, and whether the top task can move to the background. If the list or the
 * move check fails, a toast is shown. Availability needs both the base check and
 * RealmeUtils.isToolAvailable.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import com.coloros.smartsidebar.R;


import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;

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
    public String[] getPkgs() {
        return new String[]{"com.android.systemui"};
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
    public void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager mManager = OplusBackgroundTaskManager.getInstance();
        // Uses the pocket block list (isContainsPocketPkg) rather than the background list, and
        // unlike the background-run tool it has no restore branch.
        boolean isBgToolBlockListPkg = BgToolBlockListUtils.getInstance().isContainsPocketPkg(RealmeUtils.getCurrentTopPackageName(mContext));
        if (isBgToolBlockListPkg) {
            Toast.makeText(mContext, mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
        } else if (mManager.isTopCanMoveToBackground()) {
            // Runs only once the top task passes the can-move check; both failure paths show the
            // same toast.
            mManager.playWhenScreenOff();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && RealmeUtils.isToolAvailable();
    }
}

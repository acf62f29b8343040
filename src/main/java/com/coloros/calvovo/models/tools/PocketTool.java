/*
 * Offers a screen-off playback entry tied to the package in getPkgs, available only when both the
 * base check and RealmeUtils.isToolAvailable pass. handle checks in order that
 * OplusBackgroundTaskManager is supported, that the current top package is not on the pocket block
 * list, and that the manager reports the top app can move to the background. Only then does it
 * call playWhenScreenOff; otherwise it shows a not-supported toast, or only logs when support is
 * missing.
 */
package com.coloros.calvovo.models.tools;

import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.smartsidebar.R;

/**
 * Represent background run entry.
 */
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
    public int getNameRes() {
        return R.string.realme_screen_off_run_tool;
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
    public String[] getPkgs() {
        return new String[]{"com.android.systemui"};
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && RealmeUtils.isToolAvailable();
    }

    @Override
    protected void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");

        // Returning here skips getInstance, so the manager is fetched only on supported devices.
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager instance = OplusBackgroundTaskManager.getInstance();
        // A blocked top package gets the toast without the manager being asked.
        if (BgToolBlockListUtils.getInstance().isContainsPocketPkg(
                RealmeUtils.getCurrentTopPackageName(mContext))) {
            Toast.makeText(mContext, mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
        } else {
            // Both refusals show the same toast text, so the user sees no difference between them.
            if (instance.isTopCanMoveToBackground()) {
                instance.playWhenScreenOff();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.realme_screen_off_run_tool_not_support), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Sidebar tool, alias "background_run", that toggles the top task through
 * OplusBackgroundTaskManager: it restores a background task to full screen if one exists, or else
 * sends the current full-screen task to the background. A toast is shown when the top package is
 * on the background block list or the top task cannot be moved. The tool is available only when
 * both the base check and RealmeUtils.isToolAvailable hold.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import com.coloros.smartsidebar.R;


import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;

public class BackgroundRunTool extends AbsTool {
    public static final String BACKGROUND_RUN_ALIAS = "background_run";

    public BackgroundRunTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return BACKGROUND_RUN_ALIAS;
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
        return R.drawable.coloros_ep_tool_background_run;
    }

    @Override
    public int getNameRes() {
        return R.string.realme_background_run_tool;
    }

    @Override
    public void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");
        // Without platform support the click ends after the base handling and a log line, with no
        // toast.
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager mManager = OplusBackgroundTaskManager.getInstance();
        // Restoring comes first: when a background activity exists, the block list and the
        // can-move check are never consulted.
        if (mManager.hasBackgroundActivity()) {
            DebugLog.d(TAG, "to resume");
            mManager.resumeTopBackgroundTaskRecordToFullScreen();
        } else {
            // The block list is checked against whatever package is on top at click time, before
            // any move is tried.
            boolean isBgToolBlockListPkg = BgToolBlockListUtils.getInstance().isContainsBgPkg(RealmeUtils.getCurrentTopPackageName(mContext));
            if (isBgToolBlockListPkg) {
                Toast.makeText(mContext, mContext.getString(R.string.realme_background_run_tool_not_support), Toast.LENGTH_SHORT).show();
            } else if (mManager.isTopCanMoveToBackground()) {
                DebugLog.d(TAG, "move back");
                mManager.moveTopFullScreenTaskRecordToBackground();
            } else {
                // A blocked package and a task that cannot move both end in the same "not
                // supported" toast.
                Toast.makeText(mContext, mContext.getString(R.string.realme_background_run_tool_not_support), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && RealmeUtils.isToolAvailable();
    }
}

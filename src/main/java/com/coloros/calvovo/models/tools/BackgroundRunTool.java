/*
 * Moves the foreground task between full screen and background through the system background task
 * manager. handle stops when the manager is unsupported. If a task is already in the background,
 * it is brought back to full screen. Otherwise the top full-screen task is sent to the background,
 * unless its package is on the block list or the manager reports that it cannot move; in either of
 * those cases a short toast is shown. Availability requires the system UI package plus one extra
 * utility check.
 */
package com.coloros.calvovo.models.tools;

import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.smartsidebar.R;

public class BackgroundRunTool extends AbsTool {
    public static final String BACKGROUND_RUN_ALIAS = "background_run";

    public BackgroundRunTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{
                "com.android.systemui"
        };
    }

    @Override
    public boolean isToolAvailable() {
        // The base check runs first, so the extra utility check runs only when the system UI
        // package passes.
        return super.isToolAvailable() && RealmeUtils.isToolAvailable();
    }

    @Override
    protected void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager manager = OplusBackgroundTaskManager.getInstance();
        // A task already in the background takes priority: the click resumes it instead of
        // backgrounding the current top task.
        if (manager.hasBackgroundActivity()) {
            DebugLog.d(TAG, "to resume");
            manager.resumeTopBackgroundTaskRecordToFullScreen();
        } else {
            String topPkg = RealmeUtils.getCurrentTopPackageName(mContext);
            // A block-listed top package gets the same toast as a task that cannot move, and the
            // manager is never asked about it.
            if (BgToolBlockListUtils.getInstance().isContainsBgPkg(topPkg)) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.realme_background_run_tool_not_support),
                        Toast.LENGTH_SHORT).show();
            } else if (manager.isTopCanMoveToBackground()) {
                DebugLog.d(TAG, "move back");
                manager.moveTopFullScreenTaskRecordToBackground();
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.realme_background_run_tool_not_support),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String getAlias() {
        return BACKGROUND_RUN_ALIAS;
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
    public int getCategory() {
        return 1;
    }
}

/*
 * Tool that switches the foreground task between full screen and background using the background
 * task manager. Its only candidate package is the system UI package, which the base constructor
 * makes the valid package when it is installed. Availability also requires a separate device-level
 * check. A click either resumes an existing background task or moves the current top task into the
 * background. Otherwise a short toast says the action is not supported.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.app.OplusBackgroundTaskManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.smartsidebar.R;

public class BackgroundRunTool extends AbsTool {
    public static final String BACKGROUND_RUN_ALIAS = "background_run";
    private static final String SYSTEMUI_PKG_NAME = "com.android.systemui";

    public BackgroundRunTool(Context context) {
        super(context);
    }

    /**
     * The system UI package stands in as the dependency, so base availability hinges on it being
     * installed and enabled.
     */
    @Override
    public String[] getPkgs() {
        return new String[]{SYSTEMUI_PKG_NAME};
    }

    @Override
    public void handle() {
        super.handle();
        DebugLog.d(TAG, "handle click");
        // Devices whose manager reports no support get only a log line, with no toast.
        if (!OplusBackgroundTaskManager.isSupport()) {
            DebugLog.d(TAG, "not support");
            return;
        }
        OplusBackgroundTaskManager bgManager = OplusBackgroundTaskManager.getInstance();
        // An existing background task takes priority: it is brought back to full screen instead of
        // sending another task away.
        if (bgManager.hasBackgroundActivity()) {
            DebugLog.d(TAG, "to resume");
            bgManager.resumeTopBackgroundTaskRecordToFullScreen();
        } else {
            // Packages on the block list are never moved; the user sees the not-supported toast
            // instead.
            if (BgToolBlockListUtils.getInstance()
                    .isContainsBgPkg(RealmeUtils.getCurrentTopPackageName(mContext))) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.realme_background_run_tool_not_support),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Even for packages not on the block list, the manager has the last say; when it
                // refuses, the same toast is shown.
                if (bgManager.isTopCanMoveToBackground()) {
                    DebugLog.d(TAG, "move back");
                    bgManager.moveTopFullScreenTaskRecordToBackground();
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.realme_background_run_tool_not_support),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean isToolAvailable() {
        // Both the base package check and the device-level check must pass; the base check runs
        // first and short-circuits.
        return super.isToolAvailable()
                && RealmeUtils.isToolAvailable();
    }

    @Override
    public String getAlias() {
        return BACKGROUND_RUN_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.realme_background_run_tool;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_background_run;
    }

    @Override
    public int getCategory() {
        return 1;
    }
}

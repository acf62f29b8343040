/*
 * Takes a screenshot through OplusScreenshotManager when the tool is clicked, after a 250 ms delay
 * posted on the main handler. The request bundle names this app as the source and sets the status
 * bar, navigation bar and global action flags to false. It also passes the current landscape state
 * as the orientation.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.SurfaceConfigurationUtil;
import com.coloros.smartsidebar.R;
import com.oplus.screenshot.OplusLongshotUtils;
import com.oplus.screenshot.OplusScreenshotManager;
import com.oplus.view.data.entrybeans.models.apps.Consts;

import helpers.MainHandlerHolder;

public class ScreenShotTool extends AbsTool {
    /**
     * Milliseconds between the click and the screenshot request.
     */
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 250;
    private static final String SCREEN_SHOT_ALIAS = "screen_shot";
    private static final String SCREEN_SHOT_SOURCE = "CalvoVo";

    public ScreenShotTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SCREEN_SHOT_ALIAS;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_screen_shot;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_screen_shot;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{Consts.PKG_SCREEN_SHOT};
    }

    @Override
    public void handle() {
        super.handle();
        MainHandlerHolder.instance.getHandler().postDelayed(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("screenshot_source", SCREEN_SHOT_SOURCE);
            bundle.putBoolean("statusbar_visible", false);
            bundle.putBoolean("navigationbar_visible", false);
            bundle.putBoolean("global_action_visible", false);
            // The orientation is read when the delayed task runs, not at click time, so a rotation
            // within the 250 ms is reflected.
            bundle.putBoolean("screenshot_orientation", SurfaceConfigurationUtil.Companion.isLandScape());
            OplusScreenshotManager screenshotManager = OplusLongshotUtils.getScreenshotManager(this.mContext);
            // If no manager is available, nothing is captured and only a failure line is logged.
            if (screenshotManager != null) {
                screenshotManager.takeScreenshot(bundle);
                DebugLog.d(TAG, "takeScreenshot : SUCCESS");
                return;
            }
            DebugLog.d(TAG, "takeScreenshot : FAILED");
        }, DURATION_DELAY_RESPOND_SCREENSHOT);
    }
}

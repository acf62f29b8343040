/*
 * Provides the full-screen screenshot entry. The request runs after 250 ms when needLaunchDelay is
 * set and with no delay otherwise, and its timing is reported under sidebar#shot. Unlike the area
 * tool, availability rests only on the base check.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.SurfaceConfigurationUtil;
import com.oplus.screenshot.OplusLongshotUtils;
import com.oplus.screenshot.OplusScreenshotManager;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.UUID;

/**
 * Takes a full screenshot through the system screenshot manager, on the IO handler, tagged with
 * the "CalvoVo" source.
 */
public class ScreenShotTool extends AbsScreenshotTool {
    private static final String SCREEN_SHOT_ALIAS = "screen_shot";
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 250;
    private static final String TAKE_SCREENSHOT_DESC = "sidebar#shot";

    private static final String SCREEN_SHOT_SOURCE = "CalvoVo";

    public ScreenShotTool(Context context) {
        super(context);
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_screen_shot;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_screen_shot;
    }

    @Override
    public String getAlias() {
        return SCREEN_SHOT_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        String[] pkgs = {Consts.PKG_SCREEN_SHOT};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        // Taken at the tap rather than inside the runnable, so the start time covers the launch
        // delay. The boxed Long is unboxed when it is stored in the bundle and passed to the
        // report.
        final Long startTime = SystemClock.uptimeMillis();
        final Handler handler = ThreadUtil.instance.getIOHandler();
        handler.postDelayed(() -> {
            Bundle bundle = new Bundle();
            // A random UUID without its dashes gives 32 hex characters that tie the screenshot
            // request to its performance report.
            String relationId = UUID.randomUUID().toString().replace("-", "");
            bundle.putString("screenshot_relation_id", relationId);
            bundle.putLong("screenshot_start_time", startTime);
            bundle.putString("screenshot_source", SCREEN_SHOT_SOURCE);
            // The three visibility flags are set to false. The orientation flag follows the
            // landscape state at the moment the runnable runs, not at the tap.
            bundle.putBoolean("statusbar_visible", false);
            bundle.putBoolean("navigationbar_visible", false);
            bundle.putBoolean("global_action_visible", false);
            bundle.putBoolean("screenshot_orientation", SurfaceConfigurationUtil.Companion.isLandScape());
            OplusScreenshotManager screenshotManager =
                    OplusLongshotUtils.getScreenshotManager(mContext);
            // Without a manager only FAILED is logged; no screenshot is taken and nothing is
            // reported.
            if (screenshotManager != null) {
                try {
                    screenshotManager.takeScreenshot(bundle);
                } finally {
                    reportScreenshotPerformance(mContext, relationId, TAKE_SCREENSHOT_DESC, startTime);
                }
                DebugLog.d(TAG, "takeScreenshot : SUCCESS");
            } else {
                DebugLog.d(TAG, "takeScreenshot : FAILED");
            }
        }, needLaunchDelay ? DURATION_DELAY_RESPOND_SCREENSHOT : 0);
    }

    @Override
    public int getCategory() {
        return 1;
    }
}

/*
 * Takes an area screenshot through the system screenshot manager on the IO handler and reports its
 * timing under the sidebar#area tag. The tool is offered only when the screenshot package declares
 * the startSource meta-data flag, which checkScreenShotArea tests on top of the base availability
 * check.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.SurfaceConfigurationUtil;
import com.oplus.screenshot.OplusLongshotUtils;
import com.oplus.screenshot.OplusScreenshotManager;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.UUID;

public class ScreenShotAreaTool extends AbsScreenshotTool {
    private static final String SCREEN_SHOT_ALIAS = "screen_shot_area";

    private static final String SCREEN_SHOT_AREA_START_SOURCE = "startSource";
    private static final String SCREEN_SHOT_AREA_SOURCE = "AreaScreenshot_smartsidebar";

    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 250;

    private static final String AREA_SCREENSHOT_DESC = "sidebar#area";

    private boolean checkScreenShotArea() {
        return CalvoVoUtils.isMetaDataSupportByPackage(Consts.PKG_SCREEN_SHOT,
                SCREEN_SHOT_AREA_START_SOURCE);
    }

    public ScreenShotAreaTool(Context context) {
        super(context);
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_screen_shot_area;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_screen_shot_area;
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
        // Captured before posting, so the reported start time includes the 250 ms delay when
        // needLaunchDelay is set. Example: a tap at uptime 10000 still reports 10000, though the
        // shot runs near 10250.
        final long uptimeMillis = SystemClock.uptimeMillis();
        final Handler handler = ThreadUtil.instance.getIOHandler();
        handler.postDelayed(() -> {
            Bundle bundle = new Bundle();
            // A random UUID with its four dashes removed gives 32 hex characters that link this
            // screenshot request to its performance report.
            String relationId = UUID.randomUUID().toString().replace("-", "");
            bundle.putString("screenshot_relation_id", relationId);
            bundle.putLong("screenshot_start_time", uptimeMillis);
            // The AreaScreenshot_smartsidebar source is what sets this request apart from the full
            // screenshot tool, whose bundle is otherwise built the same way.
            bundle.putString("screenshot_source", SCREEN_SHOT_AREA_SOURCE);
            bundle.putBoolean("statusbar_visible", false);
            bundle.putBoolean("navigationbar_visible", false);
            bundle.putBoolean("global_action_visible", false);
            bundle.putBoolean("screenshot_orientation", SurfaceConfigurationUtil.Companion.isLandScape());
            OplusScreenshotManager screenshotManager =
                    OplusLongshotUtils.getScreenshotManager(mContext);
            // A null manager only logs FAILED; neither the screenshot nor the report happens.
            if (screenshotManager != null) {
                try {
                    screenshotManager.takeScreenshot(bundle);
                } finally {
                    reportScreenshotPerformance(mContext, relationId, AREA_SCREENSHOT_DESC, uptimeMillis);
                }
                DebugLog.d(TAG, "takeScreenshotArea : SUCCESS");
            } else {
                DebugLog.d(TAG, "takeScreenshotArea : FAILED");
            }
        }, needLaunchDelay ? DURATION_DELAY_RESPOND_SCREENSHOT : 0);
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && checkScreenShotArea();
    }

    @Override
    public int getCategory() {
        return 1;
    }
}

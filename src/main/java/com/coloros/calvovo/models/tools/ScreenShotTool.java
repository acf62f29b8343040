/*
 * Takes a screenshot through OplusScreenshotManager after a 250 ms delay posted on ThreadPool. The
 * delayed task builds a Bundle that names this source, hides the status bar, navigation bar and
 * global actions, and records landscape state. It then passes the bundle to takeScreenshot, or
 * logs a failure when no manager is returned.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.os.Bundle;

import com.coloros.calvovo.models.apps.Consts;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.SurfaceConfigurationUtil;
import com.coloros.calvovo.utils.ThreadPool;
import com.coloros.smartsidebar.R;
import com.oplus.screenshot.OplusLongshotUtils;
import com.oplus.screenshot.OplusScreenshotManager;

/**
 * Represent screenshot entry.
 */
public class ScreenShotTool extends AbsTool {
    private static final String SCREEN_SHOT_ALIAS = "screen_shot";
    /**
     * Milliseconds passed to ThreadPool.postDelayed; handle returns before the capture runs.
     */
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 250L;
    private static final String SCREEN_SHOT_SOURCE = "CalvoVo";

    public ScreenShotTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SCREEN_SHOT_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_screen_shot;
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
    public String[] getPkgs() {
        return new String[] { Consts.PKG_SCREEN_SHOT };
    }

    @Override
    protected void handle() {
        super.handle();

        //delay handler, and hide statusbar/nav-bar/global actions dialog in screen shot.
        ThreadPool.postDelayed(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("screenshot_source",
                    SCREEN_SHOT_SOURCE);
            bundle.putBoolean("statusbar_visible",
                    false);
            bundle.putBoolean("navigationbar_visible",
                    false);

            bundle.putBoolean("global_action_visible",
                    false);
            bundle.putBoolean("screenshot_orientation",
                    SurfaceConfigurationUtil.Companion.isLandScape());
            OplusScreenshotManager mgr = OplusLongshotUtils.getScreenshotManager(mContext);
            // With a null manager nothing is captured; only the failure line is logged.
            if (mgr != null) {
                mgr.takeScreenshot(bundle);
                DebugLog.d(TAG, "takeScreenshot : SUCCESS");
            } else {
                DebugLog.d(TAG, "takeScreenshot : FAILED");
            }
        }, DURATION_DELAY_RESPOND_SCREENSHOT);

    }
}

/*
 * Starts the movie-shot subtitle splice service on realme-brand devices. The start runs on the IO
 * handler after a fixed 150 ms delay.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.oplus.smartsidebar.utils.ThreadUtil;

public class SubtitleSpliceTool extends AbsTool {
    private static final String SUBTITLE_SPLICE_ALIAS = "subtitle_splice";
    private static final String ACTION_MOVIE_SHOT = "com.coloros.screenshot.MOVIE_SHOT";
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 150;

    public SubtitleSpliceTool(Context context) {
        super(context);
    }

    @Override
    public int getNameRes() {
        return StringIds.realme_subtitle_splice_tool;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_subtitle_splice;
    }

    @Override
    public String getAlias() {
        return SUBTITLE_SPLICE_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        String[] pkgs = {"com.realme.movieshot"};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        final Handler handler = ThreadUtil.instance.getIOHandler();
        // The delay always applies, with no needLaunchDelay switch as in the screenshot tools, and
        // the service is started as a foreground service.
        handler.postDelayed(() -> {
            try {
                Intent it = new Intent();
                it.setPackage("com.realme.movieshot");
                it.setAction(ACTION_MOVIE_SHOT);
                mContext.startForegroundService(it);
            } catch (Exception e) {
                DebugLog.e(TAG, "handle startActivity", e);
            }
        }, DURATION_DELAY_RESPOND_SCREENSHOT);
    }

    @Override
    public boolean isToolAvailable() {
        // Both the base check and the realme brand test must pass.
        return super.isToolAvailable() && RealmeUtils.isRealmeBrand();
    }

    @Override
    public int getCategory() {
        return 1;
    }
}

/*
 * Sends the movie-shot action as a foreground service start after a 150 ms delay posted on
 * ThreadPool. The tool is available only when the base check passes and RealmeUtils.isRealmeBrand
 * is true.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.calvovo.utils.ThreadPool;
import com.coloros.smartsidebar.R;

/**
 * subtitle splice service bridge model.
 */
public class SubtitleSpliceTool extends AbsTool {
    private static final String SUBTITLE_SPLICE_ALIAS = "subtitle_splice";
    private static final String ACTION_MOVIE_SHOT = "com.coloros.screenshot.MOVIE_SHOT";
    /**
     * Milliseconds before the service start runs; handle returns first.
     */
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 150L;

    public SubtitleSpliceTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SUBTITLE_SPLICE_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.realme_subtitle_splice_tool;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_subtitle_splice;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.realme.movieshot"};
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    protected void handle() {
        super.handle();
        ThreadPool.postDelayed(() -> {
            Intent intent = new Intent();
            // The package is hardcoded here rather than taken from mValidPkg, so it matches
            // getPkgs only because the strings are the same.
            intent.setPackage("com.realme.movieshot");
            intent.setAction(ACTION_MOVIE_SHOT);
            // A service started this way must call startForeground soon after starting, or the
            // system stops it.
            mContext.startForegroundService(intent);
        }, DURATION_DELAY_RESPOND_SCREENSHOT);
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && RealmeUtils.isRealmeBrand();
    }
}

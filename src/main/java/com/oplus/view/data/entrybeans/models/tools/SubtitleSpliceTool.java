/*
 * Sidebar tool that triggers a movie-shot capture by starting a foreground service in a fixed
 * package. It is offered only when the base availability check and the brand check in RealmeUtils
 * both pass.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.RealmeUtils;
import com.coloros.smartsidebar.R;

import handler.MainHandlerHolder;

public class SubtitleSpliceTool extends AbsTool {
    private static final String SUBTITLE_SPLICE_ALIAS = "subtitle_splice";
    private static final String ACTION_MOVIE_SHOT = "com.coloros.screenshot.MOVIE_SHOT";

    /**
     * Delay in milliseconds between handle returning and the service start on the main-thread
     * handler.
     */
    private static final long DURATION_DELAY_RESPOND_SCREENSHOT = 150L;

    public SubtitleSpliceTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.realme.movieshot"};
    }

    @Override
    public void handle(){
        super.handle();
        // The intent is built and sent only when the posted runnable runs, 150 ms later. It
        // targets the fixed package from getPkgs, not mValidPkg.
        MainHandlerHolder.INSTANCE.getHandler().postDelayed(() -> {
            Intent intent = new Intent();
            intent.setPackage("com.realme.movieshot");
            intent.setAction(ACTION_MOVIE_SHOT);
            mContext.startForegroundService(intent);
        }, DURATION_DELAY_RESPOND_SCREENSHOT);
    }

    @Override
    public boolean isToolAvailable() {
        // Short-circuits, so the brand check runs only when the base availability check passes.
        return super.isToolAvailable() && RealmeUtils.isRealmeBrand();
    }

    @Override
    public String getAlias() {
        return SUBTITLE_SPLICE_ALIAS;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_subtitle_splice;
    }

    @Override
    public int getNameRes() {
        return R.string.realme_subtitle_splice_tool;
    }
}

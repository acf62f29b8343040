/*
 * Keeps the float bar's screen position in memory and saves it in a private shared-preferences
 * file, and works out a float bar alpha from FloatBarUtil. init loads the saved position and then
 * computes the alpha, while savePos writes a new position to both memory and preferences, but only
 * in portrait. getPos hands out copies of the stored point, and getSide maps that point and the
 * display rotation to POS_FLOAT_BAR_LEFT or POS_FLOAT_BAR_RIGHT. mContext must be set by init or
 * initPos before savePos has any effect.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;
import android.view.Surface;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.utils.FloatBarUtil;

public class FloatBarDataHelper extends AbsHelper {
    private static final String TAG = "FloatBarDataHelper";

    private static final String EDGE_PANEL_SP = "edge_panel_prefs";
    private static final String EDGE_FLOAT_BAR_X_SP_KEY = "float_bar_x";
    private static final String EDGE_FLOAT_BAR_Y_SP_KEY = "float_bar_y";

    public static final int POS_FLOAT_BAR_LEFT = 0;
    public static final int POS_FLOAT_BAR_RIGHT = 1;

    /**
     * Shared position read by getPos, getSide and print; it starts at (0, 0) and is changed in
     * place by set rather than replaced.
     */
    private volatile Point mFloatBarPos = new Point();

    /**
     * get float bar.
     *
     * @return the position of float bar
     */
    public Point getPos() {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getPos", "pos = " + mFloatBarPos);
        }
        // A copy is returned so callers cannot move the stored point by changing the result.
        return new Point(mFloatBarPos);
    }

    /**
     * get side.
     *
     * @param rotation rotation of display
     * @param screenWidth screenWidth of display
     * @return side
     */
    public int getSide(int rotation, int screenWidth) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getSide", "rotation = " + rotation + ", screenWidth = " + screenWidth
                    + ", pos = " + mFloatBarPos);
        }
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // In portrait the horizontal midpoint decides, and the midpoint itself counts as
            // right: for screenWidth 1080, x = 540 gives right and x = 539 gives left.
            return mFloatBarPos.x >= screenWidth / 2 ? POS_FLOAT_BAR_RIGHT : POS_FLOAT_BAR_LEFT;
        }
        // In landscape the side follows the rotation: 90 is left, otherwise right.
        return rotation != Surface.ROTATION_90 ? POS_FLOAT_BAR_RIGHT : POS_FLOAT_BAR_LEFT;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Loads the stored position first, then computes the static alpha that every caller of
        // Alpha.getAlpha shares.
        initPos(context);
        Alpha.init(context);
    }

    /**
     * initPos.
     *
     * @param context context
     */
    public void initPos(Context context) {
        DebugLog.d(TAG, "initPos");
        // initPos stores the context itself, so it also works as a standalone reload; a null
        // context leaves mContext null, which makes savePos return without doing anything.
        mContext = context;
        if (mContext == null) {
            return;
        }
        try {
            SharedPreferences sp = mContext.getSharedPreferences(EDGE_PANEL_SP, Context.MODE_PRIVATE);
            // A missing key reads as 0, so a first run starts at (0, 0); if an exception is
            // thrown, the previous in-memory position is kept.
            mFloatBarPos.set(
                    sp.getInt(EDGE_FLOAT_BAR_X_SP_KEY, 0), sp.getInt(EDGE_FLOAT_BAR_Y_SP_KEY, 0));
        } catch (Exception e) {
            DebugLog.e(TAG, "initPos", e);
        }
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- position -------------------------");
        Log.d(TAG, "pos = " + mFloatBarPos);
    }

    /**
     * save position.
     *
     * @param x x
     * @param y y
     * @param isPortrait isPortrait
     */
    public void savePos(int x, int y, boolean isPortrait) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "savePos", "pos = " + mFloatBarPos + ", x = " + x + ", y = " + y);
        }
        if (mContext == null) {
            return;
        }
        // Skipping an unchanged position avoids a synchronous preferences write on every repeated
        // call.
        if (mFloatBarPos.equals(x, y)) {
            return;
        }
        // Landscape coordinates are never stored, so the saved value always refers to the portrait
        // layout that getSide's midpoint test uses.
        if (!isPortrait) {
            DebugLog.d(TAG, "savePos", "Don't save float bar position under landscape orientation.");
            return;
        }
        // The in-memory point is updated before the write, so it holds the new position even when
        // commit returns false or throws.
        mFloatBarPos.set(x, y);
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(EDGE_PANEL_SP, 0).edit();
            editor.putInt(EDGE_FLOAT_BAR_X_SP_KEY, x);
            editor.putInt(EDGE_FLOAT_BAR_Y_SP_KEY, y);
            // commit writes synchronously and reports success, which is only logged.
            boolean isSaved =  editor.commit();
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "savePos", "save pos result is " + isSaved);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "savePos", e);
        }
    }

    /**
     * Static holder for the float bar alpha on a 0 to 255 scale; sAlpha stays 0 until init runs.
     */
    public static class Alpha {
        private static final String TAG = "Alpha";

        private static final int ALPHA_DIVIDEND = 100;
        private static final int ALPHA_OFFSET = 20;
        private static final int ALPHA_MAX = 255;

        private static int sAlpha;

        public static int getAlpha() {
            return sAlpha;
        }

        /**
         * init.
         *
         * @param context context
         */
        public static void init(Context context) {
            int value = FloatBarUtil.getFloatBarAlpha();
            Log.d(TAG, "Alpha.init() value = " + value);
            // The raw value is offset by 20 and scaled by 255/100 with integer division: 80 gives
            // 100 * 255 / 100 = 255, and 0 gives 5100 / 100 = 51. The result is not clamped, so a
            // value above 80 yields more than 255.
            sAlpha = (value + ALPHA_OFFSET) * ALPHA_MAX / ALPHA_DIVIDEND;
        }
    }
}

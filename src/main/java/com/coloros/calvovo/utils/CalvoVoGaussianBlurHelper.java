/*
 * Renders the current wallpaper into a bitmap, blurs and darkens it through the blur library, and
 * wraps the result as a drawable; one lazily created instance serves all callers. Nothing is
 * cached, so each call repeats the drawing and blurring.
 */
package com.coloros.calvovo.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.calvofen.gaussianblurlib.GaussianBlurHelper;

/**
 * Blurred copy of the wallpaper, used as the background of the edit mode.
 */
public class CalvoVoGaussianBlurHelper {
    private static final String TAG = "CalvoVoGaussianBlurHelper";
    private static final int BLUR_RADIUS = 25;
    private static final float BRIGHTNESS = 0.8f;
    private static volatile CalvoVoGaussianBlurHelper sInstance;

    public static CalvoVoGaussianBlurHelper getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (sInstance == null) {
            synchronized (CalvoVoGaussianBlurHelper.class) {
                if (sInstance == null) {
                    sInstance = new CalvoVoGaussianBlurHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Without a readable wallpaper the background is plain black.
     */
    public Drawable getGaussianDrawable(Context context) {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
            if (wallpaper != null) {
                // Intrinsic sizes are -1 for drawables with no size, and createBitmap rejects
                // sizes below 1, so each side is clamped to at least 1 pixel.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, wallpaper.getIntrinsicWidth()),
                        Math.max(1, wallpaper.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                wallpaper.draw(new Canvas(bitmap));
                Bitmap blurred = GaussianBlurHelper.getInstance().blurWithRadius(bitmap, BLUR_RADIUS, BRIGHTNESS, false);
                return new BitmapDrawable(context.getResources(), blurred);
            }
        } catch (Throwable t) {
            DebugLog.e(TAG, "getGaussianDrawable", t);
        }
        return new ColorDrawable(Color.BLACK);
    }
}

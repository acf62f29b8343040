/*
 * Blurs a bitmap into a new ARGB_8888 bitmap using native routines from the coloros_gaussianblur
 * library. blur and blurWithRadius both lead into generateGaussianBitmap. That method reads the
 * pixels into an int array, passes the array through blurPixels and, if asked, the brightness
 * routine, then writes it into the output bitmap. getInstance hands out one shared instance.
 */
package com.calvofen.gaussianblurlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GaussianBlurHelper {
    /**
     * Evaluated once, at class initialization, and used to size the fixed pool below.
     */
    public static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    public static final ExecutorService THREAD_POOL;
    /**
     * Being volatile lets the double-checked lookup in getInstance see a fully constructed
     * instance once the reference is non-null.
     */
    public static volatile GaussianBlurHelper mInstance = null;
    public SparseArray<Bitmap> mBitmapCache = new SparseArray<>();
    public SparseArray<int[]> mPixelCache = new SparseArray<>();

    static {
        THREAD_POOL = Executors.newFixedThreadPool(PROCESSOR_COUNT);
    }

    static {
        // Loading in a static initializer binds the native methods before any instance can call
        // them; if the library cannot be loaded, class initialization fails and the class is
        // unusable.
        System.loadLibrary("coloros_gaussianblur");
    }

    public static synchronized GaussianBlurHelper getInstance() {
        if (mInstance == null) {
            synchronized (GaussianBlurHelper.class) {
                if (mInstance == null) {
                    mInstance = new GaussianBlurHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses a fixed radius of 25; isOuter is passed through and ends up as generateGaussianBitmap's
     * recycleInput flag.
     */
    public Bitmap blur(Bitmap originalBitmap, float brighnessInOut, boolean isOuter) {
        return blurWithRadius(originalBitmap, 25, brighnessInOut, isOuter);
    }

    public Bitmap blurWithRadius(Bitmap originalBitmap, int radius, float brighnessInOut, boolean isOuter) {
        // Passing false for skipBackgroundBlend means this path always takes the non-alpha native
        // blur, whatever the input's alpha.
        return generateGaussianBitmap(originalBitmap, radius, brighnessInOut, false, isOuter);
    }

    public Bitmap generateGaussianBitmap(Bitmap input, int radius, float brightness, boolean skipBackgroundBlend, boolean recycleInput) {
        Bitmap blurredBitmap;
        // preserveAlpha stays true only when the input has alpha and skipBackgroundBlend is true;
        // every other combination clears it below.
        boolean preserveAlpha = true;
        if (input == null || input.isRecycled()) {
            Log.w("GaussianBlurHelper", "GaussianBlurHelper:generateGaussianBitmap  bmp is null or isRecycled!");
            return null;
        }
        if (!input.hasAlpha() || !skipBackgroundBlend) {
            preserveAlpha = false;
        }
        int width = input.getWidth();
        int height = input.getHeight();
        // One int per pixel in row-major order, with a row stride of width.
        int[] rgb = new int[(width * height)];
        blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bmpIn = input;
        // HARDWARE bitmaps are copied into a mutable software ARGB_8888 bitmap, because getPixels
        // cannot read pixels from hardware-backed storage.
        if (bmpIn.getConfig() == Bitmap.Config.HARDWARE) {
            bmpIn = bmpIn.copy(Bitmap.Config.ARGB_8888, true);
        }
        bmpIn.getPixels(rgb, 0, width, 0, 0, width, height);
        blurPixels(rgb, width, height, radius, preserveAlpha);
        // Brightness is applied only when strictly between 0 and 1: 0.5 is applied, while 0, 1 or
        // any value outside that range leaves the blurred pixels as they are.
        if (brightness > 0.0f && brightness < 1.0f) {
            nativeBlurBrightness(rgb, height, width, brightness);
        }
        blurredBitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        // If the input was a HARDWARE bitmap, bmpIn is the copy, so only that copy is recycled and
        // the caller's bitmap stays valid.
        if (recycleInput) {
            bmpIn.recycle();
        }
        return blurredBitmap;
    }

    /**
     * Makes two native calls on the same array with the same radius, an iteration count of 1 and a
     * tid of 0; only the last argument differs, 1 then 2. The caller reads rgb afterwards, so the
     * result is expected in place.
     */
    public final void blurPixels(int[] rgb, int width, int height, int blurRadius, boolean skipBackgroundBlend) {
        if (skipBackgroundBlend) {
            nativeBlurIterationAlpha(rgb, width, height, blurRadius, 1, 0, 1);
            nativeBlurIterationAlpha(rgb, width, height, blurRadius, 1, 0, 2);
            return;
        }
        nativeBlurIteration(rgb, width, height, blurRadius, 1, 0, 1);
        nativeBlurIteration(rgb, width, height, blurRadius, 1, 0, 2);
    }

    public void prepareBlur(int width, int height, int scaleRatio) {
    }

    private native void nativeBlurBrightness(int[] rgb, int height, int width, float brightness);

    private native void nativeBlurIteration(int[] rgb, int width, int height, int radius, int iterations, int tid, int nThreads);

    private native void nativeBlurIterationAlpha(int[] rgb, int width, int height, int radius, int iterations, int tid, int nThreads);
}

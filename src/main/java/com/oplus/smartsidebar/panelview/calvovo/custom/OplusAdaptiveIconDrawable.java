/*
 * Wraps another drawable, forwarding its state, bounds, tint and filter calls to it, and draws it
 * scaled about a centre point. The scale is computed once in the constructor: a fixed value chosen
 * by device class (pad, then fold, then other) divided by the background size stored in bits 16-31
 * of the ux icon config. If the config can't be read, or reads as 0, the scale is 1 and the
 * wrapped drawable draws at its own size.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

import configuration.ConfigurationCompat;

/**
 * Wraps a drawable and draws it scaled by the icon background scale of the current ux icon config.
 */
public class OplusAdaptiveIconDrawable extends Drawable {

    private static final String TAG = "OplusAdaptiveIconDrawable";

    /**
     * Feature name passed to OplusFeatureConfigManager by isPadDevices.
     */
    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";

    /**
     * Looked up by isFoldScreen as a bool resource in the "android" package.
     */
    private static final String FOLD_CONFIG_KEY = "config_lidControlsDisplayFold";
    /**
     * Every overridden setter and getter goes to this drawable, so its bounds, not the wrapper's,
     * set the size and pivot used by draw().
     */
    private final Drawable mCurrent;

    /**
     * Fixed after construction, so a later change to the ux icon config doesn't change the scale
     * of an existing instance.
     */
    private final float mBackgroundScalePercent;

    public OplusAdaptiveIconDrawable(Drawable current) {
        mCurrent = current;
        // Stays 0 when the configuration is missing or reading it throws, which selects the 1
        // branch below.
        long uxIconConfig = 0L;
        try {
            Configuration config = AppPlatformUtils.getConfiguration();
            DebugLog.d(TAG, "configuration = " + config);
            if (config != null) {
                uxIconConfig = ConfigurationCompat.getUxIconConfig(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uxIconConfig != 0L) {
            // bits 16-31 of the ux icon config hold the background size
            float backgroundSize = (uxIconConfig >> 16) & 0xFFFF;
            // With a background size of 7000 on a phone (5600), the scale is 5600 / 7000 = 0.8; a
            // size of 5600 gives 1.0.
            mBackgroundScalePercent = getScreenConfig() / backgroundSize;
        } else {
            // draw() still applies this value, so 1 keeps the drawable at its normal size.
            mBackgroundScalePercent = 1.0f;
        }

        DebugLog.d(TAG, "mBackgroundScalePercent " + mBackgroundScalePercent);
    }

    /**
     * support for special screen config
     * @return screen config value
     */
    public static float getScreenConfig() {
        float config;
        // Pads are checked first, so a pad that is also a fold device still gets the pad value.
        if (isPadDevices()) {
            // Among pads, the value also depends on whether RealmeUtils reports a Realme-brand
            // device.
            if (RealmeUtils.isRealmeBrand()) {
                config = 6100.0f;
            } else {
                config = 6400.0f;
            }
        } else if (isFoldScreen()) {
            config = 6000.0f;
        } else {
            config = 5600.0f;
        }
        return config;
    }

    /**
     * Check if the current device is fold screen
     * @return true if it's fold screen, false else
     */
    public static boolean isFoldScreen() {
        // Reads resources through App.sContext, so it needs that context to be set before it is
        // called.
        Context context = App.sContext;
        int resId = context.getResources().getIdentifier(FOLD_CONFIG_KEY, "bool", "android");
        // getIdentifier returns 0 when the resource isn't found, and that case is treated as not a
        // fold screen.
        if (resId > 0) {
            return context.getResources().getBoolean(resId);
        }
        return false;
    }

    /**
     * Check if the current device is pad
     * @return true if it's pad, false else
     */
    public static Boolean isPadDevices() {
        // Returns a boxed Boolean, which getScreenConfig unboxes in its if test.
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_TABLET);
    }
    @Override
    public void draw(Canvas canvas) {
        // The pivot (w/2, h/2) is in canvas coordinates, so it matches the bounds' centre when the
        // wrapped bounds start at the origin.
        final int w = mCurrent.getBounds().width();
        final int h = mCurrent.getBounds().height();
        // Save and restore keep the scale from affecting whatever the caller draws next on the
        // same canvas.
        canvas.save();
        canvas.scale(mBackgroundScalePercent, mBackgroundScalePercent, w / 2f, h / 2f);
        mCurrent.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return mCurrent.getOpacity();
    }

    @Override
    public Insets getOpticalInsets() {
        return mCurrent.getOpticalInsets();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mCurrent.getPadding(padding);
    }

    @Override
    public void setAlpha(int alpha) {
        mCurrent.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean autoMirrored) {
        mCurrent.setAutoMirrored(autoMirrored);
    }

    /**
     * Doesn't call super, so only the wrapped drawable's bounds change.
     */
    @Override
    public void setBounds(Rect bounds) {
        mCurrent.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        mCurrent.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        mCurrent.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCurrent.setColorFilter(colorFilter);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        mCurrent.setColorFilter(color, mode);
    }

    @Override
    public void setDither(boolean dither) {
        mCurrent.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        mCurrent.setFilterBitmap(filterBitmap);
    }

    @Override
    public void setHotspot(float x, float y) {
        mCurrent.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        mCurrent.setHotspotBounds(left, top, right, bottom);
    }

    /**
     * Returns whether the wrapped drawable's state changed; the wrapper doesn't invalidate itself.
     */
    @Override
    public boolean setState(int[] stateSet) {
        return mCurrent.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        mCurrent.setTint(tintColor);
    }

    @Override
    public void setTintBlendMode(BlendMode blendMode) {
        mCurrent.setTintBlendMode(blendMode);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mCurrent.setTintList(tint);
    }

    @Override
    public void setTintMode(final PorterDuff.Mode tintMode) {
        mCurrent.setTintMode(tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return mCurrent.setVisible(visible, restart);
    }
}

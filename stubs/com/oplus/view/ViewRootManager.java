// Stand-in for the vendor framework's window-background blur (com.oplus.view.ViewRootManager): the
// backdrop drawable is a rounded rectangle in the set colour; radius and parameters are kept.
package com.oplus.view;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.oplus.graphics.OplusBlurParam;

public class ViewRootManager {
    private final GradientDrawable mDrawable = new GradientDrawable();
    private int mBlurRadius;
    private OplusBlurParam mBlurParams;

    public ViewRootManager(View view) {
        if (view == null || !view.isAttachedToWindow()) {
            throw new IllegalStateException("view not attached");
        }
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
    }

    public int getBlurRadius() {
        return mBlurRadius;
    }

    public void setBlurParams(OplusBlurParam params) {
        mBlurParams = params;
    }

    public OplusBlurParam getBlurParams() {
        return mBlurParams;
    }

    public void setColor(int color) {
        mDrawable.setColor(color);
    }

    public void setCornerRadius(float radius) {
        mDrawable.setCornerRadius(radius);
    }

    public GradientDrawable getBackgroundBlurDrawable() {
        return mDrawable;
    }
}

/*
 * A scroll view whose touch scrolling can be switched off with setCanScroll.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UxScrollView extends ScrollView {

    public boolean canScroll = true;

    public UxScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When scrolling is off, touches are consumed without scrolling, so they are not passed back
     * up to the parent either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}

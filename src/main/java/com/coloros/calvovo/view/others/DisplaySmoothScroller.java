package com.coloros.calvovo.view.others;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that uses a short fixed duration for scrolls of up to two entries.
 */
public class DisplaySmoothScroller extends LinearSmoothScroller {

    private static final int DURATION_SCROLL = 50;

    private final int mEntryHeight;

    public DisplaySmoothScroller(Context context, int entryHeight) {
        super(context);
        mEntryHeight = entryHeight;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Any nonzero move of up to two entry heights takes a fixed 50 ms, e.g. |dx| 150 with
        // height 100; zero uses the default.
        return Math.abs(dx) <= mEntryHeight * 2 && dx != 0
                ? DURATION_SCROLL : super.calculateTimeForScrolling(dx);
    }
}

package com.garberex.appcompat.scanview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for the COUI kit's full-screen scan view: a frame whose scanner area (mVfScanner) holds
// the finder views.
public class COUIFullscreenScanView extends FrameLayout {
    public final FrameLayout mVfScanner;

    public COUIFullscreenScanView(Context context) {
        this(context, null);
    }

    public COUIFullscreenScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVfScanner = new FrameLayout(context);
        addView(mVfScanner);
    }
}

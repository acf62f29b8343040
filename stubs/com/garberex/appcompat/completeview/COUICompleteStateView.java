package com.garberex.appcompat.completeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for the COUI kit's completion-state view: a frame that holds the completion animation,
// title and subtitle views of its layout.
public class COUICompleteStateView extends FrameLayout {
    public COUICompleteStateView(Context context) {
        super(context);
    }

    public COUICompleteStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

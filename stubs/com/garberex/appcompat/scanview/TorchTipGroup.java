package com.garberex.appcompat.scanview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Stand-in for the COUI kit's torch tip group of the scan view (icon and hint in a row).
public class TorchTipGroup extends LinearLayout {
    public TorchTipGroup(Context context) {
        super(context);
    }

    public TorchTipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.garberex.appcompat.scanview;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

// Stand-in for the COUI kit's rotatable Lottie view used as the scan view's torch icon.
public class RotateLottieAnimationView extends LottieAnimationView {
    public RotateLottieAnimationView(Context context) {
        super(context);
    }

    public RotateLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

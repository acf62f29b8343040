// Stand-in for the vendor framework's smooth-corner outline (com.oplus.graphics.OplusOutline): the
// stand-in sets a plain rounded rectangle (corner smoothing is a framework drawing feature).
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutline {
    private final Outline mOutline;

    public OplusOutline(Outline outline) {
        mOutline = outline;
    }

    public void setSmoothRoundRect(Rect rect, float radius, float weight) {
        if (mOutline != null) mOutline.setRoundRect(rect, radius);
    }
}

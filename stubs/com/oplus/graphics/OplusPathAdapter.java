// Stand-in for the vendor framework's older smooth-corner path (com.oplus.graphics.OplusPathAdapter):
// adds a plain rounded rectangle to the wrapped path.
package com.oplus.graphics;

import android.graphics.Path;
import android.graphics.RectF;

public class OplusPathAdapter {
    private final Path mPath;

    public OplusPathAdapter(Path path, int interpolator) {
        mPath = path;
    }

    public void addSmoothRoundRect(RectF rect, float rx, float ry, Path.Direction dir) {
        mPath.addRoundRect(rect, rx, ry, dir);
    }
}

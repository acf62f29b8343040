// Stand-in for the vendor framework's smooth-corner path (com.oplus.graphics.OplusPath): adds a plain
// rounded rectangle to the wrapped path.
package com.oplus.graphics;

import android.graphics.Path;
import android.graphics.RectF;

public class OplusPath {
    private final Path mPath;

    public OplusPath(Path path) {
        mPath = path;
    }

    public void addSmoothRoundRect(RectF rect, float rx, float ry, float weight, Path.Direction dir) {
        mPath.addRoundRect(rect, rx, ry, dir);
    }
}

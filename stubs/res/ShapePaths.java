package res;

import android.content.Context;
import android.graphics.Path;

// Stand-in for the icon-theme kit's shape table: the unit-square (0..100) path of a named icon
// shape; an unknown name gives the plain square.
public class ShapePaths {
    public static Path createPath(Context context, String tag) {
        Path path = new Path();
        if ("circle".equals(tag)) {
            path.addCircle(50f, 50f, 50f, Path.Direction.CW);
        } else if ("rounded".equals(tag)) {
            path.addRoundRect(0f, 0f, 100f, 100f, 24f, 24f, Path.Direction.CW);
        } else {
            path.addRect(0f, 0f, 100f, 100f, Path.Direction.CW);
        }
        return path;
    }
}

package bc;

import android.graphics.Path;
import android.graphics.RectF;

// Stand-in for the COUI kit's round-rect path helper: c() gives the shared helper, a() the path of
// a rectangle with rounded corners of the given radius.
public class m_2 {
    private static final m_2 INSTANCE = new m_2();

    public static m_2 c() {
        return INSTANCE;
    }

    public Path a(float left, float top, float right, float bottom, float radius) {
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, Path.Direction.CW);
        return path;
    }
}

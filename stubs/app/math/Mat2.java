// Stand-in for the vendor physics engine's 2x2 matrix (package app.math), which no registry
// serves: two columns, inverted in place, and a product into a vector.
package app.math;

public class Mat2 {
    public final Vec2 col1 = new Vec2();
    public final Vec2 col2 = new Vec2();

    /** Inverts in place; a singular matrix becomes zero. */
    public Mat2 invert() {
        float a = col1.x, b = col2.x, c = col1.y, d = col2.y;
        float det = a * d - b * c;
        if (det != 0f) {
            det = 1f / det;
        }
        col1.setXY(det * d, -det * c);
        col2.setXY(-det * b, det * a);
        return this;
    }

    /** out = m * v; out may be v itself. */
    public static void mulToOut(Mat2 m, Vec2 v, Vec2 out) {
        float x = m.col1.x * v.x + m.col2.x * v.y;
        float y = m.col1.y * v.x + m.col2.y * v.y;
        out.setXY(x, y);
    }
}

// Stand-in for the vendor physics engine's 2-D vector (package app.math), which no registry
// serves: x and y, changed in place by the chained operations that app/spring calls.
package app.math;

public class Vec2 {
    public float x;
    public float y;

    public Vec2 setXY(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vec2 set(Vec2 v) {
        return setXY(v.x, v.y);
    }

    public Vec2 add(Vec2 v) {
        return setXY(x + v.x, y + v.y);
    }

    public Vec2 sub(Vec2 v) {
        return setXY(x - v.x, y - v.y);
    }

    public Vec2 mul(float s) {
        return setXY(x * s, y * s);
    }

    public Vec2 negate() {
        return setXY(-x, -y);
    }
}

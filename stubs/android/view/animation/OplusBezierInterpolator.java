// Stand-in for the vendor framework's cubic-bezier interpolator (android.view.animation.OplusBezierInterpolator).
package android.view.animation;

public class OplusBezierInterpolator extends PathInterpolator {
    public OplusBezierInterpolator(double x1, double y1, double x2, double y2, boolean unused) {
        super((float) x1, (float) y1, (float) x2, (float) y2);
    }

    public OplusBezierInterpolator(double x1, double y1, double x2, double y2) {
        super((float) x1, (float) y1, (float) x2, (float) y2);
    }
}

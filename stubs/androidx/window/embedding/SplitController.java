// Stand-in for AndroidX WindowManager's activity-embedding controller (androidx.window.embedding.SplitController):
// the registry serves only a release without isActivityEmbedded. An activity counts as embedded
// (shown in one pane of a split task) when its window is narrower than the display.
package androidx.window.embedding;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

public final class SplitController {
    private static final SplitController INSTANCE = new SplitController();

    private SplitController() {
    }

    public static SplitController getInstance() {
        return INSTANCE;
    }

    public boolean isActivityEmbedded(Activity activity) {
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(display);
        // Any narrower window counts, such as split-screen or freeform; AndroidX instead asks the
        // embedding backend whether the activity is in a split.
        return bounds.width() > 0 && bounds.width() < display.x;
    }
}

/*
 * Runnable that HighlightUtils.blinkItem posts 1000 ms after starting a flash; it sets the row's
 * earlier background, possibly null, back on the view.
 */
package calvovo.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 恢复原始背景的任务
 */
public class RestoreBackgroundTask implements Runnable {
    public final View view;
    public final Drawable background;

    public RestoreBackgroundTask(View view, Drawable background) {
        this.view = view;
        this.background = background;
    }

    @Override
    public void run() {
        view.setBackground(background);
    }
}

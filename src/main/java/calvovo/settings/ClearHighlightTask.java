/*
 * Runnable that HighlightUtils.blinkItem posts 1000 ms after calling d() on a
 * ListSelectedItemLayout row; it calls f() on the same view.
 */
package calvovo.settings;

import android.view.View;

import com.garberex.appcompat.preference.ListSelectedItemLayout;

/**
 * 清除选择项高亮的任务
 */
public class ClearHighlightTask implements Runnable {
    public final View view;

    public ClearHighlightTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((ListSelectedItemLayout) view).f();
    }
}

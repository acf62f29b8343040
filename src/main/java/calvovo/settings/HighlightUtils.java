/*
 * Scrolls a preference list to the entry named by a search key and briefly flashes its row. The
 * call chain is highlightFromBundleAtOffset, highlightPreference, scheduleHighlight (posted after
 * 100 ms), scrollAndHighlight, scheduleBlink (posted after 500 ms), then blinkItem. A
 * ListSelectedItemLayout row is flashed through its own methods. Any other row gets a generated
 * AnimationDrawable as its background. In both cases a task posted 1000 ms later undoes the
 * highlight. Category preferences are scrolled to but never flashed.
 */
package calvovo.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.App;
import com.garberex.appcompat.preference.ListSelectedItemLayout;

import com.oplus.smartsidebar.utils.ActivityHelper;

/**
 * 高亮工具类
 * <p>
 * 提供搜索后Preference高亮的功能，抽象出可复用的逻辑
 * </p>
 */
public class HighlightUtils {

    public static void highlightPreference(PreferenceScreen screen,
                                           RecyclerView recyclerView,
                                           String highlightKey,
                                           int blinkColor,
                                           int scrollOffset) {
        // A key with no matching preference on the screen does nothing.
        Preference preference = screen.findPreference(highlightKey);
        if (preference != null) {
            scheduleHighlight(recyclerView, highlightKey, blinkColor, preference instanceof PreferenceCategory, scrollOffset);
        }
    }

    public static void scheduleHighlight(RecyclerView recyclerView,
                                         String highlightKey,
                                         int blinkColor,
                                         boolean isPreferenceCategory,
                                         int scrollOffset) {
        if (recyclerView != null) {
            // Scrolling runs 100 ms after this call, on the RecyclerView's own handler. A null
            // RecyclerView means nothing is scheduled.
            recyclerView.postDelayed(() -> {
                scrollAndHighlight(recyclerView, highlightKey, scrollOffset, blinkColor, isPreferenceCategory);
            }, 100);
        }
    }

    public static void scrollAndHighlight(RecyclerView recyclerView,
                                          String highlightKey,
                                          int scrollOffset,
                                          int blinkColor,
                                          boolean isPreferenceCategory) {
        int position = findAdapterPosition(recyclerView, highlightKey);
        // Only positions above 1 are scrolled. Rows 0 and 1 are left in place but can still blink.
        if (position > 1) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // An offset of 0 means a smooth scroll. Any other offset jumps directly, and only when
            // the layout manager is a LinearLayoutManager; other managers get no scroll at all.
            if (scrollOffset == 0) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, scrollOffset);
                }
            }
        }
        if (position >= 0) {
            scheduleBlink(recyclerView, position, blinkColor, isPreferenceCategory);
        }
    }

    @SuppressLint("RestrictedApi")
    public static int findAdapterPosition(RecyclerView recyclerView, String highlightKey) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // An adapter that is not a PreferenceGroupAdapter yields -1, which scrollAndHighlight
        // treats as "not found" and neither scrolls nor blinks.
        if (adapter != null && adapter instanceof PreferenceGroupAdapter) {
            return ((PreferenceGroupAdapter) adapter).getPreferenceAdapterPosition(highlightKey);
        } else {
            return -1;
        }
    }

    public static void scheduleBlink(RecyclerView recyclerView, int position, int blinkColor, boolean isPreferenceCategory) {
        // Categories are headers, so no blink is scheduled for them.
        if (!isPreferenceCategory) {
            recyclerView.postDelayed(() -> {
                blinkItem(recyclerView, position, blinkColor);
            }, 500);
        }
    }

    public static void blinkItem(RecyclerView recyclerView, int position, int blinkColor) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Converts the adapter position to a child index. For example, position 12 with first
            // visible item 9 gives child 3. Without a LinearLayoutManager the index stays -1 and
            // nothing blinks.
            visiblePosition = position - linearLayoutManager.findFirstVisibleItemPosition();
        }

        // A row scrolled off screen has no child view, so it is skipped.
        if (visiblePosition >= 0 && visiblePosition < recyclerView.getChildCount()) {
            View view = recyclerView.getChildAt(visiblePosition);
            if (view == null) return;

            if (view instanceof ListSelectedItemLayout) {
                ((ListSelectedItemLayout) view).d();
                view.postDelayed(new ClearHighlightTask(view), 1000);
            } else {
                // The old background is kept so it can be layered under the flash and put back by
                // RestoreBackgroundTask.
                Drawable originalBackground = view.getBackground();
                AnimationDrawable animation = createBlinkAnimation(blinkColor, originalBackground);
                view.setBackground(animation);
                animation.start();
                view.postDelayed(new RestoreBackgroundTask(view, originalBackground), 1000);
            }
        }
    }

    public static AnimationDrawable createBlinkAnimation(int blinkColor, Drawable originalBackground) {
        AnimationDrawable animation = new AnimationDrawable();
        int fadeInFrames = 6;
        // Fade-in alpha is i*255/6, truncated: 0, 42, 85, 127, 170, 212. That is six 16 ms frames,
        // about 96 ms.
        for (int i = 0; i < fadeInFrames; i++) {
            double progress = 0f + i;
            int alpha = (int) (progress * 255.0 / fadeInFrames);
            ColorDrawable colorDrawable = new ColorDrawable(blinkColor);
            colorDrawable.setAlpha(alpha);
            if (originalBackground != null) {
                Drawable[] layers = new Drawable[]{originalBackground, colorDrawable};
                LayerDrawable combinedDrawable = new LayerDrawable(layers);
                animation.addFrame(combinedDrawable, 16);
            } else {
                animation.addFrame(colorDrawable, 16);
            }
        }

        // The peak frame shows the blink color alone for 250 ms, without the original background
        // beneath it.
        ColorDrawable solidColor = new ColorDrawable(blinkColor);
        animation.addFrame(solidColor, 250);

        int fadeOutFrames = 31;
        // Fade-out alpha runs from 31*255/31 = 255 down to 1*255/31 = 8 over 31 frames of 16 ms,
        // about 496 ms.
        for (int i = 0; i < fadeOutFrames; i++) {
            double progress = fadeOutFrames + (-i);
            int alpha = (int) (progress * 255.0 / fadeOutFrames);

            ColorDrawable colorDrawable = new ColorDrawable(blinkColor);
            colorDrawable.setAlpha(alpha);
            if (originalBackground != null) {
                Drawable[] layers = new Drawable[]{originalBackground, colorDrawable};
                LayerDrawable combinedDrawable = new LayerDrawable(layers);
                animation.addFrame(combinedDrawable, 16);
            } else {
                animation.addFrame(colorDrawable, 16);
                // With no original background, a fully transparent frame holds for 300 ms after
                // the last fade-out frame.
                if (i == fadeOutFrames - 1) {
                    animation.addFrame(new ColorDrawable(0), 300);
                }
            }
        }

        if (originalBackground != null) {
            // With an original background, the sequence totals 96+250+496+150 = 992 ms, ending on
            // the old background just before the 1000 ms restore.
            animation.addFrame(originalBackground, 150);
        }

        // One-shot makes the animation stop on its last frame instead of looping.
        animation.setOneShot(true);
        return animation;
    }

    public static void highlightFromBundle(PreferenceScreen screen,
                                           RecyclerView recyclerView,
                                           Bundle bundle) {
        // An offset of 0 selects the smooth-scroll path in scrollAndHighlight.
        highlightFromBundleAtOffset(screen, recyclerView, bundle, 0);
    }

    public static void highlightFromBundleAtOffset(PreferenceScreen screen,
                                                   RecyclerView recyclerView,
                                                   Bundle bundle,
                                                   int scrollOffset) {
        if (screen == null || recyclerView == null || bundle == null) {
            return;
        }
        // The key comes from the settings fragment-args extra. A missing or empty value skips
        // highlighting entirely.
        String highlightKey = bundle.getString(":settings:fragment_args_key");
        if (!TextUtils.isEmpty(highlightKey)) {
            // Dark gray in night mode and light gray otherwise, both fully opaque.
            final int blinkColor = ActivityHelper.isNightMode(App.sContext)
                    ? 0xFF323232 : 0xFFE4E4E4;
            highlightPreference(screen, recyclerView, highlightKey, blinkColor, scrollOffset);
        }
    }
}

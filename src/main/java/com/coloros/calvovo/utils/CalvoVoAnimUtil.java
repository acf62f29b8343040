/*
 * Builds configured but unstarted Animator objects for the edge panel: fades, scales and slides of
 * item views, height changes of the panel background, blur and colour changes when entering edit
 * mode, split-screen background resizing, and raw float values for the float bar. One shared
 * instance, reached through getInstance and the nested holder, owns the interpolator objects, so
 * every caller reuses the same curves. Most builders return null when the target view is null.
 * None of them start the animator, so callers must start it and attach their own listeners.
 * getEnterEditDisplayAnimator builds its height part through getDisplayHeightAnimator, so changing
 * that method also changes edit-mode entry.
 */
package com.coloros.calvovo.utils;

import com.coloros.smartsidebar.R;

import com.oplus.smartsidebar.utils.AttrColorUtil;
import app.res.ColorResources;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

/**
 * Util class for edge panel animation
 *
 */
public class CalvoVoAnimUtil {
    public static final String TAG = "CalvoVoAnimUtil";

    /**
     * Durations in milliseconds for setDuration. EXIT_DURATION also drives the limit-toast fades
     * and both split-screen resizes, and EDIT_ENTER_DURATION drives both setting-button animators
     * as well as the overlay and edit-entry sets.
     */
    public static final long ENTER_DURATION = 250;
    public static final long EXIT_DURATION = 300;
    public static final long REMOVE_BEAN_DURATION = 350;
    public static final long ADD_BEAN_DURATION = 350;
    public static final long LAUNCH_BEAN_DURATION = 160;
    public static final long EDIT_ENTER_DURATION = 400;
    public static final long EDIT_EXIT_DURATION = 400;
    /**
     * ObjectAnimator finds the View setter from each property name (setAlpha, setScaleX,
     * setTranslationY, ...), so these strings must match those setter names exactly.
     */
    private static final String PROPERTY_ALPHA = "alpha";
    private static final String PROPERTY_SCALE_X = "scaleX";
    private static final String PROPERTY_SCALE_Y = "scaleY";
    private static final String PROPERTY_TRANSLATION_Y = "translationY";
    private static final String PROPERTY_TRANSLATION_X = "translationX";
    private final OplusBezierInterpolator mInterpolator1 = new OplusBezierInterpolator(0.22, 0.0, 0.1,
            1.0, true);
    private final OplusBezierInterpolator mInterpolator2 = new OplusBezierInterpolator(0.2, 0.1, 0.1,
            1.0, true);
    private final OplusBezierInterpolator mInterpolator3 = new OplusBezierInterpolator(0.3, 0.0, 0.15,
            1.0, true);
    /**
     * Each PathInterpolator takes the two control points (x1, y1, x2, y2) of a cubic Bézier curve
     * running from (0,0) to (1,1). mPathInterpolator1 drives the float-bar animators and
     * mPathInterpolator3 drives the overlay fade.
     */
    private final PathInterpolator mPathInterpolator1 = new PathInterpolator(0.40f, 0f, 0.2f, 1f);
    private final PathInterpolator mPathInterpolator2 = new PathInterpolator(0.25f, 0.1f, 0.1f, 1f);
    private final PathInterpolator mPathInterpolator3 = new PathInterpolator(0.3f, 0f, 1f, 1f);

    /**
     * Returns the instance created when SingletonHolder is first initialized; the JVM runs that
     * initialization once, on first access, so no locking is needed here.
     */
    public static CalvoVoAnimUtil getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * animator of complete mask show
     *
     * @param backgroundPanel background panel
     * @param clickMask       masking below panel
     * @param completeText    prompt text for completing the exit
     */
    public Animator getCompleteOverlayAnimator(Context context, View backgroundPanel, View clickMask, View completeText) {
        if (backgroundPanel == null) {
            return null;
        }
        // The mask fades in (0 to 1) while the completion text fades out (1 to 0) over the same
        // timeline.
        PropertyValuesHolder changeBackgroundHolder = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 0f, 1f);
        PropertyValuesHolder clearBackgroundHolder = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 1f, 0f);
        ObjectAnimator changeAnimator = ObjectAnimator.ofPropertyValuesHolder(clickMask, changeBackgroundHolder);
        ObjectAnimator clearAnimator = ObjectAnimator.ofPropertyValuesHolder(completeText, clearBackgroundHolder);

        // The background is a Drawable rather than a View property, so its alpha is driven by hand
        // from 255 down to 0 through an update listener.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);

        valueAnimator.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            backgroundPanel.getBackground().setAlpha(alpha);
            // Once the animated alpha reaches 0, the mask and text are hidden and the panel
            // background is replaced by a solid end colour, which becomes the panel's new
            // background.
            if (alpha == 0) {
                clickMask.setVisibility(View.INVISIBLE);
                completeText.setVisibility(View.INVISIBLE);
                backgroundPanel.setBackgroundColor(context.getResources().getColor(
                        ColorResources.coloros_ep_overlay_background_end, null));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // An AnimatorSet's duration and interpolator are pushed down to every child, so all three
        // parts run for 400 ms on mInterpolator3.
        animatorSet.setDuration(EDIT_ENTER_DURATION);
        animatorSet.setInterpolator(mInterpolator3);
        animatorSet.playTogether(changeAnimator, clearAnimator, valueAnimator);
        return animatorSet;
    }

    /**
     * animator when display add one bean view
     *
     * @param view       animator playing view
     * @param moveFromLT indicates whether the animation is from left to right
     */
    public Animator getDisplayAddAnimator(Context context, View view, int moveFromLT) {
        if (view == null) {
            return null;
        }
        // The slide distance comes from a dimension resource, so it is already in pixels for the
        // current density.
        float distance = context.getResources().getDimension(R.dimen.coloros_ep_panel_view_move_distance);
        // When moveFromLT is 0 the view starts one distance to the left (negative translationX);
        // any other value starts it to the right. For example, with a distance of 24 px, 0
        // animates translationX from -24 to 0.
        final float startPoint = moveFromLT == 0 ? -distance : distance;
        PropertyValuesHolder scaleXFrom2Normal = PropertyValuesHolder.ofFloat(
                PROPERTY_SCALE_X, 0.8f, 1f);
        PropertyValuesHolder scaleYFrom2Normal = PropertyValuesHolder.ofFloat(
                PROPERTY_SCALE_Y, 0.8f, 1f);
        PropertyValuesHolder translationXFromStart2Normal = PropertyValuesHolder.ofFloat(
                PROPERTY_TRANSLATION_X, startPoint, 0f);
        PropertyValuesHolder alphaFrom0To1 = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 0F, 1F);

        // All four holders share one animator, so the view scales from 0.8, slides in and fades in
        // together over ENTER_DURATION.
        ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXFrom2Normal,
                scaleYFrom2Normal, translationXFromStart2Normal, alphaFrom0To1);
        showAnimator.setInterpolator(mInterpolator2);

        showAnimator.setDuration(ENTER_DURATION);
        // clearAnimation only cancels a legacy View Animation on the view, so it cannot fight this
        // property animator. It does not cancel other Animators already running on the view.
        view.clearAnimation();
        return showAnimator;
    }

    /**
     * set up expand and contract animations in edit mode
     *
     * @param originH        h before expanding and contracting
     * @param deltaH         h that needs to be adjusted
     * @param backgroundPane basemap control
     */
    public Animator getDisplayHeightAnimator(View backgroundPane, final int originH, int deltaH) {
        if (backgroundPane == null) {
            return null;
        }
        // Animates a fraction from 0 to 1 and maps it to originH + fraction * deltaH on each
        // frame. For example, originH 300 and deltaH -100 give heights from 300 down to 200, so a
        // negative delta shrinks the view.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        backgroundPane.clearAnimation();
        // The same LayoutParams object is changed and reapplied on every frame. The
        // setLayoutParams call is what makes the view lay itself out again at the new height.
        final ViewGroup.LayoutParams layoutParams = backgroundPane.getLayoutParams();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getDisplayBackgroundHeightAnimator",
                    "originH = " + originH + "; delta = " + deltaH);
        }
        valueAnimator.addUpdateListener(valueAnimation -> {
            final float deltaValue = (float) valueAnimation.getAnimatedValue();
            // The cast to int truncates toward zero, so intermediate heights may be up to one
            // pixel short, but the last frame lands exactly on originH + deltaH.
            layoutParams.height = (int) (originH + deltaValue * deltaH);
            backgroundPane.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(EDIT_EXIT_DURATION);
        valueAnimator.setInterpolator(mInterpolator3);

        return valueAnimator;
    }

    /**
     * animator when display remove one bean view
     *
     * @param view       animator playing view
     * @param moveFromLT indicates which way to animate
     */
    public Animator getDisplayRemoveAnimator(Context context, View view, int moveFromLT) {
        if (view == null) {
            return null;
        }
        float distance = context.getResources().getDimension(R.dimen.coloros_ep_panel_view_move_distance);
        // This mirrors getDisplayAddAnimator: moveFromLT 0 moves the view out to the left
        // (negative end translationX), and any other value moves it to the right, while it shrinks
        // to 0.8 and fades out.
        final float endPoint = moveFromLT == 0 ? -distance : distance;
        PropertyValuesHolder scaleXFrom2Small = PropertyValuesHolder.ofFloat(
                PROPERTY_SCALE_X, 1f, 0.8f);
        PropertyValuesHolder scaleYFrom2Small = PropertyValuesHolder.ofFloat(
                PROPERTY_SCALE_Y, 1f, 0.8f);
        PropertyValuesHolder translationXFromNormal2End = PropertyValuesHolder.ofFloat(
                PROPERTY_TRANSLATION_X, 0f, endPoint);
        PropertyValuesHolder alphaFrom1To0 = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 1F, 0F);

        ObjectAnimator removeAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXFrom2Small,
                scaleYFrom2Small, translationXFromNormal2End, alphaFrom1To0);
        removeAnimator.setInterpolator(mInterpolator3);
        removeAnimator.setDuration(EXIT_DURATION);
        view.clearAnimation();
        return removeAnimator;
    }

    /**
     * animator into edit mode
     *
     * @param backgroundDisplay display background view
     * @param titleView         edit mode title text
     * @param buttonClose       close button in edit mode
     */
    public Animator getEnterEditBackgroundAnimator(Context context, View backgroundDisplay,
                                                   View titleView, View buttonClose) {
        if (backgroundDisplay == null) {
            return null;
        }
        PropertyValuesHolder changeBackgroundHolder = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 1F, 0F);
        PropertyValuesHolder clearBackgroundHolder = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 0F, 1F);
        // The title fades out (1 to 0) while the close button fades in (0 to 1), both in step with
        // the background blur.
        ObjectAnimator changeAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView, changeBackgroundHolder);
        ObjectAnimator clearAnimator = ObjectAnimator.ofPropertyValuesHolder(buttonClose, clearBackgroundHolder);
        // The blurred drawable is installed at alpha 0 before the set is returned, so the fade-in
        // starts from invisible. The update listener below then raises the alpha of whatever
        // getBackground returns from 0 to 255.
        Drawable bitmapDrawable = CalvoVoGaussianBlurHelper.getInstance().getGaussianDrawable(context);
        bitmapDrawable.setAlpha(0);
        backgroundDisplay.setBackground(bitmapDrawable);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            backgroundDisplay.getBackground().setAlpha(alpha);
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(EDIT_ENTER_DURATION);
        animatorSet.setInterpolator(mInterpolator3);
        animatorSet.playTogether(changeAnimator, valueAnimator, clearAnimator);
        return animatorSet;
    }

    /**
     * animator when display into edit mode
     *
     * @param containerView display view
     * @param isVertical    whether it is a vertical property
     */
    @SuppressLint("RestrictedApi")
    public Animator getEnterEditDisplayAnimator(Context context, View containerView, boolean isVertical) {
        if (containerView == null) {
            return null;
        }
        // A vertical layout moves the container by a dimension in translationY, and a horizontal
        // one keeps deltaY at 0.
        float deltaY = isVertical ? context.getResources().getDimension(
                R.dimen.coloros_ep_panel_display_view_move_distance) : 0f;
        int scrollDistance = context.getResources().getDimensionPixelOffset(
                isVertical ? R.dimen.coloros_ep_display_max_height_vertical
                        : R.dimen.coloros_ep_display_max_height_horizontal);
        // With a single value, the holder animates from the view's current translationY to deltaY,
        // so calling this again on an already moved view does nothing visible.
        ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(containerView,
                PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_Y, deltaY));
        // The height goes from the current height to the max-height dimension for the orientation.
        // getHeight is 0 before layout, and in that case deltaH is the full target height.
        Animator scrollAnimator = getDisplayHeightAnimator(containerView, containerView.getHeight(),
                scrollDistance - containerView.getHeight());
        final boolean originColor = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // 获取起始色值
        int startColor = AttrColorUtil.getAttrColor(context,
                ColorResources.coloros_ep_overlay_display_background_color_start);
        // 获取结束色值
        int endColor = AttrColorUtil.getAttrColor(context,
                ColorResources.coloros_ep_overlay_display_background_color_end);
        // 如果当前为夜间模式，起始色值即为结束色值
        if (originColor) {
            startColor = endColor;
        }
        // ofInt would otherwise blend the packed ARGB integer as a plain number and mix the
        // channels together, so ArgbEvaluator is set to interpolate each channel. Each frame's
        // colour is applied as a background tint.
        final ValueAnimator colorAnim = ValueAnimator.ofInt(startColor, endColor);
        colorAnim.addUpdateListener(animation -> containerView.setBackgroundTintList(
                ColorStateList.valueOf((Integer) animation.getAnimatedValue())));
        colorAnim.setEvaluator(new ArgbEvaluator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(EDIT_ENTER_DURATION);
        animatorSet.setInterpolator(mInterpolator3);
        animatorSet.playTogether(translationAnimator, scrollAnimator, colorAnim);
        return animatorSet;
    }

    /**
     * Replacement animator when one entry bean is released
     *
     * @param beanView target view operated
     */
    public Animator getEntryBeanDisableAnimator(View beanView) {
        if (beanView == null) {
            return null;
        }
        // Three keyframes are spaced evenly over the fraction, so the scale peaks at 1.2 halfway
        // through and returns to 1.
        ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(beanView,
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, 1f, 1.2f, 1f));
        bounceAnimator.setDuration(REMOVE_BEAN_DURATION);
        bounceAnimator.setInterpolator(mInterpolator3);
        beanView.clearAnimation();
        return bounceAnimator;
    }

    /**
     * Replacement animator when one entry bean is placed
     *
     * @param beanView target view operated
     */
    public Animator getEntryBeanEnableAnimator(View beanView) {
        if (beanView == null) {
            return null;
        }
        ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(beanView,
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, 1f, 1.2f, 1f));
        // This has the same bounce as the disable animator, differing only in which duration
        // constant it reads; both are currently 350 ms.
        bounceAnimator.setDuration(ADD_BEAN_DURATION);
        bounceAnimator.setInterpolator(mInterpolator3);
        beanView.clearAnimation();
        return bounceAnimator;
    }

    /**
     * animator when one entry bean is launched
     *
     * @param beanView target view operated
     */
    public Animator getEntryBeanLaunchAnimator(View beanView) {
        if (beanView == null) {
            return null;
        }
        // The peak is 1.4 and no interpolator is set, so the ValueAnimator default
        // (accelerate-decelerate) applies.
        ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(beanView,
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, 1f, 1.4f, 1f),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, 1f, 1.4f, 1f));
        bounceAnimator.setDuration(LAUNCH_BEAN_DURATION);
        beanView.clearAnimation();
        return bounceAnimator;
    }

    /**
     * animator when limited prompt is hide
     *
     * @param textView text need hide
     */
    public Animator getLimitToastOnHideAnimator(View textView) {
        if (textView == null) {
            return null;
        }
        // The int 0 is widened to float for the varargs, so the alpha runs from 1.0 to 0.0.
        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(textView, PROPERTY_ALPHA,
                1f /* 1.0 */, 0 /* 0.0 */);
        bounceAnimator.setDuration(EXIT_DURATION);
        textView.clearAnimation();
        return bounceAnimator;
    }

    /**
     * animator when limited prompt is show
     *
     * @param textView text need show
     */
    public Animator getLimitToastOnShowAnimator(View textView) {
        if (textView == null) {
            return null;
        }
        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(textView, PROPERTY_ALPHA,
                0f /* 0.0 */,
                1f /* 1.0 */);
        bounceAnimator.setDuration(EXIT_DURATION);
        textView.clearAnimation();
        return bounceAnimator;
    }

    /**
     * animator when remove overlay
     *
     * @param view basemap control
     */
    public Animator getOverlayRemoveAnimator(View view, Context context) {
        if (view == null) {
            return null;
        }

        // This is a plain 1 to 0 fade over 167 ms on mPathInterpolator3. Unlike most of the other
        // builders, it leaves any View Animation on the view in place.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view,
                "alpha", 1, 0);
        alphaAnim.setDuration(167);
        alphaAnim.setInterpolator(mPathInterpolator3);
        return alphaAnim;
    }

    /**
     * animator when setting button show
     *
     * @param view basemap control
     */
    public Animator getSettingButtonEnterAnimator(View view) {
        if (view == null) {
            return null;
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 0f, 1f));
        alphaAnimator.setDuration(EDIT_ENTER_DURATION);
        alphaAnimator.setInterpolator(mInterpolator3);
        view.clearAnimation();

        return alphaAnimator;
    }

    /**
     * animator when setting button hide
     *
     * @param view basemap control
     */
    public Animator getSettingButtonExitAnimator(View view) {
        if (view == null) {
            return null;
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 1f, 0f));
        alphaAnimator.setDuration(EDIT_ENTER_DURATION);
        alphaAnimator.setInterpolator(mInterpolator3);
        view.clearAnimation();
        return alphaAnimator;
    }

    public Animator getSplitScreenBounceAnimator(View view, Context context) {
        if (view == null) {
            return null;
        }

        // The four pixel sizes set the end scale, which is the ratio of expand size to entry size.
        final int expandWidth = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_expand_icon_width);
        final int expandHeight = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_expand_icon_height);
        final int entryWidth = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_entry_icon_width);
        final int entryHeight = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_entry_icon_height);
        // CHECKSTYLE:OFF
        ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, 0.3f, 0.5f, 1.0f),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, 0.9f, 0.4f, expandWidth * 1.0f / entryWidth),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, 0.9f, 0.4f, expandHeight * 1.0f / entryHeight));
        // CHECKSTYLE:ON
        bounceAnimator.setDuration(EXIT_DURATION);
        return bounceAnimator;
    }

    /**
     * animator when split screen expand
     */
    public Animator getSplitScreenExpandAnimator(View view, Context context) {
        if (view == null) {
            return null;
        }
        // Width and height grow linearly from 0 to the split-screen background dimensions. For
        // example, at fraction 0.5 with a target width of 200 px, the view is 100 px wide.
        final int toWidth = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_split_screen_background_width);
        final int toHeight = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_split_screen_background_height);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int fromWith = 0;
        final int fromHeight = 0;

        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(EXIT_DURATION);

        // The cast needs the view's layout params to be RelativeLayout.LayoutParams. The params
        // are read once, when the animator is built, and then changed and reapplied on every
        // frame.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        anim.addUpdateListener(valueAnimator -> {
            float percent = (float) valueAnimator.getAnimatedValue();
            layoutParams.width = (int) (fromWith + (toWidth - fromWith) * percent);
            layoutParams.height = (int) (fromHeight + (toHeight - fromHeight) * percent);

            view.setLayoutParams(layoutParams);
        });

        return anim;
    }

    public Animator getSplitScreenShrinkAnimator(View view, Context context) {
        if (view == null) {
            return null;
        }
        // This is the reverse of getSplitScreenExpandAnimator: at fraction 1 both sizes reach 0,
        // leaving the view with zero width and height.
        final int fromWidth = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_split_screen_background_width);
        final int fromHeight = context.getResources().getDimensionPixelOffset(R.dimen.coloros_ep_split_screen_background_height);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int toWith = 0;
        final int toHeight = 0;

        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(EXIT_DURATION);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        anim.addUpdateListener(valueAnimator -> {
            float percent = (float) valueAnimator.getAnimatedValue();
            layoutParams.width = (int) (fromWidth + (toWith - fromWidth) * percent);
            layoutParams.height = (int) (fromHeight + (toHeight - fromHeight) * percent);
            view.setLayoutParams(layoutParams);
        });

        return anim;
    }

    /**
     * 边栏非常驻按钮移动动画
     *
     * @return animator 动画
     */
    public ValueAnimator getFloatBarTraverseAnimator(float start, float end) {
        // Produces only raw floats from start to end over 300 ms. It targets no view, so the
        // caller must add an update listener to apply the values.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getFloatBarTraverseAnimator" + "start = " + start + ", end = " + end);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(mPathInterpolator1);
        return valueAnimator;
    }

    /**
     * 边栏非常驻按钮复原动画
     *
     * @return animator 动画
     */
    public ValueAnimator getFloatBarRestoreAnimator(float start, float end) {
        // This has the same configuration as getFloatBarTraverseAnimator (300 ms,
        // mPathInterpolator1); the two differ only in the debug log label.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getFloatBarRestoreAnimator" + "start = " + start + ", end = " + end);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(mPathInterpolator1);
        return valueAnimator;
    }

    /**
     * single instance
     */
    public static class SingletonHolder {
        /**
         * It is created once, when the holder class is first initialized through getInstance.
         */
        private static final CalvoVoAnimUtil sInstance =
                new CalvoVoAnimUtil();

        public static CalvoVoAnimUtil getInstance() {
            return sInstance;
        }

        private SingletonHolder() {
        }
    }

}

/*
 * Preference that shows a looping guide animation above a description text. Binding picks an
 * animation asset by pad or phone and by night mode, hides the title, fills in the description,
 * and after 100 ms starts loopAnimation. loopAnimation calls w() on the view and posts itself
 * again after one animation duration. setActive switches between looping and stopping, release
 * stops the loop and drops the view, and resumeAnimation cancels the loop and then calls y() or
 * v(). All entry points share one main-looper handler and clear its callbacks first, so at most
 * one loop callback is pending at a time.
 */
package com.oplus.smartsidebar.settings.widgets;

import com.coloros.smartsidebar.R;


import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.coloros.common.App;
import com.coloros.common.utils.AppStateUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.smartsidebar.utils.DisplayUtil;

import androidx.preference.PreferenceViewHolder;

public class DynamicDescPreference extends COUIPreference {
    /**
     * The text is loaded through App.sContext rather than through the context passed to the
     * constructor.
     */
    public static final int descriptionRes = R.string.coloros_ep_settings_floatbar_dynamic_function_detail_new;
    public EffectiveAnimationView animationView;
    /**
     * Bound to the main looper so the loop callbacks run on the UI thread; each method that
     * schedules or stops the loop uses this one handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DynamicDescPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDynamicLayout();
    }

    public DynamicDescPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDynamicLayout();
    }

    public DynamicDescPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDynamicLayout();
    }

    public DynamicDescPreference(Context context) {
        super(context);
        initDynamicLayout();
    }

    private void initDynamicLayout() {
        setLayoutResource(R.layout.coloros_ep_setting_dynamic_preference);
    }

    private void setupGuideView(View view) {
        // Force dark is turned off for this view; the night look comes instead from the night
        // asset chosen below.
        view.setForceDarkAllowed(false);
        this.animationView = (EffectiveAnimationView) view.findViewById(R.id.color_ep_guide_animation);
        boolean nightMode = AppStateUtils.getInstance().isNightMode();
        // Four assets are possible: the sw700 pair on a pad or the plain pair on a phone, each
        // with a day and a night version.
        if (DisplayUtil.instance.isPad()) {
            this.animationView.setAnimation(nightMode ? "coloros_ep_setting_dynamic_night_sw700.json" : "coloros_ep_setting_dynamic_sw700.json");
        } else {
            this.animationView.setAnimation(nightMode ? "coloros_ep_setting_dynamic_night.json" : "coloros_ep_setting_dynamic.json");
        }
        this.animationView.setRepeatMode(ValueAnimator.RESTART);
        this.animationView.setRepeatCount(ValueAnimator.INFINITE);
        // Only the description is shown.
        view.findViewById(R.id.color_ep_guide_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.color_ep_guide_desc)).setText(App.sContext.getText(descriptionRes));
    }

    // Binds the guide view and starts the animation loop shortly afterwards.
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setupGuideView(holder.itemView);
        // Clearing before posting means a rebind replaces the pending start instead of adding a
        // second loop.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(this::loopAnimation,100L);
    }

    public void loopAnimation() {
        EffectiveAnimationView effectiveAnimationView = this.animationView;
        // With no view, for example after release, the loop stops without posting again.
        if (effectiveAnimationView != null) {
            // Clearing first makes a call while a loop is already running restart the schedule
            // instead of doubling it; with a duration of 2000 ms, w() runs now and again every
            // 2000 ms.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(this::loopAnimation, effectiveAnimationView.getDuration());
            this.animationView.w();
        }
    }

    public void stopAnimation() {
        DebugLog.d("DynamicDescription", "stopAnimation");
        // Pending loop callbacks are cancelled before j(), so the animation is not restarted after
        // the stop.
        this.handler.removeCallbacksAndMessages(null);
        EffectiveAnimationView effectiveAnimationView = this.animationView;
        if (effectiveAnimationView != null) {
            effectiveAnimationView.j();
        }
    }

    /**
     * The screen shows (true) or hides (false) the description: its animation loops only while
     * the screen is active.
     */
    public void setActive(boolean active) {
        if (active) {
            loopAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * The view is gone: the loop stops and the animation view is dropped.
     */
    public void release() {
        stopAnimation();
        // After this, loopAnimation and resumeAnimation do nothing until a new bind sets the view
        // again.
        this.animationView = null;
    }

    public void resumeAnimation(boolean resume) {
        DebugLog.d("DynamicDescription", "resumeAnimation");
        // This cancels the loop schedule and never posts it again; only loopAnimation or a new
        // bind restarts the cycle.
        this.handler.removeCallbacksAndMessages(null);
        EffectiveAnimationView effectiveAnimationView = this.animationView;
        if (effectiveAnimationView != null) {
            if (resume) {
                effectiveAnimationView.y();
            } else {
                effectiveAnimationView.v();
            }
        }
    }
}

/*
 * A preference row that shows a looping dynamic-mode animation with a description. On each bind it
 * chooses one of four animation JSON assets based on tablet and night-mode state, sets the scale
 * and infinite repeat, hides the title and fills the description. After 100 ms it starts playback.
 * playAnimation reschedules itself every animation duration and plays again, forming a restart
 * loop. All scheduled work shares one main-thread handler, and each entry point clears that
 * handler first, so at most one callback is pending.
 */
package com.coloros.calvovo.settings.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.coloros.anim.EffectiveAnimationView;
import com.coloros.common.App;
import com.coloros.common.utils.AppStateUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.view.utils.ResourceUtil;

/**
 * 动态模式说明
 */
public class DynamicDescPreference extends COUIPreference {
    private static final String TAG = "DynamicDescription";

    private static final String ANIMATION_JSON_FILE = "coloros_ep_setting_dynamic.json";
    private static final String ANIMATION_NIGHT_MODE_JSON_FILE = "coloros_ep_setting_dynamic_night.json";
    private static final String ANIMATION_JSON_FILE_SW700 = "coloros_ep_setting_dynamic_sw700.json";
    private static final String ANIMATION_NIGHT_MODE_JSON_FILE_SW700 = "coloros_ep_setting_dynamic_night_sw700.json";
    /**
     * Chosen once, when the class is initialised, so the OS check is not repeated per bind.
     */
    private static final int ANIMATION_DESC_ID = CalvoVoUtils.isOS13()
            ? R.string.coloros_ep_settings_floatbar_dynamic_function_detail_OS13
            : R.string.coloros_ep_settings_floatbar_dynamic_function_detail;
    private static final float ANIMATION_SCALE = 0.34f;
    private static final int DELAY_START = 100;
    private EffectiveAnimationView mAnimationView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DynamicDescPreference(Context context) {
        super(context);
        init();
    }

    public DynamicDescPreference(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicDescPreference(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DynamicDescPreference(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.coloros_ep_setting_dynamic_preference);
    }

    private void initView(final View itemView) {
        // 禁止深色模式应用到当前视图
        itemView.setForceDarkAllowed(false);
        mAnimationView = itemView.findViewById(R.id.color_ep_guide_animation);
        final boolean isNightMode = AppStateUtils.getInstance().isNightMode();

        ResourceUtil.Companion.isUnFoldScreen();
        // Tablets use the sw700 assets; other devices use the default pair. Within each pair,
        // night mode picks the night variant.
        if (ResourceUtil.Companion.isTablet()) {
            mAnimationView.setAnimation(isNightMode ? ANIMATION_NIGHT_MODE_JSON_FILE_SW700 : ANIMATION_JSON_FILE_SW700);
        } else {
            mAnimationView.setAnimation(isNightMode ? ANIMATION_NIGHT_MODE_JSON_FILE : ANIMATION_JSON_FILE);
        }
        mAnimationView.setScale(ANIMATION_SCALE);
        mAnimationView.setRepeatMode(ValueAnimator.RESTART);
        mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        // 设置无标题
        itemView.findViewById(R.id.color_ep_guide_title).setVisibility(View.GONE);
        final TextView descView = itemView.findViewById(R.id.color_ep_guide_desc);
        // The text is loaded through the application-wide context App.sContext, not the
        // preference's own context.
        descView.setText(App.sContext.getText(ANIMATION_DESC_ID));
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        initView(holder.itemView);
        // 延迟开始播放动画
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(this::playAnimation, DELAY_START);
    }

    public void playAnimation() {
        if (mAnimationView != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Schedules the next restart one animation duration from now; for example, a 3000 ms
            // animation is replayed every 3 s. If mAnimationView is null, the loop ends.
            mHandler.postDelayed(this::playAnimation, mAnimationView.getDuration());
            mAnimationView.playAnimation();
        }
    }

    public void resumeAndPauseAnimation(final boolean isResume) {
        DebugLog.d(TAG, "resumeAnimation");
        // Both pausing and resuming cancel the pending restart, so after resuming no further
        // restart is scheduled until playAnimation runs or the row is bound again.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimationView != null) {
            if (isResume) {
                mAnimationView.resumeAnimation();
            } else {
                mAnimationView.pauseAnimation();
            }
        }
    }

    public void stopAnimation() {
        DebugLog.d(TAG, "stopAnimation");
        // Clearing the handler ends the restart loop before the animation is cancelled, so no
        // queued callback can restart it.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
    }
}

// Stand-in for the vendor animation view com.oplus.anim.EffectiveAnimationView (a Lottie-like view
// that plays a JSON animation). It keeps the animation that is set and plays its progress from 0
// to 1 with a ValueAnimator; the frames themselves are not drawn. Short names are the ones the
// callers use: v play, w play from the start, y resume, u pause, i cancel, j cancel and go back
// to the start, p is animating.
package com.oplus.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;
    private Object animationSource;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(1000L);
        animator.addUpdateListener(a -> progress = (float) a.getAnimatedValue());
    }

    /** Asset name, URL or raw resource id of the animation set last. */
    public Object getAnimationSource() {
        return animationSource;
    }

    public void setAnimation(String assetName) {
        animationSource = assetName;
    }

    public void setAnimation(int rawRes) {
        animationSource = rawRes;
    }

    public void setAnimationFromUrl(String url) {
        animationSource = url;
        if (compositionLoadedListener != null) {
            compositionLoadedListener.run();
        }
    }

    private Runnable compositionLoadedListener;
    private java.util.function.Consumer<Throwable> failureListener;

    /** Called once an animation set from a URL is loaded (h: composition-loaded listener). */
    public void h(Runnable listener) {
        compositionLoadedListener = listener;
    }

    /** Called when an animation cannot be loaded. */
    public void setFailureListener(java.util.function.Consumer<Throwable> listener) {
        failureListener = listener;
    }

    public int getRepeatCount() {
        return animator.getRepeatCount();
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public int getRepeatMode() {
        return animator.getRepeatMode();
    }

    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    /** The animation is drawn at this scale of its own size. */
    public float getScale() {
        return getScaleX();
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public long getDuration() {
        return animator.getDuration();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        if (animator.isStarted()) {
            animator.setCurrentFraction(progress);
        }
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void resumeAnimation() {
        if (animator.isPaused()) {
            animator.resume();
        } else {
            animator.start();
        }
    }

    public boolean isAnimating() {
        return animator.isRunning() && !animator.isPaused();
    }

    public void v() {
        playAnimation();
    }

    public void i() {
        cancelAnimation();
    }

    public void u() {
        pauseAnimation();
    }

    public void w() {
        setProgress(0f);
        playAnimation();
    }

    public void y() {
        resumeAnimation();
    }

    public void j() {
        cancelAnimation();
        setProgress(0f);
    }

    public boolean p() {
        return isAnimating();
    }
}

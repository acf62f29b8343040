package com.oplus.smartsidebar.panelview.filebag.view.operation

import android.animation.Animator
import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.animation.f_2
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.setAddAnimator
import com.oplus.smartsidebar.utils.ElevationUtil
import kotlin.math.min

/**
 * Panel animations used while an item is dragged and dropped.
 */
interface DragAndDropAnimation {

    /**
     * Translates the panel from [startValue] to [end] and scales it in or out.
     * @param panelView may be null: nothing animates then
     * @param startValue
     * @param end
     * @param isTranslationX animates translationX, else translationY
     * @param startDelay
     * @param dropPanelView its background dim follows the animation
     * @param maskView faded in when collapsing; faded out and hidden when expanding
     * @param isExpand scales the panel to full size, else to 0.85
     * @param simpleAnimResult receives the animated fraction on every frame
     * @param endCallback invoked when the animation ends or is cancelled
     */
    fun simpleTranslatePanel(
        panelView: View?,
        startValue: Float,
        end: Float,
        isTranslationX: Boolean,
        startDelay: Long = 0,
        dropPanelView: View? = null,
        maskView: View? = null,
        isExpand: Boolean = false,
        simpleAnimResult: ((Float) -> Unit)? = null,
        endCallback: (() -> Unit)? = null
    ) {
        // A null panel view has nothing to animate.
        panelView ?: return
        // end() fires the previous run's end listener, so its final state and callback land before
        // the listeners are swapped.
        if (panelView.getAddAnimator()?.isRunning == true) {
            panelView.getAddAnimator()?.end()
        }
        // Scale pivots on the centre. A view not yet measured has size 0, so it scales about its
        // top-left corner instead.
        panelView.pivotX = (panelView.measuredWidth / 2).toFloat()
        panelView.pivotY = (panelView.measuredHeight / 2).toFloat()
        // When collapsing, the mask is made visible at alpha 0 first, so the per-frame fade-in
        // starts from fully transparent.
        if (!isExpand) {
            maskView?.visibility = View.VISIBLE
            maskView?.alpha = 0f
        }
        // If no add animator is attached, nothing animates and endCallback is never invoked.
        val animator = panelView.getAddAnimator()
        // Shared by end and cancel, so an interrupted run still snaps to the final translation,
        // scale, mask and elevation, then detaches the animator.
        val endListener: (Animator) -> Unit =
            {
                if (isTranslationX) {
                    panelView.translationX = end
                } else {
                    panelView.translationY = end
                }
                val scale = if (isExpand) 1f else 0.85f
                panelView.scaleX = scale
                panelView.scaleY = scale
                if (!isExpand) {
                    maskView?.alpha = 1f
                } else {
                    maskView?.alpha = 0f
                    maskView?.visibility = View.GONE
                }
                if (isExpand) {
                    ElevationUtil.setScaledElevation(panelView, 1f)
                } else {
                    ElevationUtil.setScaledElevation(panelView, 0.1f)
                }
                endCallback?.invoke()
                panelView.setAddAnimator(null)
            }
        animator?.apply {
            // Listeners from an earlier run are removed so they cannot fire for this one.
            removeAllUpdateListeners()
            removeAllListeners()
            duration = 400
            interpolator = f_2()
            setFloatValues(startValue, end)
            // Read at call time, before any start delay. Collapse from 1 at fraction 0.5: (1 -
            // 0.85) * 0.5 + 0.85 = 0.925.
            val startScale = panelView.scaleX
            addUpdateListener {
                if (isTranslationX) {
                    panelView.translationX = it.animatedValue as Float
                } else {
                    panelView.translationY = it.animatedValue as Float
                }
                // Expand from 0.85 at fraction 0.5: 0.85 + 0.15 * 0.5 = 0.925.
                val scale = if (isExpand) {
                    startScale + (1f - startScale) * it.animatedFraction
                } else {
                    (startScale - 0.85f) * (1 - it.animatedFraction) + 0.85f
                }
                // Below, the drop panel's colour is alpha-only black. At full strength 0.1 * 255 =
                // 25 goes into the top byte, 0x19000000, about 10% dim.
                panelView.also {
                    it.scaleX = scale
                    it.scaleY = scale
                }
                // background dim follows the animation
                dropPanelView?.setBackgroundColor(
                    ((if (isExpand) it.animatedFraction else (1 - it.animatedFraction)) * 0.1f * 255).toInt()
                        .shl(24)
                )

                // mask fades in when collapsing and fades out when expanding
                if (!isExpand) {
                    maskView?.alpha = it.animatedFraction
                } else {
                    // While expanding, alpha only decreases. Taking the minimum with 1 - fraction
                    // keeps a mask that is already fainter from jumping up.
                    maskView?.alpha =
                        min(maskView?.alpha ?: (1 - it.animatedFraction), (1 - it.animatedFraction))
                }
                if (isExpand) {
                    // Elevation runs 0.1 to 1 when expanding and 1 to 0.1 when collapsing,
                    // matching the values set at the end.
                    ElevationUtil.setScaledElevation(panelView, (0.1f + it.animatedFraction * 0.9f))
                } else {
                    ElevationUtil.setScaledElevation(panelView, 1 - it.animatedFraction * 0.9f)
                }
                simpleAnimResult?.invoke(it.animatedFraction)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                // Cancellation is treated exactly like completion.
                override fun onAnimationCancel(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            setStartDelay(startDelay)
            start()
        }
        DebugLog.d(
            TAG,
            "simpleTranslatePanel start=$startValue end=$endListener $isTranslationX $isTranslationX $animator"
                .let { "simpleTranslatePanel start=$startValue end=$endListener $isTranslationX $isExpand $animator" }
        )
    }

    /**
     * Moves the panel by [endValue] along the vertical or horizontal axis.
     * @param panelView
     * @param isVerticalAnim animates translationY, else translationX
     * @param endValue offset added to the current translation
     * @param endCallback invoked when the animation ends or is cancelled
     */
    fun simpleTranslatePanel2(
        panelView: View,
        isVerticalAnim: Boolean,
        endValue: Float,
        endCallback: (() -> Unit)?
    ) {
        // As above, a running animation is finished first so its end state is applied.
        if (panelView.getAddAnimator()?.isRunning == true) {
            panelView.getAddAnimator()?.end()
        }
        panelView.getAddAnimator()?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            duration = 150
            interpolator = f_2()
            // The move is relative: translationY 20 with endValue -50 animates from 20 to -30.
            val targets = if (isVerticalAnim) {
                panelView.translationY
            } else {
                panelView.translationX
            }
            val end = endValue + targets
            setFloatValues(targets, end)
            addUpdateListener {
                if (!isVerticalAnim) {
                    panelView.translationX = it.animatedValue as Float
                } else {
                    panelView.translationY = it.animatedValue as Float
                }
            }
            // End and cancel both snap to the computed end before the callback.
            val endListener: (Animator) -> Unit =
                {
                    if (!isVerticalAnim) {
                        panelView.translationX = end
                    } else {
                        panelView.translationY = end
                    }

                    endCallback?.invoke()
                }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
    }

    /**
     * Scales the panel in or out while fading [maskView].
     * @param panelView
     * @param maskView faded out when entering, faded in otherwise
     * @param isEnter scales the panel to full size, else to 0.85
     */
    fun animatePanelScale(
        panelView: View,
        maskView: View?,
        isEnter: Boolean
    ) {
        if (panelView.getAddAnimator()?.isRunning == true) {
            panelView.getAddAnimator()?.end()
        }
        panelView.getAddAnimator()?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            duration = 300
            interpolator = f_2()
            // A plain 0 to 1 fraction; scale and mask alpha are derived from it.
            setFloatValues(0f, 1f)
            // The fade starts from the mask's current alpha, so it continues without a jump.
            // Entering from 0.4 gives 0.2 at half and 0 at the end.
            val initialOpacity = maskView?.alpha
                ?: if (isEnter) 1f else 0f
            val startScale = panelView.scaleX
            val finalOpacity = if (isEnter) 0f else 1f
            addUpdateListener {
                val scale = if (isEnter) {
                    startScale + (1f - startScale) * it.animatedFraction
                } else {
                    (startScale - 0.85f) * (1 - it.animatedFraction) + 0.85f
                }
                panelView.scaleX = scale
                panelView.scaleY = scale

                if (maskView != null) {
                    val opacity = initialOpacity + (finalOpacity - initialOpacity) * it.animatedFraction
                    maskView.alpha = opacity
                }
            }
            // On end or cancel, the final scale and opacity are applied and the animator is
            // detached.
            val endListener: (Animator) -> Unit =
                {
                    val scale = if (isEnter) 1f else 0.85f
                    panelView.scaleX = scale
                    panelView.scaleY = scale
                    maskView?.alpha = finalOpacity
                    panelView.setAddAnimator(null)
                }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                    endListener.invoke(animator)
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
    }

    /**
     * Drag feedback on [appIcon]: full size while the drag is over it ([onStart]), shrunk with
     * [panel] (its mask) shown otherwise.
     */
    fun performFeedBackAnim(appIcon: View?, panel: View?, onStart: Boolean) {
        appIcon?.let { animatePanelScale(it, panel, onStart) }
    }

    /**
     * Slides [view] down out of a parent [parentHeight] high, then calls [onEnd].
     */
    fun performDismissTransAnim(view: View?, isLeftPanel: Boolean, parentHeight: Float, onEnd: (() -> Unit)?) {
        if (view == null) {
            onEnd?.invoke()
            return
        }
        simpleTranslatePanel(view, view.translationY, parentHeight, false, endCallback = onEnd)
    }

    companion object {
        private var TAG: String = DragAndDropAnimation::class.java.simpleName
    }
}

/*
 * On each stretch-back frame this sets the animated Int as the panel's stretch length and posts a
 * fresh StretchBackRunnable on the main handler. The panel's previous pending runnable is removed
 * first, so the runnable fires only once no frame has arrived for DEFAULT_ANIMATE_INTERVAL.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator
import com.oplus.utils.MainHandler

internal class StretchBackUpdateListener(
    internal val panelView: UserPanelView,
    internal val commonAnimator: ValueAnimator,
    internal val panelNestedScrollView: PanelNestedScrollView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        if (panelView.doLastRunnable != null) {
            MainHandler.get().removeCallbacks(panelView.doLastRunnable!!)
        }
        val stretchLen = animator.animatedValue as Int
        panelView.setStretchLen(stretchLen)
        panelView.doLastRunnable = StretchBackRunnable(this)
        MainHandler.get().postDelayed(panelView.doLastRunnable!!, panelView.DEFAULT_ANIMATE_INTERVAL)
    }
}

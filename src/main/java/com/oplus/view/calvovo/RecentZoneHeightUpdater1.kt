/*
 * On each frame, writes the animator's current value into the recent zone's layout height and
 * reassigns the params so the view lays out again.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator

class RecentZoneHeightUpdater1(
    private val runnable: RecentZoneRunnable
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        runnable.panelView.mRecentZone.run {
            layoutParams = layoutParams.apply {
                // The animator must produce Int values, or this cast throws.
                height = animation?.animatedValue as Int
            }
        }
    }
}

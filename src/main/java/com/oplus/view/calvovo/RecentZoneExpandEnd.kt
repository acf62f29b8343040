/*
 * An end handler for the recent zone's animation that sets its height to the fullHeight given at
 * construction, then calls setCommonAnimator on that view with null.
 */
package com.oplus.view.calvovo

import android.animation.Animator

import com.oplus.view.utils.setCommonAnimator

class RecentZoneExpandEnd(
    private val fullHeight: Int,
    private val runnable: RecentZoneRunnable
) : (Animator) -> Unit {

    override fun invoke(it: Animator) {
        runnable.panelView.mRecentZone.run {
            // Reassigning layoutParams makes the view request a layout with the new height.
            layoutParams = layoutParams.apply {
                height = fullHeight
            }
            setCommonAnimator(
                this,
                null
            )
        }
    }
}

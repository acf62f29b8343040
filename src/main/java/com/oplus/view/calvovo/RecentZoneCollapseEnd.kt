/*
 * An end handler for the recent zone's animation that pins its height at 0 and then calls
 * setCommonAnimator on that view with null.
 */
package com.oplus.view.calvovo

import android.animation.Animator

import com.oplus.view.utils.setCommonAnimator

class RecentZoneCollapseEnd(
    private val runnable: RecentZoneRunnable
) : (Animator) -> Unit {

    override fun invoke(it: Animator) {
        runnable.panelView.mRecentZone.run {
            // Assigning layoutParams back makes the view request a layout.
            layoutParams = layoutParams.apply {
                height = 0
            }
            setCommonAnimator(
                this,
                null
            )
        }
    }
}

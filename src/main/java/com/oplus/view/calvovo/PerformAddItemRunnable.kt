/*
 * Posted by PerformAddRunnable 16 ms after its scroll, this plays the add animation on the last
 * item's view, using the item animator's add duration, or 0 if unset.
 */
package com.oplus.view.calvovo

import com.oplus.view.utils.performAddAnim

class PerformAddItemRunnable(private val outer: PerformAddRunnable) : Runnable {

    override fun run() {
        // If the last position has no view holder yet, run returns early and nothing animates.
        outer.panelView.mUserList?.apply {
            // Animate the view of the last (newly added) item
            performAddAnim(
                findViewHolderForAdapterPosition(
                    outer.panelView.mUserData.size - 1
                )?.itemView ?: return
            )?.apply {
                duration = outer.panelView.mUserList?.itemAnimator?.addDuration ?: 0L
                start()
            }
        }
    }
}

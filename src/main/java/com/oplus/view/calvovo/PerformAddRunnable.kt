/*
 * Scrolls the user list to its last item and the panel cell to its bottom, then schedules the add
 * animation.
 */
package com.oplus.view.calvovo

class PerformAddRunnable(val panelView: UserPanelView) : Runnable {

    override fun run() {
        // coerceAtLeast(0) turns -1 for an empty list into position 0.
        panelView.mUserList?.smoothScrollToPosition(
            (panelView.mUserData.size - 1).coerceAtLeast(0)
        )
        panelView.mPanelCell.smoothScrollTo(0, panelView.mPanelCell.mMaxScrollY)
        panelView.postDelayed(PerformAddItemRunnable(this), 16L)
    }
}

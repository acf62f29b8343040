/*
 * Click handler for scene list entries that passes a valid entry to the scene data handler and
 * then closes the panel immediately unless it is in edit state.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.calvovo.utils.DebugLog

internal class InitSceneListClickAction(private val userPanelView: UserPanelView) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Out-of-range indices are only logged, except -100, which skips the lookup and the
        // handler; with 3 entries, 3 is logged and 2 is dispatched.
        if ((position >= 0 && position < userPanelView.mSceneDataShowing.size) || position == -100) {
            if (position == -100
                || userPanelView.mSceneViewDataHandler?.onItemClick(
                    userPanelView.mSceneDataShowing[position]
                ) == true
            ) {
                userPanelView.stateProvider?.let { stateProvider ->
                    if (!stateProvider.isInEditState()) {
                        stateProvider.closePanelImmediately()
                    }
                }
            }
        } else {
            DebugLog.d(
                "UserPanelView",
                "onItemClick out of bounds $position"
            )
        }
    }
}

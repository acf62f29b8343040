/*
 * Minimum-time step of scene loading: it moves the state to STATE_TWO and shows scene data at once
 * if some has already arrived.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.calvovo.utils.DebugLog

internal class SceneLoadingReachMinTimeAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        DebugLog.d(
            "UserPanelView",
            "onLoadingReachMinTime mSceneData.size " + userPanelView.mSceneData.size
        )

        userPanelView.mSceneLoadingState = UserPanelView.SceneLoadingState.STATE_TWO

        // With no data, nothing is shown here; the max-time step later treats STATE_TWO with empty
        // data as failure.
        if (userPanelView.mSceneData.size > 0) {
            userPanelView.showLoadSceneData()
        }
    }
}

/*
 * Handles scene loading reaching its maximum time. If the minimum-time step already set STATE_TWO
 * and still no scene data exists, it marks the load as failed, stops the loading row and swaps it
 * out through runSafely. It also shows a toast. In every other case it only resets the state to
 * UNDEFINE.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.utils.WindowUtil
import debug.SceneDebug

internal class SceneLoadingReachMaxTimeAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        DebugLog.d(
            "UserPanelView",
            "onLoadingReachMaxTime ${userPanelView.mSceneLoadingState}"
        )


        // STATE_TWO is set by SceneLoadingReachMinTimeAction, so failure is declared only when the
        // minimum time has passed and mSceneData is still empty.
        if (userPanelView.mSceneLoadingState == UserPanelView.SceneLoadingState.STATE_TWO
            && userPanelView.mSceneData.size == 0
        ) {
            DebugLog.d(
                "UserPanelView",
                "load scene fail. viewTypes : " + userPanelView.mPanelData.map {
                    it.viewType
                }.joinToString()
            )

            // Set before the row swap; the debug branch below may overwrite it with UNDEFINE.
            userPanelView.mSceneLoadingState = UserPanelView.SceneLoadingState.STATE_THREE

            userPanelView.findViewHolder(ViewType.SCENE_LOADING)?.stopSceneLoading()
            runSafely(userPanelView.mUserList, SceneLoadingFailRemoveAction(userPanelView))
            DebugLog.d(
                "UserPanelView",
                "SceneCommonUtil.mSceneMap ${SceneCommonUtil.mSceneMap} ${SceneDebug.isEnabled()}"
            )
            // With scene debug on and a non-null scene map, the state returns to UNDEFINE and the
            // no-card tip replaces the failure toast.
            if (SceneDebug.isEnabled() && SceneCommonUtil.mSceneMap != null) {
                userPanelView.mSceneLoadingState = UserPanelView.SceneLoadingState.UNDEFINE
                WindowUtil.showToast(R.string.scene_guide_no_card_tips)
            } else {
                WindowUtil.showToast(R.string.scene_guide_loading_failed)
            }

        } else {
            userPanelView.mSceneLoadingState = UserPanelView.SceneLoadingState.UNDEFINE
        }
    }
}

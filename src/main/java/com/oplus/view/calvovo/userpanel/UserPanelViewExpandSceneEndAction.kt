/*
 * Finishes the scene-list expand animation by clearing the expanding flag and fixing the panel at
 * endHeight. It then scrolls the list to the top and resets the scene panel alpha and scene title
 * state.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import com.coloros.calvovo.utils.DebugLog

internal class UserPanelViewExpandSceneEndAction(
    private val panel: UserPanelView,
    private val sceneHolder: UserDataViewHolder?,
    private val endHeight: Int
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        panel.setSceneListExpanding(false)
        // Reassigning layoutParams makes the view request a new layout at endHeight.
        panel.mUserListPanel.apply {
            val layoutParams = this.layoutParams
            layoutParams.height = endHeight
            this.layoutParams = layoutParams
        }
        panel.mUserList.scrollToPosition(0)
        panel.mUserListPanel.handleSceneListScroll(ScrollDirection.DOWN)
        panel.mUserListPanel.setScenePanelAlpha(0f)
        sceneHolder?.resetSceneTitleState()
        DebugLog.d("UserPanelView", "resetSceneTitleState")
    }
}

/*
 * When a panel-height animation ends, this fixes the panel at endHeight. Unless the panel is
 * entering loading, it also resets the scene loading state to UNDEFINE.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator

internal class UserPanelViewPanelHeightEndAction(
    private val panel: UserPanelView,
    private val enterLoading: Boolean,
    private val endHeight: Int
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        panel.mUserListPanel.apply {
            val params = this.layoutParams
            params.height = endHeight
            this.layoutParams = params
        }
        if (!enterLoading) {
            panel.mSceneLoadingState = UserPanelView.SceneLoadingState.UNDEFINE
        }
    }
}

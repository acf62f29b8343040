/*
 * Callback that forwards a click on a scene loading or ask row to onSceneAskClicked.
 */
package com.oplus.view.calvovo.userpanel

internal class SceneLoadingAskClickAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        userPanelView.onSceneAskClicked()
    }
}

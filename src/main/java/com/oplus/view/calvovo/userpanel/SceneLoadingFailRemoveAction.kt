/*
 * Runs when scene loading fails: it replaces the loading row with the scene panel row at the top
 * of the data and animates the panel height.
 */
package com.oplus.view.calvovo.userpanel

internal class SceneLoadingFailRemoveAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        val scenePosition = userPanelView.mPanelData.indexOf(userPanelView.mSceneLoadingData)
        if (scenePosition >= 0) {
            userPanelView.mPanelData.removeAt(scenePosition)
            userPanelView.mPanelData.add(0, userPanelView.mScenePanelData)
            // At index 0 the swap keeps every position, so one change notice is enough; elsewhere
            // the rows shift, so the whole set is refreshed.
            if (scenePosition == 0) {
                userPanelView.mUserList.adapter?.notifyItemChanged(0)
            } else {
                userPanelView.mUserList.adapter?.notifyDataSetChanged()
            }
        }
        userPanelView.animatePanelHeight()
    }
}

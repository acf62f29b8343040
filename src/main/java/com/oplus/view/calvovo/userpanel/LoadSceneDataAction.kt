/*
 * Replaces the scene-ask row at the top of the panel data with the loading row, then animates the
 * panel height.
 */
package com.oplus.view.calvovo.userpanel

internal class LoadSceneDataAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        // If the ask row is absent, the data is left alone, but the height animation still runs.
        if (userPanelView.mPanelData.contains(userPanelView.mSceneAskData)) {
            userPanelView.mPanelData.remove(userPanelView.mSceneAskData)
            userPanelView.mPanelData.add(0, userPanelView.mSceneLoadingData)
            userPanelView.mUserList.adapter?.notifyItemChanged(0)
        }

        userPanelView.animatePanelHeight(true)
    }
}

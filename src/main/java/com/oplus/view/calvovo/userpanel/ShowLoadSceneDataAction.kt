/*
 * When the scene-loading row is listed, swaps it for the scene panel at position 0 and animates
 * the panel height. The row count is unchanged, so position 0 is reported as changed.
 */
package com.oplus.view.calvovo.userpanel

internal class ShowLoadSceneDataAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() = with(panel) {
        if (mPanelData.contains(mSceneLoadingData)) {
            mPanelData.remove(mSceneLoadingData)
            mPanelData.add(0, mScenePanelData)
            mUserList.adapter?.notifyItemChanged(0)
            animatePanelHeight()
        }
    }
}

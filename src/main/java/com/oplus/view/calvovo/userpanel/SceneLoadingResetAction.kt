/*
 * Drops the scene-loading row and puts the scene panel first if the panel is not already listed.
 * It then refilters scene data, refreshes the scene panel and recomputes the list height.
 */
package com.oplus.view.calvovo.userpanel

class SceneLoadingResetAction(private val panel: UserPanelView): () -> Unit {
    override fun invoke() = with(panel) {
        val index = mPanelData.indexOf(mSceneLoadingData)
        if (index >= 0) {
            mPanelData.remove(mSceneLoadingData)
            if (!mPanelData.contains(mScenePanelData)) {
                mPanelData.add(0, mScenePanelData)
                // At index 0 the panel takes the loading row's place, so a single change is
                // enough. At any other index, such as 2, rows shift, so every row is rebound.
                if (index == 0) {
                    mUserList.adapter?.notifyItemChanged(0)
                } else {
                    mUserList.adapter?.notifyDataSetChanged()
                }
            } else {
                mUserList.adapter?.notifyItemRemoved(index)
            }
            filterSceneData()
            refreshScenePanel()
            refreshUserListHeight()
        }
    }
}

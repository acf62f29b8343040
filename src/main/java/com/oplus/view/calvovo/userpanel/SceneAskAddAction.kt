/*
 * Puts the scene-ask row at position 0 when it is absent, replacing the scene panel row if that is
 * listed, then resizes the list and scrolls to the top after the posted layout pass.
 */
package com.oplus.view.calvovo.userpanel

class SceneAskAddAction(private val panel: UserPanelView): () -> Unit {
    override fun invoke() = with(panel) {
        if (!mPanelData.contains(mSceneAskData)) {
            // Swapping the scene panel out keeps the row count the same, so position 0 is reported
            // as changed rather than inserted.
            if (mPanelData.contains(mScenePanelData)) {
                mPanelData.remove(mScenePanelData)
                mPanelData.add(0, mSceneAskData)
                mUserList.adapter?.notifyItemChanged(0)
            } else {
                mPanelData.add(0, mSceneAskData)
                mUserList.adapter?.notifyItemInserted(0)
            }
            refreshUserListHeight()
            mUserList.post {
                mUserList.scrollToPosition(0)
            }
        }
    }
}

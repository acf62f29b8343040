/*
 * Removes the scene-ask row when it is listed and reports the removal at position 0, where
 * SceneAskAddAction places it. It then resizes the list and scrolls to the top once the post runs.
 */
package com.oplus.view.calvovo.userpanel

class SceneAskRemoveAction(private val panel: UserPanelView): () -> Unit {
    override fun invoke() = with(panel) {
        if (mPanelData.contains(mSceneAskData)) {
            mPanelData.remove(mSceneAskData)
            mUserList.adapter?.notifyItemRemoved(0)
            refreshUserListHeight()
            mUserList.post {
                mUserList.scrollToPosition(0)
            }
        }
    }
}

/*
 * Drops the scene-ask entry from the panel data when it is present, reports a removal at adapter
 * position 0, and always re-animates the panel height afterwards.
 */
package com.oplus.view.calvovo.userpanel

internal class UserPanelViewCloseSceneAskAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() {
        if (panel.mPanelData.contains(panel.mSceneAskData)) {
            panel.mPanelData.remove(panel.mSceneAskData)
            panel.mUserList.adapter?.notifyItemRemoved(0)
        }
        panel.animatePanelHeight()
    }
}

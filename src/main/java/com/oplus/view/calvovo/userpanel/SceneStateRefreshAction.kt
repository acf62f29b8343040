/*
 * Rebinds all rows, then reloads the scene list and recomputes the list height, in that order.
 */
package com.oplus.view.calvovo.userpanel

internal class SceneStateRefreshAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() {
        panel.mUserList.adapter?.notifyDataSetChanged()
        panel.refreshSceneList()
        panel.refreshUserListHeight()
    }
}

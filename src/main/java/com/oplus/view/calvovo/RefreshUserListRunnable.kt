/*
 * Runnable that recomputes the owner panel's user list zone height, passing true.
 */
package com.oplus.view.calvovo

internal class RefreshUserListRunnable(
    private val owner: UserListItemClickHandler
) : Runnable {
    override fun run() {
        this.owner.panelView.refreshUserListDataZoneHeight(true)
    }
}

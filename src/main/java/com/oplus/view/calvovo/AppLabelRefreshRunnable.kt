/*
 * Runnable that refreshes the owner panel's recent data zone, then recomputes the user list zone
 * height.
 */
package com.oplus.view.calvovo

internal class AppLabelRefreshRunnable(
    private val owner: AppLabelDataObserver
) : Runnable {
    override fun run() {
        this.owner.panelView.refreshRecentDataZone()
        this.owner.panelView.refreshUserListDataZoneHeight()
    }
}

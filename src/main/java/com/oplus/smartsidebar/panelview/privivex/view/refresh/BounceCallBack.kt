/*
 * Listener told when a refresh starts and when it completes.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

interface BounceCallBack {
    fun startRefresh()
    fun refreshCompleted()
}

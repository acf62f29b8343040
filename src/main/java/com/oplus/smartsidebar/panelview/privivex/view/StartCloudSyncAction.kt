/*
 * No-argument action that starts a sync on the cloud sync manager held by DragReceptionController.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.oplus.smartsidebar.panelview.privivex.DragReceptionController

internal class StartCloudSyncAction : () -> Unit {
    override fun invoke() {
        DragReceptionController.cloudSyncManager.startSync()
    }
}

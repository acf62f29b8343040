/*
 * Contract for the cloud sync status dialog: store a status with updateCloudSyncStatus before
 * show, forward configuration changes, and release when done. dismiss animates by default.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog

import android.content.res.Configuration
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData

interface ICloudSyncStatusDialog {
    fun dismiss(animate: Boolean=true)
    fun isShow()             : Boolean
    fun onResume()
    fun release()
    fun show()
    fun updateCloudSyncStatus(syncData: SyncData?)
    fun updateLayoutOnConfig(configuration: Configuration)
}

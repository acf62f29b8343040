/*
 * After a successful login, fetches the cloud file list only when waitMigratePrivateData returns
 * true; otherwise it stops syncing and pushes a fixed SyncData to the UI.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData

/**
 * 登录成功
 * [CloudSyncManager.loginCallback]
 */
internal class LoginSuccessAction(private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        manager.run {
            if (waitMigratePrivateData()) {
                fetchCloudFileList()
            } else {
                stopSync()
                // The UI update runs after stopSync, so it is sent once syncing has already
                // stopped.
                syncUpdater.updateUIState(
                    SyncData(
                        104,
                        2002
                    )
                )
            }
        }
    }
}

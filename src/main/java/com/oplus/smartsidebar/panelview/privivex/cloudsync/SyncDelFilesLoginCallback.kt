/*
 * Account login callback for deleting remote files. Success calls manager.deleteRemoteFiles, while
 * failure is only logged, with no retry or state change.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.AccountCondition

class SyncDelFilesLoginCallback(private val manager: CloudSyncManager) : AccountCondition.LoginCallBack {
    override fun onLoginSuccess() {
        manager.deleteRemoteFiles()
    }

    override fun onLoginFailed(code: Int) {
        DebugLog.e("CloudSyncManager", "syncDelFiles login failed $code. return")
    }

}

/*
 * Resets the sync after a failed remote delete: it reports the code, drops queued requests, sets
 * the state to IDLE, and then wakes waiting threads under the manager's lock.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState

/**
 * 删除云端文件失败 回调处理
 * [CloudSyncManager.deleteRemoteFiles]
 */
internal class DeleteRemoteFilesFailure(private val code: Int, private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        DebugLog.e("CloudSyncManager", "deletedRemoteFiles code $code")
        // The state reset comes before the wake-up below, so threads woken by signalAll find an
        // empty queue and an IDLE state.
        manager.handleRequestException("", code)
        manager.requestManager.clearRequests()
        manager.syncState.set(CloudSyncState.IDLE)
        manager.runInLock("deletedRemoteFiles onFailure", DeleteRemoteFilesSignalAll(manager))
    }
}

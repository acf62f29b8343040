/*
 * Handles a failed remaining-space query: it reports the code, drops queued requests, sets the
 * state to IDLE, then wakes waiting threads under the lock and logs.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState

/**
 * 获得可用空间失败 回调处理
 * [CloudSyncManager.handleUploadRequest]
 */
internal class UploadFailureHandler(private val manager: CloudSyncManager, private val code: Int) :
    () -> Unit {
    override fun invoke() {
        with(manager) {
            handleRequestException("", code)
            requestManager.clearRequests()
            syncState.set(CloudSyncState.IDLE)
            // Signalling after the state reset means woken threads see IDLE and an empty queue.
            runInLock("getRemainingSpace onFailure", UploadFailureSignalAll(manager))
            DebugLog.e("CloudSyncManager", "getRemainingSpace onFailure code $code ; signalAll")
        }
    }
}

/*
 * Wakes every thread waiting on the manager's condition; UploadFailureHandler runs it through
 * runInLock.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

/**
 * 获得可用空间失败 回调处理
 * [CloudSyncManager.handleUploadRequest]
 */
internal class UploadFailureSignalAll(private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        manager.condition.signalAll()
    }
}

/*
 * Wakes every thread waiting on the manager's condition; DeleteRemoteFilesFailure runs it through
 * runInLock.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

/**
 * 删除云端文件失败 唤醒等待的线程
 * [CloudSyncManager.deleteRemoteFiles]
 */
internal class DeleteRemoteFilesSignalAll(private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        manager.condition.signalAll()
    }
}

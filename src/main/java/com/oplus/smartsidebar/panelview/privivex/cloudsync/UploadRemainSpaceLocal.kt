/*
 * Uploads local files using the reported remaining space, and wakes waiting threads when
 * uploadLocalFiles returns false.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog

/**
 * 获得可用空间成功 回调处理
 * 在线程锁中处理后续逻辑 加锁阻塞上传流程
 * [CloudSyncManager.handleUploadRequest]
 */
internal class UploadRemainSpaceLocal(private val manager: CloudSyncManager, private val remainSpace: Long) :
    () -> Unit {
    override fun invoke() {
        manager.run {
            // Calls condition.signalAll directly because UploadRemainSpaceSuccess already runs
            // this action inside runInLock; when uploadLocalFiles returns true, no signal is sent
            // here.
            if (!uploadLocalFiles(remainSpace)) {
                condition.signalAll()
                DebugLog.w("CloudSyncManager", "signalAll getRemainingSpace onSuccessful")
            }
        }
    }
}

/*
 * Passes the remaining space from a successful query to UploadRemainSpaceLocal and runs that
 * action inside the manager's lock through runInLock.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

/**
 * 获得可用空间成功 回调处理
 * [CloudSyncManager.handleUploadRequest]
 */
internal class UploadRemainSpaceSuccess(private val manager: CloudSyncManager, private val remainSpace: Long) :
    () -> Unit {
    override fun invoke() {
        manager.runInLock("getRemainingSpace onSuccessful", UploadRemainSpaceLocal(manager, remainSpace))
    }
}

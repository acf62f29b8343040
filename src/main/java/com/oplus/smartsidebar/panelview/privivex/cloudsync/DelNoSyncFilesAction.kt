/*
 * Continues the upload path by calling handleUploadRequest on its manager each time it is invoked.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

/**
 * 删除未同步文件后 继续上传流程
 * [CloudSyncManager.handleFetchFileList]
 */
internal class DelNoSyncFilesAction(private val manager: CloudSyncManager) : () -> Unit {
    override fun invoke() {
        manager.handleUploadRequest()
    }
}

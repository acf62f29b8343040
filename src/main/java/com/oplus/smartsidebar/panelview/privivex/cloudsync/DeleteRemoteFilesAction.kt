/*
 * A completion callback whose invoke does nothing at all.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

/**
 * 删除云端文件完成后的空回调
 * [CloudSyncManager.deleteRemoteFiles]
 */
internal object DeleteRemoteFilesAction : () -> Unit {
    override fun invoke() {
    }
}

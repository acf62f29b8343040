/*
 * Selects files whose status is 1; a null entry gives null == 1, which is false, so it is never
 * selected.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import andes.oplus.transmitFileKit.pojo.FileInfo

/**
 * 筛选状态为1的文件
 * [CloudSyncManager.handleFetchFileList]
 */
internal object SyncCloudFilesPredicate : (FileInfo?) -> Boolean {
    override fun invoke(it: FileInfo?): Boolean {
        return it?.status == 1
    }
}

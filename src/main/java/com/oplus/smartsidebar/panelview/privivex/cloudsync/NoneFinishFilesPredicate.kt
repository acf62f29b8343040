/*
 * Selects files whose status is not 1, including null entries; it is the exact complement of
 * SyncCloudFilesPredicate.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import andes.oplus.transmitFileKit.pojo.FileInfo

/**
 * 筛选状态不为1的文件
 * [CloudSyncManager.handleFetchFileList]
 */
internal object NoneFinishFilesPredicate : (FileInfo?) -> Boolean {
    override fun invoke(it: FileInfo?): Boolean {
        return it?.status != 1
    }
}

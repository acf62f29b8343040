/*
 * Compares the files allowed to upload with those wanted and records the shortfall in the
 * manager's noUploadCount, logging the size left out. It mutates realUploadFiles.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

internal class StorageCheckAction(
    private val canUploadFiles: ArrayList<PriviVexFileInfo>,
    private val realUploadFiles: ArrayList<PriviVexFileInfo>,
    private val manager: CloudSyncManager
) : () -> Unit {
    override fun invoke() {
        DebugLog.d("CloudSyncManager", "canUploadFiles ${canUploadFiles.size} realUploadFiles ${realUploadFiles.size}")
        if (canUploadFiles.size < realUploadFiles.size) {
            // Example: 5 wanted and 3 allowed gives noUploadCount 2.
            val noUploadSize = realUploadFiles.size - canUploadFiles.size
            manager.noUploadCount.set(noUploadSize)
            // Removes entries by equals, in place, from the caller's list; with distinct allowed
            // entries that are all present, 2 files remain.
            realUploadFiles.removeAll(canUploadFiles.toSet())
            var size: Long = 0
            realUploadFiles.forEach {
                // A null fileSize counts as 0; the sum is only logged.
                size += it.fileSize ?: 0L
            }
            val noUploadSizeStr = CloudSyncUtil.displaySize(size)
            DebugLog.e(
                "CloudSyncManager",
                "cloud storage is not enough , upload part files . no upload size $noUploadSize noUploadSize $noUploadSizeStr"
            )
        } else {
            manager.noUploadCount.set(0)
        }
    }
}

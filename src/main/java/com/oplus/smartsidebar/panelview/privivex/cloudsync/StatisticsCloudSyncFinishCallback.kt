/*
 * Reports cloud usage statistics from a space query. On success it subtracts the remaining space
 * from a fixed constant, then formats, logs and records the result; a failure is ignored.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import callback.SpaceCallback
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil

/**
 * 统计点：监听接口：查询剩余存储空间
 */
class StatisticsCloudSyncFinishCallback: SpaceCallback{

    override fun onSuccessful(remainSpace: Long) {
        // Example: remainSpace 2147483548 passes 100 to displaySize.
        val currentCloudSpace = CloudSyncUtil.displaySize(2147483648L - remainSpace)
        DebugLog.d(
            "CloudSyncManager",
            "getRemainingSpace onSuccessful remainSpace $remainSpace   currentCloudSpace = $currentCloudSpace"
        )
        StatisticsHelper.onPriviVexCloudSyncFilesData(currentCloudSpace)
    }

    override fun onFailure(code: Int) {
    }

}

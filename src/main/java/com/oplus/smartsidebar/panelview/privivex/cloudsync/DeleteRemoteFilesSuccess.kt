/*
 * Records a finished remote delete in the local database, then runs the completion callback.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import app.privivex.database.FileInfoDbHelper

/**
 * 删除云端文件成功 回调处理
 * [CloudSyncManager.deleteRemoteFiles]
 */
internal class DeleteRemoteFilesSuccess(
    private val successList: List<String>,
    private val failureList: List<String>,
    private val fileMap: HashMap<String, String>,
    private val deletedCallback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        DebugLog.w(
            "CloudSyncManager",
            "deletedRemoteFiles success ${successList.size} failure ${failureList.size} delete server files "
        )
        // Destructuring a map entry takes its key, so each key of fileMap is set to status 2
        // whatever the success and failure lists contain; those lists are only logged.
        for ((webId) in fileMap) {
            FileInfoDbHelper.updateDeletedFileStatus(webId, 2)
        }
        deletedCallback.invoke()
    }
}

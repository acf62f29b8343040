/*
 * Handles a failed group creation. It logs the code, empties both shared group lists, lets the
 * manager handle the error, drops pending requests, returns the sync state to IDLE and finally
 * wakes waiting threads.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState
import com.oplus.smartsidebar.utils.runSafely
import java.util.Vector

internal class GroupUploadFailureAction(
    private val code: Int,
    private val manager: CloudSyncManager,
    private val allGroupList: Vector<GroupFileInfo>,
    private val createdGroupList: Vector<GroupFileInfo>
) : () -> Unit {
    override fun invoke() {
        DebugLog.e("CloudSyncManager", "createGroup onFailure code $code")
        runSafely(ClearGroupListsAction(allGroupList, createdGroupList))
        manager.handleRequestException("", code)
        manager.requestManager.clearRequests()
        manager.syncState.set(CloudSyncState.IDLE)
        // Signalling comes last and runs through runInLock, so woken waiters find the IDLE state
        // and empty lists.
        manager.runInLock("createGroup onFailure", SignalConditionAction(manager))
    }
}

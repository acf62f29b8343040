/*
 * Handles one group's successful creation by logging it and handing the shared lists to
 * GroupCreatedAction inside manager.runInLock, which records the group and wakes waiters once
 * every group exists.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import java.util.Vector

/**
 * Only groupUUId is read here, and only for the log; all other arguments pass unchanged to
 * GroupCreatedAction.
 */
internal class GroupCreateSuccessAction(
    private val groupUUId: String,
    private val manager: CloudSyncManager,
    private val createdGroupList: Vector<GroupFileInfo>,
    private val group: GroupFileInfo,
    private val allGroupList: Vector<GroupFileInfo>,
    private val checkStorageCallback: () -> Unit
) : () -> Unit {
    /**
     * Every group callback shares createdGroupList, so the add-and-compare step runs through
     * manager.runInLock.
     */
    override fun invoke() {
        DebugLog.d("CloudSyncManager", "createGroup $groupUUId onSuccessful")
        manager.runInLock(
            "createGroup onSuccessful",
            GroupCreatedAction(createdGroupList, group, allGroupList, checkStorageCallback, manager)
        )
    }
}

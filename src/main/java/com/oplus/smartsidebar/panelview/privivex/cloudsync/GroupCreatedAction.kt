/*
 * Records one created group in the shared created list. When that list's size reaches the full
 * list's size, it runs the storage check and then wakes all waiters on the manager's condition.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import java.util.Vector

internal class GroupCreatedAction(
    private val createdGroupList: Vector<GroupFileInfo>,
    private val group: GroupFileInfo,
    private val allGroupList: Vector<GroupFileInfo>,
    private val checkStorageCallback: () -> Unit,
    private val manager: CloudSyncManager
) : () -> Unit {
    override fun invoke() {
        createdGroupList.add(group)
        // 判断是不是所有分组都创建成功了
        if (allGroupList.size == createdGroupList.size) {
            checkStorageCallback.invoke()
            manager.condition.signalAll()
            DebugLog.w("CloudSyncManager", "createGroup onSuccessful signalAll")
        }
    }
}

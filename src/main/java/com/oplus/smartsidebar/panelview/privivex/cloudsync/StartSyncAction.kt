/*
 * Starts or defers a cloud sync request and pushes the matching UI state through the manager's
 * syncUpdater. It reads and resets shared atomic flags and counters on the manager, checks
 * conditions first, then branches on the current sync state.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState

internal class StartSyncAction(
    private val autoSync: Boolean,
    private val manager: CloudSyncManager
) : () -> Unit {
    override fun invoke() {
        startSync()
    }

    /**
     * 开始启动云同步
     */
    private fun startSync() {
        DebugLog.d(
            "CloudSyncManager",
            "startSync " +
                    "autoSync $autoSync " +
                    "inEditState ${manager.inEditState.get()}"
        )
        // An automatic start while editing is only remembered in needResumeExitEdit; nothing else
        // changes.
        if (autoSync && manager.inEditState.get()) {
            manager.needResumeExitEdit.set(true)
            return
        }
        manager.inEditState.set(false)
        manager.needResumeExitEdit.set(false)
        val syncDataCheckResult = manager.checkCondition()
        manager.syncUpdater.resetState()
        // Any check code other than 103 stops here, and its result goes straight to the UI.
        if (syncDataCheckResult.syncCode != 103) {
            DebugLog.e("CloudSyncManager", "startSync return : condition not all available")
            if (SyncData.isNetDisconnectError(syncDataCheckResult)) {
                manager.errorCode.set(-2)
            }
            manager.syncUpdater.updateUIState(syncDataCheckResult)
            return
        }
        val cloudSyncState = manager.syncState.get()
        val requestAliveCount = manager.requestManager.getSize()
        val syncOrder = manager.syncOrder.get()
        val errorCode = manager.errorCode.get()
        DebugLog.d(
            "CloudSyncManager",
            "startSync state $cloudSyncState requestSize $requestAliveCount syncOrder $syncOrder errorCode $errorCode"
        )
        // FETCH_LIST exits with no UI update; SYNC_DATA only sets syncOrder and then reaches the
        // SyncData(102, 0) update below.
        when (cloudSyncState) {
            CloudSyncState.FETCH_LIST -> {
                // 拉取列表时，不能启动同步
                return
            }

            CloudSyncState.SYNC_DATA -> {
                // 正在云同步，这里只需要更新同步请求，不会中断同步流程。
                manager.syncOrder.set(true)
            }

            else -> {
                // This is read before the reset below. Example: a manual start in state IDLE with
                // errorCode -2 gives needUpdateUI true and errorCode 0, the UI gets SyncData(100,
                // 0), and the method returns.
                val needUpdateUI = manager.errorCode.get() != 0
                // 重置参数
                manager.errorCode.set(0)
                manager.noUploadCount.set(0)
                manager.noDownloadCount.set(0)
                manager.accountCond.checkAccessible(manager.loginCallback)
                // Inside this branch the state is never SYNC_DATA, so only autoSync decides
                // whether SyncData(102, 0) is pushed.
                if (!autoSync && cloudSyncState != CloudSyncState.SYNC_DATA) {
                    if (needUpdateUI) {
                        val syncData = SyncData(100, 0)
                        manager.syncUpdater.updateUIState(syncData)
                    }
                    return
                }
            }
        }
        val syncData = SyncData(102, 0)
        manager.syncUpdater.updateUIState(syncData)
    }
}

/*
 * Forwards sync state to the cloud tips of the PriviVex panel on the main thread, dropping any
 * update equal to the last one sent. lastSyncData holds that last value. resetState and a syncCode
 * of 103 clear it, so the next update is shown even if it repeats.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.utils.runOnMainThread
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class SyncStateUpdater {

    var lastSyncDone: AtomicBoolean = AtomicBoolean(false)

    /**
     * Null until the first update and after each reset.
     */
    private var lastSyncData: AtomicReference<SyncData>? = null

    companion object {
        const val TAG = "SyncStateUpdater"
    }

    fun resetState() {
        lastSyncData = null
    }

    fun updateUIState(syncData: SyncData) {
        DebugLog.d(TAG, "updateUIState syncData : " + syncData.syncCode + " " + syncData.syncError + " lastSyncData : " + lastSyncData?.get()?.syncCode + " " + lastSyncData?.get()?.syncError)
        // Compared with SyncData equals, so a repeat of the current state never reaches the UI.
        if (lastSyncData?.get() == syncData) {
            DebugLog.w(TAG, "updateUIState same sync data , return")
            return
        }
        if (lastSyncData == null) {
            lastSyncData = AtomicReference(syncData)
        } else {
            lastSyncData!!.set(syncData)
        }
        // The panel is looked up when the posted block runs, so tips change only if the PriviVex
        // panel is showing then.
        runOnMainThread {
            if (ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel?.showPriviVex() == true) {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel?.mPriviVexPanel?.changeCloudTips(
                    syncData
                )
            }
        }
        // Forgetting the state after code 103 lets identical data pass the duplicate check next
        // time.
        if (syncData.syncCode == 103) {
            lastSyncData = null
        }
    }

}

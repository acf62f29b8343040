/*
 * Handles an account broadcast: when it carries a non-empty logout value, it may stop cloud sync
 * and clear stored files and deleted-file records, then reports the logout to the sync manager's
 * callback.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.privivex.database.FileInfoDbHelper
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.utils.runAsyncIfOnMain

class AccountReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Extras are read before the block runs; a null intent leaves both values null.
        val logOutInfo = intent?.getStringExtra(KEY_ACCOUNT_LOGOUT)
        val isCleanData = intent?.getBooleanExtra(KEY_ACCOUNT_CLEAN_DATA, false)

        runAsyncIfOnMain {
            val processName = Application.getProcessName()
            DebugLog.d(TAG, "logOutInfo = $logOutInfo  isCleanData = $isCleanData $processName")

            if (logOutInfo.isNullOrEmpty()) {
                return@runAsyncIfOnMain
            }
            // isCleanData is a nullable Boolean, so a null intent counts as false here.
            if (isCleanData == true) {
                DragReceptionController.cloudSyncManager.stopSync()
                // Clearing deleted-file records is handed to clearAllFiles as its trailing block
                // rather than run directly.
                DragReceptionController.mPriviVexFileManager.clearAllFiles {
                    FileInfoDbHelper.clearDeletedFileInfos()
                }
            }
            DragReceptionController.cloudSyncManager.getLogoutCallBack().onLogout()
        }
    }

    companion object {
        private const val TAG = "AccountReceiver"
        private const val KEY_ACCOUNT_LOGOUT = "com.oppo.usercenter.aescoder_key"
        private const val KEY_ACCOUNT_CLEAN_DATA = "com.heytap.usercenter.clean_data"
    }
}

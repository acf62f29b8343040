/*
 * Maps a SyncData error code to the image, description and button resources for the status dialog,
 * and opens the system Wi-Fi settings. whenStateChangeReturnRes chooses a title builder for codes
 * 1001, 1002 and 2002. Each builder returns a pair of a text resource and a count: pending uploads
 * first, then pending downloads, else 0 with a plain string. The result reaches the caller through
 * a callback that is skipped for null data and for other codes. startToWIFISetting reports with
 * its return value whether the launch threw.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog

import com.coloros.smartsidebar.R

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData

object CloudSyncStatusDialogHelper {
    private const val TAG = "CloudSyncStatusDialogHelper"

    /**
     * syncError = [2002]
     */
    private fun fetchCloudNetFailTitle(syncData: SyncData): Pair<Int, Int> {
        var lastSizeStr = 0
        val bottomTitleStrRes: Int
        if (syncData.noUploadSize > 0) {
            bottomTitleStrRes = R.plurals.transfer_dock_cloud_sync_net_error_upload
            lastSizeStr = syncData.noUploadSize
        } else if (syncData.noDownloadSize > 0) {
            bottomTitleStrRes = R.plurals.transfer_dock_cloud_sync_net_error_download
            lastSizeStr = syncData.noDownloadSize
        } else {
            bottomTitleStrRes = StringIds.transfer_dock_cloud_sync_net_error
        }
        return Pair(bottomTitleStrRes, lastSizeStr)
    }

    /**
     * syncError = [1001]
     */
    private fun fetchCloudNetWorkConnectFailTitle(syncData: SyncData): Pair<Int, Int> {
        var lastSizeStr = 0
        val bottomTitleStrRes: Int
        if (syncData.noUploadSize > 0) {
            bottomTitleStrRes =
                R.plurals.transfer_dock_cloud_sync_dialog_upload_fail_wifi
            lastSizeStr = syncData.noUploadSize
        } else if (syncData.noDownloadSize > 0) {
            bottomTitleStrRes =
                R.plurals.transfer_dock_cloud_sync_dialog_download_fail_wifi
            lastSizeStr = syncData.noDownloadSize
        } else {
            bottomTitleStrRes = StringIds.no_network_connection_sync_paused
        }
        return Pair(bottomTitleStrRes, lastSizeStr)
    }

    /**
     * Returns the same pair as fetchCloudNetFailTitle for every input.
     */
    private fun fetchCloudServiceFailTitle(syncData: SyncData): Pair<Int, Int> {
        var lastSizeStr = 0
        val bottomTitleStrRes: Int
        if (syncData.noUploadSize > 0) {
            bottomTitleStrRes = R.plurals.transfer_dock_cloud_sync_net_error_upload
            lastSizeStr = syncData.noUploadSize
        } else if (syncData.noDownloadSize > 0) {
            bottomTitleStrRes = R.plurals.transfer_dock_cloud_sync_net_error_download
            lastSizeStr = syncData.noDownloadSize
        } else {
            bottomTitleStrRes = StringIds.transfer_dock_cloud_sync_net_error
        }
        return Pair(bottomTitleStrRes, lastSizeStr)
    }

    /**
     * syncError = [1002]
     */
    private fun fetchCloudWifiConnectFailTitle(syncData: SyncData): Pair<Int, Int> {
        var lastSizeStr = 0
        val bottomTitleStrRes: Int
        if (syncData.noUploadSize > 0) {
            bottomTitleStrRes =
                R.plurals.transfer_dock_cloud_sync_dialog_upload_fail_wifi
            lastSizeStr = syncData.noUploadSize
        } else if (syncData.noDownloadSize > 0) {
            bottomTitleStrRes =
                R.plurals.transfer_dock_cloud_sync_dialog_download_fail_wifi
            lastSizeStr = syncData.noDownloadSize
        } else {
            bottomTitleStrRes = StringIds.transfer_dock_sync_tips_for_wlan_disconnect
        }
        return Pair(bottomTitleStrRes, lastSizeStr)
    }

    /**
     * when status change can return bottom status String
     */
    @JvmStatic
    fun whenStateChangeReturnRes(
        data: SyncData?, callBack: (
            imageRes: Int, bottomTitleStrRes: Int, buttonTitleStrRes: Int, lastSizeStr: Int
        ) -> Unit
    ) {
        DebugLog.d(TAG, "whenStateChangeReturnRes syncError == " + (data?.syncError))
        // Null data ends the call without invoking the callback.
        if (data == null) {
            DebugLog.d(TAG, "whenStateChangeReturnRes SyncStatus is null return")
            return
        }
        // other error codes leave the dialog unchanged
        val titleStringPair: Pair<Int, Int>
        // All three handled codes use the ic_noconnection image. The button text differs:
        // coloros_ep_edit_button_setting for 1001, transfer_dock_sync_tips_for_wlan_to_connect for
        // 1002, transfer_dock_cloud_sync_retry for 2002.
        when (data.syncError) {
            1001 -> {
                titleStringPair = fetchCloudNetWorkConnectFailTitle(data)
                callBack.invoke(
                    DrawableIds.ic_noconnection,
                    titleStringPair.first,
                    StringIds.coloros_ep_edit_button_setting,
                    titleStringPair.second
                )
            }

            1002 -> {
                titleStringPair = fetchCloudWifiConnectFailTitle(data)
                callBack.invoke(
                    DrawableIds.ic_noconnection,
                    titleStringPair.first,
                    StringIds.transfer_dock_sync_tips_for_wlan_to_connect,
                    titleStringPair.second
                )
            }

            2002 -> {
                titleStringPair = fetchCloudNetFailTitle(data)
                callBack.invoke(
                    DrawableIds.ic_noconnection,
                    titleStringPair.first,
                    StringIds.transfer_dock_cloud_sync_retry,
                    titleStringPair.second
                )
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context. Any Throwable, such
     * as no activity handling the action, is logged and turns the result into false.
     * CloudSyncStatusDialog ignores this result.
     */
    fun startToWIFISetting(context: Context): Boolean {
        var ret: Boolean = true
        try {
            val intent: Intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (th: Throwable) {
            DebugLog.e(TAG, "startToWIFISetting onFailure $th")
            ret = false
        }
        return ret
    }
}

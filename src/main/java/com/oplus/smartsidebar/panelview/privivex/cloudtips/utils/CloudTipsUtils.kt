/*
 * Turns a SyncData into the text and icon shown in a cloud sync tip. fetchTipIconAndTitle chooses
 * the title and drawable from syncCode, and for failures from syncError, using night variants when
 * the app is in night mode. fetchTipEvenText returns the action text for a failed sync, or an
 * empty string when there is none.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips.utils

import com.coloros.smartsidebar.R

import app.res.StringIds
import android.content.Context
import com.coloros.common.utils.AppStateUtils
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.utils.ResourceUtil

object CloudTipsUtils {

    @JvmStatic
    fun fetchTipIconAndTitle(
        context: Context,
        data: SyncData
    ): Pair<String, Int> {
        // These defaults are the syncing title and icon, so any syncCode other than 102–104 is
        // returned as syncing.
        var titleText: String = context.getString(StringIds.transfer_dock_cloud_sync_ing)
        val isNight: Boolean = AppStateUtils.getInstance().isNightMode
        var iconRes =
            if (isNight) R.drawable.icon_cloud_sync_night else R.drawable.icon_cloud_sync
        // 102: syncing, 103: done, 104: failed
        when (data.syncCode) {
            102 -> {
                iconRes = if (isNight) {
                    R.drawable.icon_cloud_sync_night
                } else {
                    R.drawable.icon_cloud_sync
                }
                titleText = context.getString(StringIds.transfer_dock_cloud_sync_ing)
            }

            103 -> {
                iconRes = if (isNight) {
                    R.drawable.icon_cloud_complete_night
                } else {
                    R.drawable.icon_cloud_complete
                }
                titleText = context.getString(StringIds.transfer_dock_cloud_sync_done)
            }

            104 -> {
                // A syncError not listed below keeps the syncing title, yet still gets the fail
                // icon set after this block.
                when (data.syncError) {
                    1001,
                    1002,
                    -> titleText = context.getString(StringIds.transfer_dock_cloud_sync_fail)

                    1003 -> titleText =
                        context.getString(StringIds.transfer_dock_cloud_sync_login_invalid)

                    // not enough cloud space
                    1004 -> {
                        val noUploadSize = data.noUploadSize
                        // A pending upload count takes precedence: with noUploadSize 3, the upload
                        // plural for 3 is used whatever noDownloadSize is.
                        if (noUploadSize > 0) {
                            titleText = ResourceUtil.getQuantityText(
                                R.plurals.transfer_dock_cloud_sync_space_not_enough_upload,
                                data.noUploadSize
                            )
                        } else {
                            val noDownloadSize = data.noDownloadSize
                            if (noDownloadSize > 0) {
                                titleText = ResourceUtil.getQuantityText(
                                    R.plurals.transfer_dock_cloud_sync_space_not_enough_download,
                                    data.noDownloadSize
                                )
                            } else {
                                // When neither count is positive, a generic space message without
                                // a number is used.
                                titleText =
                                    context.getString(StringIds.transfer_dock_cloud_sync_space_not_enough)
                            }
                        }
                    }

                    2002,
                    -> titleText = context.getString(StringIds.transfer_dock_cloud_sync_fail)
                }

                // Every 104 result gets the fail icon, whichever syncError branch ran.
                iconRes =
                    if (isNight) R.drawable.icon_cloud_fail_night else R.drawable.icon_cloud_fail
            }
        }

        // first is the title string and second is the drawable resource id.
        return Pair(titleText, iconRes)
    }

    @JvmStatic
    fun fetchTipEvenText(
        context: Context,
        data: SyncData
    ): String {
        // Stays empty when SyncData.isCloudFail is false or the error has no action, including
        // 1004.
        var eventText: String = ""

        if (SyncData.isCloudFail(data)) {
            // Codes 1001, 1002 and 2002 share the same action text, while 1003 asks the user to
            // log in again.
            when (data.syncError) {
                1002,
                1001,
                -> eventText = context.getString(StringIds.transfer_dock_cloud_sync_look)

                2002 -> {
                    eventText = context.getString(StringIds.transfer_dock_cloud_sync_look)
                }

                1003 -> {
                    eventText = context.getString(StringIds.transfer_dock_cloud_sync_login_again)
                }
            }
        }

        return eventText
    }
}

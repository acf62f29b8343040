/*
 * Holds the column names and the content URI used to query the launcher's favorites provider. The
 * provider authority is the launcher package plus a suffix chosen by ROM type when the object is
 * first initialized.
 */
package com.oplus.view.data.entrybeans.models.shortcuts

import android.net.Uri
import android.provider.BaseColumns
import com.oplus.view.data.entrybeans.models.apps.Consts
import rom.RomUtil

public object LauncherColumn : BaseColumns {
    // The launcher's favorites provider name differs in case between ROMs
    private val LAUNCHER_AUTHORITY: String =
            Consts.PKG_LAUNCHER + if (RomUtil.isOplusRom()) ".OplusFavoritesProvider" else ".oplusFavoritesProvider"

    const val COLUMN_USER_ID: String = "user_id"
    const val COLUMN_ICON: String = "icon"
    const val COLUMN_TITLE: String = "title"
    const val COLUMN_ITEM_TYPE: String = "itemType"
    const val COLUMN_INTENT: String = "intent"
    /**
     * The URI is built from the authority alone, with no path, so queries address the provider
     * root.
     */
    val URI_LAUNCHER_SHORTCUT: Uri = Uri.parse("content://$LAUNCHER_AUTHORITY")
}

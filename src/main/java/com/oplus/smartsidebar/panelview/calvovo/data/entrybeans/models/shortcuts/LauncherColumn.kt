/*
 * Builds the content URI of the launcher's favorites provider and names the columns read from it.
 * The authority suffix is chosen once, when the object is first loaded.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts

import android.content.ContentResolver
import android.net.Uri
import android.provider.BaseColumns
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import v7.ApiLevel

object LauncherColumn : BaseColumns {
    // The launcher provider authority differs in case depending on the platform level
    private val LAUNCHER_AUTHORITY =
        Consts.PKG_LAUNCHER + if (ApiLevel.isHighLevel()) ".OplusFavoritesProvider" else ".oplusFavoritesProvider"
    @JvmField
    val URI_LAUNCHER_SHORTCUT: Uri =
        Uri.parse("${ContentResolver.SCHEME_CONTENT}://$LAUNCHER_AUTHORITY")

    const val COLUMN_ITEM_TYPE = "itemType"

    const val COLUMN_TITLE = "title"

    const val COLUMN_USER_ID = "user_id"

    const val COLUMN_INTENT = "intent"

    const val COLUMN_ICON = "icon"
}

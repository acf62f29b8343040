/*
 * Holds column names and the content URI for the launcher favorites provider; the authority is the
 * launcher package name plus a provider suffix whose first letter's case depends on b_2.b().
 */
package com.coloros.calvovo.models.shortcuts

import android.content.ContentResolver
import android.net.Uri
import android.provider.BaseColumns

import com.coloros.calvovo.models.apps.Consts
import com.oplus.compat.h.a.b_2

object LauncherColumn: BaseColumns {
    const val COLUMN_ICON = "icon"

    const val COLUMN_TITLE = "title"

    const val COLUMN_ITEM_TYPE = "itemType"

    const val COLUMN_INTENT = "intent"

    const val COLUMN_USER_ID = "user_id"

    private val LAUNCHER_AUTHORITY = Consts.PKG_LAUNCHER + if (b_2.b()) {
        ".OplusFavoritesProvider"
    } else {
        ".oplusFavoritesProvider"
    }

    val URI_LAUNCHER_SHORTCUT: Uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + LAUNCHER_AUTHORITY)!!
}

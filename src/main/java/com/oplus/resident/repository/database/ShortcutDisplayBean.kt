/*
 * Shortcut shown for a scene, with an id, a name and an alias name.
 */
package com.oplus.resident.repository.database

import androidx.annotation.Keep

@Keep
data class ShortcutDisplayBean(
    var id: Long? = 0,
    var name: String? = "",
    var aliasName: String? = ""
)

/*
 * Holds an id, a name and an alias name, all nullable with defaults.
 */
package com.oplus.smartsidebar.permanent.repository.database

import androidx.annotation.Keep

@Keep
data class ShortcutDisplayBean(
    var id: Long? = 0,
    var name: String? = "",
    var aliasName: String? = ""
)

/*
 * Scope entry for one app, giving its name, package, extra scene text and a nullable page list.
 */
package com.oplus.resident.repository.database

import androidx.annotation.Keep

@Keep
data class ScopeBean(
    var id: Long? = 0,
    var appName: String? = "",
    var pkgName: String? = "",
    var sceneExtra: String? = "",
    var pageList: List<String>? = null
)

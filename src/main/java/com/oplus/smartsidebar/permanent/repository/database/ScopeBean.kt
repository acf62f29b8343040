/*
 * Pairs an app name and package name with scene extra data and a list of page strings.
 */
package com.oplus.smartsidebar.permanent.repository.database

import androidx.annotation.Keep

@Keep
data class ScopeBean(
    var id: Long? = 0,
    var appName: String? = "",
    var pkgName: String? = "",
    var sceneExtra: String? = "",
    var pageList: List<String>? = null
)

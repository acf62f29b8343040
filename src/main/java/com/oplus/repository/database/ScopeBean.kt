package com.oplus.repository.database

/**
 * 识别区域
 */
data class ScopeBean constructor(
    var id: Long? = 0L,
    var appName: String? = "",
    var pkgName: String? = "",
    var sceneExtra: String? = "",
    var pageList: List<String>? = null
)

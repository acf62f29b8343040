/*
 * One scene with its display shortcuts and scope details; both lists default to null.
 */
package com.oplus.repository.database

data class SceneRule(
    var id: Long? = 0,
    var sceneName: String? = "",
    var shortcutFunctionDisplayList: List<ShortcutDisplayBean>? = null,
    var scopeDetailList: List<ScopeBean>? = null
)

/*
 * Names a scene and links its shortcut display entries and per-app scopes; both lists default to
 * null rather than empty.
 */
package com.oplus.resident.repository.database

import androidx.annotation.Keep

@Keep
data class SceneRule(
    var id: Long? = 0,
    var sceneName: String? = "",
    var shortcutFunctionDisplayList: List<ShortcutDisplayBean>? = null,
    var scopeDetailList: List<ScopeBean>? = null
)

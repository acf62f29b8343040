/*
 * Holds two optional lists together: shortcut entries and scene rules.
 */
package com.oplus.resident.repository.database

import androidx.annotation.Keep

@Keep
data class DataBean(
    var shortcutFunctionList: List<OnlineEntryBean>? = null,
    var sceneList: List<SceneRule>? = null
)

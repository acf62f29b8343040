/*
 * Groups an optional list of OnlineEntryBean items with an optional list of SceneRule items.
 */
package com.oplus.smartsidebar.permanent.repository.database

import androidx.annotation.Keep

@Keep
data class DataBean(
    var shortcutFunctionList: List<OnlineEntryBean>? = null,
    var sceneList: List<SceneRule>? = null,
)

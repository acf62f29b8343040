/*
 * Response payload: shortcut entries and scene rules, each possibly null.
 */
package com.oplus.repository.database

data class DataBean(
    var shortcutFunctionList: List<OnlineEntryBean>? = null,
    var sceneList: List<SceneRule>? = null
)

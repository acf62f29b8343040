/*
 * Groups a scene's raw and translated texts, picture link, guidance value and extra info with its
 * shortcut and scope lists; the lists default to null, and the other fields default to zero or
 * empty.
 */
package com.oplus.smartsidebar.permanent.repository.database

import androidx.annotation.Keep

@Keep
data class SceneRule(
    var id: Long? = 0,
    var sceneName: String? = "",
    var titleTranslated: String? = "",
    var subtitleTranslated: String? = "",
    var pictureLink: String? = "",
    var sceneTitle: String? = "",
    var sceneSubtitle: String? = "",
    var guidance: Int? = 0,
    var extraInfo: String? = "",
    var shortcutFunctionDisplayList: List<ShortcutDisplayBean>? = null,
    var scopeDetailList: List<ScopeBean>? = null
)

/*
 * Marks a scene item with view type SCENE_ITEM. Equality and hash use only the key, so two items
 * with the same key count as equal even when their text or online entry differ.
 */
package com.oplus.smartsidebar.panelview.calvovo.data

import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean

class SceneLabelData(
    text: String,
    key: String,
    val onlineEntryBean: OnlineEntryBean? = null
) : TitleLabelData(text, key) {

    init {
        viewType = ViewType.SCENE_ITEM
    }

    override fun equals(other: Any?): Boolean {
        return other is SceneLabelData && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}

/*
 * Title label for a scene that can carry an online entry bean. Equality and hash use only the key,
 * ignoring text and bean.
 */
package com.oplus.view.data

import com.oplus.resident.repository.database.OnlineEntryBean

class SceneLabelData(text: String, key: String, val onlineEntryBean: OnlineEntryBean? = null) :
    TitleLabelData(text, key) {

    override fun equals(other: Any?): Boolean {
        return other is SceneLabelData && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}

/*
 * Label for an app entry that can wrap an entry bean, whose label and alias become the text and
 * key. It carries a view type and clone checks, and compares by key.
 */
package com.oplus.view.data

import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.calvovo.userpanel.ViewType

class AppLabelData(text: String, key: String, val entryBean: EntryBean? = null) :
    TitleLabelData(text, key) {

    constructor(entryBean: EntryBean) : this(entryBean.label, entryBean.alias, entryBean)

    var viewType: ViewType = ViewType.USER_APP

    fun isDrawClonedIcon(): Boolean {
        if (entryBean?.isCloned() == true) {
            // Cloned entries of type 1 get no cloned badge
            return entryBean.type != 1
        }
        return false
    }

    fun isCloned(): Boolean {
        return entryBean?.isCloned() ?: false
    }

    override fun equals(other: Any?): Boolean {
        return other is AppLabelData && other.key == key
    }

    override fun hashCode(): Int {
        // The result starts at zero, so it equals key.hashCode() and matches the key-only equals.
        var result = 0
        result = 31 * result + key.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppLabelData(key=$key entryBean $entryBean)"
    }
}

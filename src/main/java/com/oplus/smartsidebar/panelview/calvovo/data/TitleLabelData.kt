/*
 * Base list label with display text, key and view type, which defaults to user app. Equality and
 * hash use only the text and ignore the key.
 */
package com.oplus.smartsidebar.panelview.calvovo.data

import com.oplus.smartsidebar.panelview.data.ViewType

open class TitleLabelData(
    val text: CharSequence = "",
    val key: String = ""
) {
    var viewType: ViewType = ViewType.USER_APP

    override fun equals(other: Any?): Boolean {
        return other is TitleLabelData &&
            other.text == text
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }
}

/*
 * Base label of display text and an optional key, compared and hashed by text only.
 */
package com.oplus.view.data

open class TitleLabelData(val text: CharSequence, val key: String = "") {

    override fun equals(other: Any?): Boolean {
        return other is TitleLabelData && other.text == text
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }
}

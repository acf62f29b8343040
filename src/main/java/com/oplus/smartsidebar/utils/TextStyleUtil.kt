/*
 * Applies fixed TextLevelUtil levels to a TextView: level 4 for titles and level 2 for captions.
 */
package com.oplus.smartsidebar.utils

import android.widget.TextView
import textstyle.TextLevelUtil

object TextStyleUtil {
    fun applyTitleStyle(textView: TextView) {
        TextLevelUtil.applyLevel(textView, 4)
    }

    fun applyCaptionStyle(textView: TextView) {
        TextLevelUtil.applyLevel(textView, 2)
    }
}

// Stand-in for the COUI UI kit's COUIMenuPreference (com.garberex.appcompat.preference): an AndroidX
// ListPreference whose value is one of its entry values, also holding the rows of its popup menu.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import popup.ListItem

open class COUIMenuPreference : ListPreference {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    var menuItems: List<ListItem> = emptyList()
        private set

    /** The popup menu's rows, the checked one being the current value. */
    fun setMenuItems(items: List<ListItem>) {
        menuItems = items
        notifyChanged()
    }

    /** The summary shows the chosen entry. */
    override fun getSummary(): CharSequence? = entry ?: super.getSummary()
}

/*
 * Shows a preference row, from a custom layout, with a title and a value text. The value is kept
 * in the preference, so it survives the rebinding of recycled row views.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import androidx.preference.PreferenceViewHolder

class CalvoVoLocationPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {
    private var titleView: TextView? = null
    var valueView: TextView? = null
        private set
    /**
     * Setting this before the row is bound only stores it; onBindViewHolder later copies it into
     * the value view it finds.
     */
    var value = ""
        set(value) {
            field = value
            valueView?.text = value
        }

    init {
        setLayoutResource(R.layout.coloros_ep_location_preference)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val root = holder.itemView
        titleView = root.findViewById(R.id.tvTitle)
        valueView = root.findViewById<TextView>(R.id.tvValue)?.apply {
            text = value
        }
    }

}

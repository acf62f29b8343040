package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import y0.g

class CalvoVoLocationPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {
    private var titleView: TextView? = null
    var valueView: TextView? = null
        private set
    var value = ""
        set(value) {
            field = value
            // Null until the row is bound; the field keeps the text until then.
            valueView?.text = value
        }

    init {
        B0(R.layout.coloros_ep_location_preference)
    }

    override fun a0(holder: g) {
        super.a0(holder)
        val root = holder.itemView
        titleView = root.findViewById(R.id.tvTitle)
        // Applies any value set before binding, since the setter only reaches a view that is
        // already bound.
        valueView = root.findViewById<TextView>(R.id.tvValue)?.apply {
            text = value
        }
    }

}

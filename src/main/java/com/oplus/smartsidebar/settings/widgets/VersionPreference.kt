package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.res.ViewIds
import com.garberex.appcompat.preference.COUIPreference
import x0.h_2

/**
 * 版本显示
 */
class VersionPreference : COUIPreference {
    /**
     * Applied only at bind time. It stays 0 until setTextColor is called.
     */
    private var textColor = 0
    var versionView: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : this(context, attributeSet, defStyle, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, otherDefStyle: Int) :
            super(context, attributeSet, defStyle, otherDefStyle)

    override fun a0(holder: h_2) {
        super.a0(holder)
        // Null if the id is absent. A non-TextView found under this id throws ClassCastException.
        versionView = holder.a(ViewIds.assignment) as TextView?
        if (versionView != null) {
            versionView!!.setTextColor(textColor)
        }
    }

    /**
     * Only stores the value. A view that is already bound keeps its old color until the next a0.
     */
    fun setTextColor(i: Int) {
        textColor = i
    }
}

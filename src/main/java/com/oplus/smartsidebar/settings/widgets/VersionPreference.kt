/*
 * Preference row that shows a version state text in the row's assignment view, in a given colour;
 * both are applied each time the row is bound.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.res.ViewIds
import com.garberex.appcompat.preference.COUIPreference
import androidx.preference.PreferenceViewHolder

/**
 * 版本显示
 */
class VersionPreference : COUIPreference {
    /**
     * Until setTextColor is called, the text is drawn with 0, which as an ARGB colour is fully
     * transparent.
     */
    private var textColor = 0
    var versionView: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : this(context, attributeSet, defStyle, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, otherDefStyle: Int) :
            super(context, attributeSet, defStyle, otherDefStyle)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The row's layout may lack this view; in that case neither colour nor text is applied.
        versionView = holder.findViewById(ViewIds.assignment) as TextView?
        if (versionView != null) {
            versionView!!.setTextColor(textColor)
            versionView!!.text = versionState
        }
    }

    /**
     * The update state shown beside the title ("latest" or "update now"), bound with the colour.
     */
    private var versionState: CharSequence? = null

    fun setVersionState(text: CharSequence?) {
        versionState = text
        // notifyChanged makes the list rebind the row, which pushes the new text into versionView.
        notifyChanged()
    }

    fun setTextColor(color: Int) {
        // No notifyChanged here, so the colour appears only on the next bind, for example the one
        // triggered by setVersionState.
        textColor = color
    }
}

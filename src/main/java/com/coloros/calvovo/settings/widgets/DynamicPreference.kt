/*
 * A jump preference that paints its assignment text in a colour given to setTextColor, which takes
 * effect only on the next bind.
 */
package com.coloros.calvovo.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUIJumpPreference

class DynamicPreference : COUIJumpPreference {
    private var mAssignment: TextView? = null
    /**
     * Colour int applied on bind; it stays 0, fully transparent, until setTextColor is called.
     */
    private var mColor = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The layout may lack an assignment view; the lookup is then null, and no colour is set.
        mAssignment = holder.findViewById(R.id.assignment) as TextView?
        if(mAssignment != null) {
            mAssignment!!.setTextColor(mColor)
        }
    }

    fun setTextColor(color: Int) {
        mColor = color
    }
}

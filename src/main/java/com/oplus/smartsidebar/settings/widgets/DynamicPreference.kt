/*
 * A jump preference whose assignment text is drawn in a color the caller chooses. setTextColor
 * only stores the value; onBindViewHolder applies it each time the row is bound, so a new color
 * shows up on the next bind.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUIJumpPreference

/**
 * base jump preference with customized color of assignment
 */
class DynamicPreference : COUIJumpPreference {
    /**
     * Starts at 0, which is fully transparent as an ARGB color, until setTextColor supplies a
     * value.
     */
    private var textColor: Int = 0
    private var assignmentView : TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int) :
        super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int, defStyleRes : Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    fun setTextColor(color: Int) {
        this.textColor = color
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Looks the view up again on every bind because the holder may be recycled; if the layout
        // has no view with that id, the result is null and coloring is skipped.
        assignmentView = holder.findViewById(R.id.assignment) as TextView?
        assignmentView?.setTextColor(this.textColor)
    }
}

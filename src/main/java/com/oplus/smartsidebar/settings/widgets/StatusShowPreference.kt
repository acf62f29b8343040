/*
 * Shows a jump-style settings row whose status TextView gets textColor each time the row is bound.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.garberex.appcompat.preference.COUIJumpPreference
import app.res.ViewIds
import androidx.preference.PreferenceViewHolder

class StatusShowPreference : COUIJumpPreference {
    private var statusView: TextView? = null
    /**
     * The color is applied only on bind, so a change shows after the row is rebound. The default
     * of 0 is a fully transparent color int.
     */
    var textColor = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, set: AttributeSet?) : super(context, set)
    constructor(context: Context?, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)
    constructor(context: Context?, set: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, set, defStyle, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast is nullable, so if the view is missing, statusView stays null and no color is
        // applied.
        statusView = holder.findViewById(ViewIds.assignment) as TextView?
        statusView?.setTextColor(textColor)
    }
}

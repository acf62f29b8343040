// Stand-in for the COUI UI kit's COUISwitchPreference (com.garberex.appcompat.preference): an AndroidX
// SwitchPreferenceCompat that stores its checked state under its key; its summary can hold links.
package com.garberex.appcompat.preference

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

open class COUISwitchPreference : SwitchPreferenceCompat {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    private var summaryClickable = false

    /** Whether links in the summary can be tapped. */
    fun setSummaryClickable(clickable: Boolean) {
        summaryClickable = clickable
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (summaryClickable) {
            (holder.findViewById(android.R.id.summary) as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}

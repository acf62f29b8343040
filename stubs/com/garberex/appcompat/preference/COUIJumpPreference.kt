// Stand-in for the COUI UI kit's COUIJumpPreference (com.garberex.appcompat.preference): a preference
// that opens another screen, with an assignment text on its right and an optional red point.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.smartsidebar.R

open class COUIJumpPreference : COUIPreference {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    private var assignment: CharSequence? = null

    /** 0: no red point; 1: a red point is shown while [showRedPoint] was called last. */
    var redPointMode: Int = 0

    private var redPointShown = false

    fun getAssignment(): CharSequence? = assignment

    fun setAssignment(text: CharSequence?) {
        if (text != assignment) {
            assignment = text
            notifyChanged()
        }
    }

    fun showRedPoint() {
        redPointShown = redPointMode != 0
        notifyChanged()
    }

    fun dismissRedPoint() {
        redPointShown = false
        notifyChanged()
    }

    fun isRedPointShown(): Boolean = redPointShown

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val frame = holder.findViewById(android.R.id.widget_frame) as? ViewGroup ?: return
        var textView = frame.findViewById<TextView>(R.id.assignment)
        if (textView == null) {
            textView = TextView(context).apply { id = R.id.assignment }
            frame.addView(textView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        textView.text = if (redPointShown) "\u25CF ${assignment ?: ""}" else assignment
        frame.visibility = View.VISIBLE
    }
}

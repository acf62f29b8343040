/*
 * Bottom settings row on a fixed layout that shows caller-supplied tips text in its tips_tv view.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.res.ViewIds
import com.garberex.appcompat.preference.COUIBottomPreference

class EdgeBottomPreference(context: Context, attrs: AttributeSet?) : COUIBottomPreference(context, attrs) {

    /**
     * Starts empty, so the tips view shows empty text until setTipsText is called. Setting the
     * text does not trigger a rebind, so a new value reaches the view only on the next
     * onBindViewHolder.
     */
    private var tipsText: String = ""

    // Always uses this preference's own layout, whatever is requested
    override fun setLayoutResource(layoutResId: Int) {
        super.setLayoutResource(R.layout.coloros_ep_bottom_preference)
    }

    fun setTipsText(text: String) {
        tipsText = text
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val tips = holder.itemView.findViewById<TextView>(ViewIds.tips_tv)
        tips?.apply {
            text = tipsText
        }
    }

}

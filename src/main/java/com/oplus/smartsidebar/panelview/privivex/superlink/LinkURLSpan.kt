/*
 * A URLSpan whose text can be drawn faded. setCheckSpanState records whether the span is a check
 * span and whether it is checked, and updateDrawState reads those two flags to pick the alpha for
 * the link color.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

import android.graphics.Color
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

open class LinkURLSpan(url: String) : URLSpan(url) {

    private var isCheckSpan = false
    private var isChecked = false

    /**
     * Ignores the touch coordinates and falls back to the standard URLSpan click handling for this
     * span's URL.
     */
    open fun onClickUrl(widget: View, xLower: Float, yLower: Float) {
        super.onClick(widget)
    }

    fun setCheckSpanState(checkSpan: Boolean, checked: Boolean) {
        isCheckSpan = checkSpan
        isChecked = checked
    }

    /**
     * Keeps the RGB of ds.linkColor and replaces only its alpha, so a checked check span draws
     * faded while every other span draws opaque; the underline is always on.
     */
    override fun updateDrawState(ds: TextPaint) {
        val alpha = if (isCheckSpan && isChecked) ALPHA_TEXT_STATE_CHECKED else ALPHA_TEXT_STATE_NORMAL
        val oriColor = ds.linkColor
        ds.setColor(Color.argb(alpha, Color.red(oriColor), Color.green(oriColor), Color.blue(oriColor)))
        ds.isUnderlineText = true
    }

    companion object {
        private const val TAG = "LinkURLSpan"

        const val ALPHA_TEXT_STATE_NORMAL = 255

        const val ALPHA_TEXT_STATE_CHECKED = 76
    }
}

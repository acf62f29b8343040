// Stand-in for the COUI UI kit's clickable span (COUIClickableSpan): link text in the kit's primary
// colour (the theme's couiColorPrimary), without underline, that calls its listener when tapped.
package com.garberex.appcompat.clickablespan

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import com.coloros.smartsidebar.R

open class COUIClickableSpan(context: Context) : ClickableSpan() {

    private val linkColor: Int = TypedValue().let { value ->
        if (context.theme.resolveAttribute(R.attr.couiColorPrimary, value, true)) value.data
        else context.getColor(R.color.couiColorPrimary)
    }

    private var listener: (() -> Unit)? = null

    fun setStatusBarClickListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        listener?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = linkColor
        ds.isUnderlineText = false
    }
}

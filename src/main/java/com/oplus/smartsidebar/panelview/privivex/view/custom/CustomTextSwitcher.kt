/*
 * Text switcher whose makeView takes the view built by the base class and caps each such TextView
 * at three lines before returning it.
 */
package com.oplus.smartsidebar.panelview.privivex.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import w4.TextSwitcherBase

class CustomTextSwitcher(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcherBase(context, attrs) {
    override fun makeView(): View {
        val view = super.makeView() as TextView
        view.maxLines = 3
        return view
    }
}

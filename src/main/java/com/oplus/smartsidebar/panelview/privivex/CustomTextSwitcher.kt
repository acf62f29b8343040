/*
 * Text switcher whose child TextViews come from the base class's makeView, each limited to at most
 * three lines.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import w4.TextSwitcherBase

class CustomTextSwitcher constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    TextSwitcherBase(context, attrs) {

    override fun makeView(): View {
        val rtnView = super.makeView() as TextView
        rtnView.maxLines = 3
        return rtnView
    }

}

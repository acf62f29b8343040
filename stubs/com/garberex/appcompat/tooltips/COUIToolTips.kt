// Stand-in for the COUI UI kit's tool tip (COUIToolTips): a popup window with a text, shown beside an
// anchor view in a given direction (0 above, 1 below, 2 left, 3 right of the anchor).
package com.garberex.appcompat.tooltips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

open class COUIToolTips @JvmOverloads constructor(context: Context, val style: Int = 0) :
    PopupWindow(context) {

    private val textView = TextView(context)

    init {
        contentView = textView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
        isFocusable = false
    }

    fun setContent(content: CharSequence?) {
        textView.text = content
    }

    fun getTipView(): View = textView

    fun getContentTextView(): TextView = textView

    fun showWithDirection(anchor: View, direction: Int, hasArrow: Boolean, xOffset: Int, yOffset: Int) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = textView.measuredWidth
        val h = textView.measuredHeight
        val (x, y) = when (direction) {
            0 -> Pair((anchor.width - w) / 2 + xOffset, -anchor.height - h + yOffset)
            2 -> Pair(-w + xOffset, -(anchor.height + h) / 2 + yOffset)
            3 -> Pair(anchor.width + xOffset, -(anchor.height + h) / 2 + yOffset)
            else -> Pair((anchor.width - w) / 2 + xOffset, yOffset)
        }
        showAsDropDown(anchor, x, y)
    }
}

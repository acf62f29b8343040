// Stand-in for the COUI UI kit's tool tip (COUIToolTips): a popup window with a white text on a dark
// box, shown beside an anchor view in a given direction (16 left, 8 right of the anchor, vertically
// centred on it; any other below it), kept within the screen.
package com.garberex.appcompat.tooltips

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

open class COUIToolTips @JvmOverloads constructor(context: Context, val style: Int = 0) :
    PopupWindow(context) {

    private val textView = TextView(context)

    init {
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        textView.setPadding(pad, pad, pad, pad)
        textView.setTextColor(Color.WHITE)
        setBackgroundDrawable(ColorDrawable(Color.DKGRAY))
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
        val at = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val screen = Point().also { anchor.display.getRealSize(it) }
        // the text wraps within the room on the anchor's side
        textView.maxWidth = when (direction) {
            16 -> at[0]
            8 -> screen.x - at[0] - anchor.width
            else -> screen.x
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = textView.measuredWidth
        val h = textView.measuredHeight
        val (x, y) = when (direction) {
            16 -> Pair(at[0] - w, at[1] + (anchor.height - h) / 2)
            8 -> Pair(at[0] + anchor.width, at[1] + (anchor.height - h) / 2)
            else -> Pair(at[0] + (anchor.width - w) / 2, at[1] + anchor.height)
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY,
            (x + xOffset).coerceIn(0, maxOf(0, screen.x - w)), (y + yOffset).coerceIn(0, maxOf(0, screen.y - h)))
    }
}

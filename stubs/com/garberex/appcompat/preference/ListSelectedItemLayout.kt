// Stand-in for the COUI UI kit's preference item layout (com.garberex.appcompat.preference.ListSelectedItemLayout):
// a row that can be highlighted (d) and cleared again (f), as settings search does.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class ListSelectedItemLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var isHighlighted = false
        private set

    fun d() {
        isHighlighted = true
        isPressed = true
    }

    fun f() {
        isHighlighted = false
        isPressed = false
    }
}

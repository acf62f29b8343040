// Stand-in for the COUI UI kit's statement panel dialog (com.garberex.appcompat.panel.a_2): a
// COUIBottomSheetDialog with a settable content view.
package com.garberex.appcompat.panel

import android.content.Context
import android.view.View

open class a_2 @JvmOverloads constructor(context: Context, theme: Int = 0) : COUIBottomSheetDialog(context, theme) {

    var contentView: View? = null
        @JvmName("setStatementContentView")
        set(value) {
            field = value
            value?.let { setContentView(it) }
        }

    fun w0(): View? = contentView
}

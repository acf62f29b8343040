// Stand-in for the COUI UI kit's toolbar (com.garberex.appcompat.toolbar.COUIToolbar): an AppCompat
// Toolbar that can centre its title.
package com.garberex.appcompat.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

open class COUIToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    var isTitleCenterStyle = false
        private set

    fun setIsTitleCenterStyle(center: Boolean) {
        isTitleCenterStyle = center
        requestLayout()
    }
}

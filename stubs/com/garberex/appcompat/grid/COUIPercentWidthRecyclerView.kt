// Stand-in for the COUI UI kit's percent-width list (com.garberex.appcompat.grid.COUIPercentWidthRecyclerView):
// a COUIRecyclerView that knows whether it shows the child pane of a split (parent/child) layout.
package com.garberex.appcompat.grid

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.COUIRecyclerView

open class COUIPercentWidthRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUIRecyclerView(context, attrs, defStyleAttr) {

    var isParentChildHierarchy = false
        private set

    fun setIsParentChildHierarchy(isChild: Boolean) {
        isParentChildHierarchy = isChild
        requestLayout()
    }
}

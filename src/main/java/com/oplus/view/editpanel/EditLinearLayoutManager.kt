/*
 * A grid layout manager that differs from GridLayoutManager in one way: any exception thrown while
 * laying out children is caught and logged under the class name instead of propagating. Each
 * constructor passes its arguments unchanged to the matching superclass constructor.
 */
package com.oplus.view.editpanel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

class EditLinearLayoutManager : GridLayoutManager {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(context, spanCount, orientation, reverseLayout)

    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            DebugLog.e(javaClass.simpleName, " onLayoutChildren ", e)
        }
    }
}

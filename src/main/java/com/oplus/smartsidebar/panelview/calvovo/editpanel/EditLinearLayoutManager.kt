/*
 * Adds only exception-guarded layout to GridLayoutManager: each constructor forwards to the
 * matching GridLayoutManager constructor, and onLayoutChildren logs any exception from the
 * standard pass instead of letting it propagate.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

/**
 * LayoutManager(EditFragment)
 */
open class EditLinearLayoutManager: GridLayoutManager {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context?, spanCount: Int): super(context, spanCount)
    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean): super(context, spanCount, orientation, reverseLayout)
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            // Logs under the runtime class name, so subclasses are reported under their own name.
            DebugLog.e(javaClass.simpleName, " onLayoutChildren ", e)
        }
    }
}

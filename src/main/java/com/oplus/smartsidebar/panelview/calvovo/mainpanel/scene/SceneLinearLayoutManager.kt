/*
 * Linear layout manager for the scene list that catches an IndexOutOfBoundsException thrown while
 * laying out children and logs it instead of letting it propagate.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

class SceneLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Only IndexOutOfBoundsException is caught; a layout pass that fails this way ends early and
     * the app keeps running.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            DebugLog.e("SceneLinearLayoutManager", e.localizedMessage)
        }
    }
}

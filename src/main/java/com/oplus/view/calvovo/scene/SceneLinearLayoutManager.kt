/*
 * A LinearLayoutManager whose one change is that an IndexOutOfBoundsException thrown while laying
 * out children is logged rather than propagated. Its constructors pass their arguments straight to
 * the matching LinearLayoutManager ones.
 */
package com.oplus.view.calvovo.scene

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

/**
 * RecyclerView LayoutManager
 */
class SceneLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            DebugLog.e("SceneLinearLayoutManager", e.localizedMessage)
        }
    }
}

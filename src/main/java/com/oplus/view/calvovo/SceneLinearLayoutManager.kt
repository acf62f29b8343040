/*
 * Lays out the scene list exactly like LinearLayoutManager, except that an
 * IndexOutOfBoundsException thrown while laying out children is printed and swallowed instead of
 * propagating out of the layout pass.
 */
package com.oplus.view.calvovo

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SceneLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)
    constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(context, orientation, reverseLayout)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Catch the exception which thrown in RecyclerView.onLayout, to avoid app crash
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The pass returns without finishing, leaving whatever the superclass had laid out
            // before the exception.
            e.printStackTrace()
        }
    }
}

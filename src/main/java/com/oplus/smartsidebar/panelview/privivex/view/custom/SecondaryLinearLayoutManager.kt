/*
 * Linear layout manager that lays out RecyclerView children like its COUI parent, but catches any
 * Exception thrown during layout and logs it under TAG instead of letting it propagate.
 */
package com.oplus.smartsidebar.panelview.privivex.view.custom

import android.content.Context
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

class SecondaryLinearLayoutManager(context: Context) : COUILinearLayoutManager(context) {

    companion object {
        const val TAG = "SecondaryLinearLayoutManager"
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            DebugLog.e(TAG, "onLayoutChildren $e")
        }
    }
}

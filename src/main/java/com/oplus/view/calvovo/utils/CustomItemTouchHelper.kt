/*
 * An ItemTouchHelper that remembers the view holder of the current drag. It can undo that drag's
 * state through restore, or end selection through stopDrag.
 */
package com.oplus.view.calvovo.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.calvovo.userpanel.UserPanelView

class CustomItemTouchHelper(callback: UserPanelView.DragHelper) : ItemTouchHelper(callback) {
    var isDragging = false
    var cacheViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Caches the holder so that restore can refresh its item later.
     */
    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        isDragging = true
        cacheViewHolder = viewHolder
        super.startDrag(viewHolder)
    }

    fun restore(recyclerView: RecyclerView?) {
        DebugLog.d(TAG, "restore isDragging ")
        isDragging = false
        cacheViewHolder?.itemView?.scrollBy(2, -2)
        // Sends payload 1 for the cached position, or -1 when no holder is cached. The cached
        // holder is then released.
        recyclerView?.adapter?.notifyItemChanged(cacheViewHolder?.layoutPosition ?: -1, 1)
        cacheViewHolder = null
    }

    fun stopDrag(){
        try {
            DebugLog.d(TAG, "stopDrag ItemTouchHelper select null ")
            // Calls ItemTouchHelper's private select(null, 0) by reflection to clear the current
            // selection. This does not reset isDragging.
            val method = ItemTouchHelper::class.java.getDeclaredMethod(
                "select", RecyclerView.ViewHolder::class.java, Int::class.java
            )
            method.isAccessible = true
            method.invoke(this, null, 0)
        } catch (th : Throwable) {
            throw th
        }
    }

    companion object {
        const val TAG = "CustomItemTouchHelper"
    }

}

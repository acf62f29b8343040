/*
 * An ItemTouchHelper driven by UserPanelView.DragHelper that remembers the ViewHolder passed to
 * startDrag and raises isDragging. restore lowers the flag, asks the adapter to rebind the
 * remembered item and forgets it. stopDrag forces the helper back to idle by calling
 * ItemTouchHelper's private select method through reflection.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import java.lang.reflect.Method

/**
 * 记录拖拽中的 ViewHolder，并支持恢复或强制结束拖拽状态的 ItemTouchHelper。
 */
class CustomItemTouchHelper(dragHelper: UserPanelView.DragHelper) : ItemTouchHelper(dragHelper) {
    /**
     * Set by startDrag and cleared only by restore; stopDrag leaves this and isDragging untouched.
     */
    var cacheViewHolder: RecyclerView.ViewHolder? = null
    var isDragging: Boolean = false

    /**
     * 恢复状态
     */
    fun restore(recyclerView: RecyclerView?) {
        DebugLog.d(TAG, "restore isDragging ")
        isDragging = false
        cacheViewHolder?.itemView?.scrollBy(2, -2)
        // The position is read here, before the next line nulls cacheViewHolder; reversing the two
        // lines would lose it.
        recyclerView?.adapter?.notifyItemChanged(cacheViewHolder?.layoutPosition ?: -1, 1)
        cacheViewHolder = null
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        isDragging = true
        this.cacheViewHolder = viewHolder
        super.startDrag(viewHolder)
    }

    /**
     * 结束拖动
     * 通过反射调用 ItemTouchHelper 的 select(null, ACTION_STATE_IDLE) 清除当前选中项。
     */
    fun stopDrag() {
        DebugLog.d(TAG, "stopDrag ItemTouchHelper select null ")
        // The method is looked up by name and parameter types. getDeclaredMethod throws
        // NoSuchMethodException if the ItemTouchHelper class in use declares no such method.
        val method: Method = ItemTouchHelper::class.java.getDeclaredMethod(
            "select",
            RecyclerView.ViewHolder::class.java,
            Int::class.javaPrimitiveType
        )
        method.isAccessible = true
        // Selecting a null holder with ACTION_STATE_IDLE clears the current selection.
        method.invoke(this, null, ACTION_STATE_IDLE)
    }

    companion object {
        const val TAG = "CustomItemTouchHelper"
    }
}

/*
 * Extends i with a cached view holder and an isDragging flag. startDrag sets both before
 * delegating. restore clears them, nudges the cached item's scroll and has the adapter rebind that
 * item with payload 1.
 */
package com.oplus.view.calvovo

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i
import com.coloros.calvovo.utils.DebugLog

class CustomItemTouchHelper(dragHelper: UserPanelView.DragHelper) : i(dragHelper) {
	
	val TAG = "CustomItemTouchHelper"
	var cacheViewHolder: RecyclerView.x? = null
	var isDragging: Boolean = false
	
	override fun startDrag(viewHolder: RecyclerView.x) {
		isDragging = true
		cacheViewHolder = viewHolder
		super.startDrag(viewHolder)
	}
	
	fun restore(recyclerview: RecyclerView?) {
		DebugLog.d(TAG, "restore isDragging ")
		isDragging = false
		cacheViewHolder?.let {
			// For an item 200 px wide, delta is about 10, so the view scrolls 10 px right and 10
			// px up.
			val delta = it.itemView.width * 0.100000024f / 2
			it.itemView.scrollBy(delta.toInt(), -delta.toInt())
		}
		recyclerview?.adapter?.notifyItemChanged(cacheViewHolder?.layoutPosition ?: -1, 1)
		cacheViewHolder = null
	}
	
	fun stopDrag() {
		DebugLog.d(TAG, "stopDrag ItemTouchHelper select null ")
		val clazz = i::class.java
		val method = clazz.getDeclaredMethod("select", RecyclerView.x::class.java, Integer.TYPE)
		method.isAccessible = true
		// Calls i's declared select method by reflection with a null holder and 0. The name and
		// parameter types must match exactly, or getDeclaredMethod throws.
		method.invoke(this, null, 0)
	}
}

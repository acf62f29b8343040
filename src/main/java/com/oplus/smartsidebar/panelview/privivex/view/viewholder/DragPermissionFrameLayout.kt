/*
 * A frame layout that handles each drag event itself, then passes it to an optional listener, and
 * returns the frame's own result.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.DragEvent
import android.widget.FrameLayout

import com.coloros.calvovo.utils.DebugLog

class DragPermissionFrameLayout(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    var skipPermissionDragListener: DragListener? = null


    override fun onDragEvent(event: DragEvent?): Boolean {
        // An exception from either step is logged, and the event is reported as not handled.
        return kotlin.runCatching {
            val result = super.onDragEvent(event)
            skipPermissionDragListener?.onDragEvent(this, event)
            return result
        }.onFailure {
            DebugLog.d("DragPermissionFrameLayout", " Exception : ${it.message}")
        }.getOrDefault(false)
    }
}

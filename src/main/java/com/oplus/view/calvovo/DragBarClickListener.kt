/*
 * Drag bar click handler that only writes a debug log message and takes no other action.
 */
package com.oplus.view.calvovo

import android.view.View
import com.coloros.calvovo.utils.DebugLog

object DragBarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        DebugLog.d("UserPanelView", "mDragBar setOnClickListener")
    }
}

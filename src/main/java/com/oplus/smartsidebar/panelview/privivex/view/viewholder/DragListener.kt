/*
 * Declares a callback that receives a view and a drag event, either of which may be null.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import android.view.DragEvent
import android.view.View

interface DragListener {

    fun onDragEvent(view: View?, dragEvent: DragEvent?)
}

// Stand-in for the COUI UI kit's bottom sheet dialog (com.garberex.appcompat.panel.COUIBottomSheetDialog):
// a Material BottomSheetDialog whose content sits under a drag handle. The short names are the
// callers': m0 sets whether the sheet can be dragged, r1 its width, z0 gives the drag layout, w0
// the content view.
package com.garberex.appcompat.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

open class COUIBottomSheetDialog @JvmOverloads constructor(context: Context, theme: Int = 0) :
    BottomSheetDialog(context, theme) {

    /** The vertical layout that holds the drag handle above the content. */
    class DraggableLinearLayout(context: Context) : LinearLayout(context) {
        val dragView: View = View(context)

        init {
            orientation = VERTICAL
            val handleHeight = (4 * context.resources.displayMetrics.density).toInt()
            addView(dragView, LayoutParams(LayoutParams.MATCH_PARENT, handleHeight))
        }
    }

    var dragableLinearLayout: DraggableLinearLayout? = null
        private set

    override fun setContentView(view: View) {
        val layout = DraggableLinearLayout(context)
        layout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dragableLinearLayout = layout
        super.setContentView(layout)
    }

    /** Closes the sheet; animate false closes it at once (the Material sheet has no other way). */
    fun dismiss(animate: Boolean) {
        dismiss()
    }

    fun m0(draggable: Boolean) {
        behavior.isDraggable = draggable
    }

    fun r1(width: Int) {
        window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun z0(): DraggableLinearLayout? = dragableLinearLayout

    /** After a configuration change the sheet takes the new screen width again. */
    fun updateLayoutWhileConfigChange(configuration: Configuration?) {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

package com.oplus.smartsidebar.panelview.filebag.view.operation

/**
 * @description drag state machine
 */
class DragState {
    /**
     * Plain Int states. The setters check no transitions, so any state may follow any other.
     */
    var state = DRAG_NONE

    fun setDragging() {
        state = DRAG_START
    }

    fun setExpanded() {
        state = DRAG_EXPAND
    }

    fun setDropped() {
        state = DRAG_DROP
    }

    fun reset() {
        state = DRAG_NONE
    }

    /** As an item's edit selection: 1 shown unchecked, 2 checked (0 is not in edit). */
    fun unselect() {
        state = DRAG_START
    }

    fun select() {
        state = DRAG_EXPAND
    }

    companion object {
        const val DRAG_NONE: Int = 0
        const val DRAG_START: Int = 1
        const val DRAG_EXPAND: Int = 2
        const val DRAG_DROP: Int = 3
    }
}

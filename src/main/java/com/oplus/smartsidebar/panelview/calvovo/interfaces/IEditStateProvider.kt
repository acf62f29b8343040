/*
 * Broadcasts edit mode changes to sensitive children. onEdit passes isComplete false and
 * onComplete passes true to every child that getAllEditSensitiveChild returns at call time.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

interface IEditStateProvider : IViewEditStateChildFinder {
    fun onEdit() {
        getAllEditSensitiveChild().forEach {
            it.onEditStateChange(this, false)
        }
    }

    fun onComplete() {
        getAllEditSensitiveChild().forEach {
            it.onEditStateChange(this, true)
        }
    }

    val barPercentY: Float
    fun isLeftSide(): Boolean
    fun isOnPanelMoving(): Boolean
    fun isInEditState(): Boolean

    fun changeSearchState(open: Boolean)

    fun closePanelImmediately(delay: Int = 0)
}

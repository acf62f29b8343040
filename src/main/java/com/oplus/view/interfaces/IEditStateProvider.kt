/*
 * Reports the panel's edit, movement, side and vertical-position state, and broadcasts edit
 * changes to its edit-sensitive children.
 */
package com.oplus.view.interfaces

interface IEditStateProvider : IViewEditStateChildFinder {

    val isInEditState: Boolean

    val isOnPanelMoving: Boolean

    val isLeftSide: Boolean

    val barPercentY: Float

    /**
     * Each child receives this provider and false here; onComplete sends true instead.
     */
    fun onEdit() {
        allEditSensitiveChild.forEach {
            it.onEditStateChange(this, false)
        }
    }

    fun onComplete() {
        allEditSensitiveChild.forEach {
            it.onEditStateChange(this, true)
        }
    }

    fun reallyPlaySceneGuideAnimation(isPlay: Boolean)

    fun closePanelImmediately(delay: Int = 0)

    fun changeSearchState(isOpen: Boolean)
}

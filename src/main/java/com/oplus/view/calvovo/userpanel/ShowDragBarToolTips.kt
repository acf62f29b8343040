/*
 * Tries to show the drag-bar guide tooltip on the user panel's drag bar, on the side opposite
 * leftSide, and reports whether it appeared.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import kotlin.jvm.internal.Ref

/**
 * 显示拖动按钮提示
 */
internal class ShowDragBarToolTips(
        private val userPanelView: UserPanelView,
        private val leftSide: Boolean,
        private val currentFlingHasShowTips: Ref.BooleanRef) : (Any) -> Boolean {
    override fun invoke(p1: Any): Boolean {

        if (WindowUtil.showToolTips(userPanelView.mUserListPanel.mDragBar, leftSide.not(), ResourceUtil.getString(R.string.drag_float_bar_guide_animation_tips_new), false)) {
            // The shared flag tells the caller that this fling already showed a tip.
            currentFlingHasShowTips.element = true
            return true
        }
        return false
    }
}

/*
 * Finishes a ZoneHeightRefresh owner's user-list animation. It writes the final height and margins
 * to mUserList. Unless the owner is removing an item or is in edit state, it also sets the final
 * mPanelCell height. Last, it clears the list's press animator.
 */
package com.oplus.view.calvovo

import android.animation.Animator
import android.view.ViewGroup
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.utils.setCommonPressAnimator
import kotlin.jvm.internal.Ref

internal class ZoneHeightDoLast(
    val owner: ZoneHeightRefresh, private val endHeight: Int, private val topTargetMargin: Int,
    private val bottomTargetMargin: Int, private val inEditState: Boolean, private val endCellHeight: Ref.IntRef
) : (Animator) -> Unit {

    override fun invoke(animation: Animator) {
        owner.panel.mUserList!!.apply {
            val currentLayoutParams = this.layoutParams
            // The list's layout params must be MarginLayoutParams, or this cast throws.
            currentLayoutParams as ViewGroup.MarginLayoutParams
            currentLayoutParams.height = endHeight
            currentLayoutParams.topMargin = topTargetMargin
            currentLayoutParams.bottomMargin = bottomTargetMargin
            // 更新target
            this.layoutParams = currentLayoutParams
            // 如果目标是删除动画，不需要更新cell
            if (!owner.isRemoveItem && !inEditState) {
                owner.panel.mPanelCell.layoutParams = owner.panel.mPanelCell.layoutParams.apply {
                    // endCellHeight is an IntRef that is read only at this point, so a value
                    // stored into it after construction still applies.
                    height = endCellHeight.element
                }
                DebugLog.d(
                    "UserPanelView",
                    "set  endCellHeight = ${endCellHeight.element} ${owner.panel.mPanelCell.height}"
                )
            }
            this.setCommonPressAnimator(null)
        }
    }
}

/*
 * Per-frame listener for a ZoneHeightRefresh owner's user-list animation. The height comes
 * straight from the animator's Int value. The top and bottom margins and the panel cell height are
 * interpolated linearly by animatedFraction.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

internal class ZoneHeightUpdate(
    val owner: ZoneHeightRefresh, private val nowMarginTop : Int, private val topTargetMargin: Int,
    private val nowMarginBottom: Int, private val bottomTargetMargin: Int, private val inEditState: Boolean,
    private val startCellHeight: Int, private val endCellHeight: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.panel.mUserList!!.apply {
            val currentLayoutParams = this.layoutParams
            currentLayoutParams as ViewGroup.MarginLayoutParams
            // animatedValue must be an Int, so the animator has to be set up with int values or
            // this cast throws.
            currentLayoutParams.height = animation.animatedValue as Int
            // For example, nowMarginTop 10, topTargetMargin 30 and fraction 0.5 give 10 + 20 * 0.5
            // = 20; toInt drops any fractional part.
            val topMargin = (nowMarginTop + (topTargetMargin - nowMarginTop) * animation.animatedFraction).toInt()
            val bottomMargin =
                (nowMarginBottom + (bottomTargetMargin - nowMarginBottom) * animation.animatedFraction).toInt()

            currentLayoutParams.topMargin = topMargin
            currentLayoutParams.bottomMargin = bottomMargin
            // 更新target
            this.layoutParams = currentLayoutParams
            // 如果目标是删除动画，不需要更新cell
            if (!owner.isRemoveItem && !inEditState) {
                // The cell's params are changed in place rather than reassigned, and endCellHeight
                // is read again on every frame.
                owner.panel.mPanelCell.layoutParams.height =
                    (startCellHeight + (endCellHeight.element - startCellHeight) * animation.animatedFraction).toInt()
            }
        }
    }
}

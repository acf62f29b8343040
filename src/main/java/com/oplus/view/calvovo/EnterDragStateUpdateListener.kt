/*
 * Drives the enter-drag animation frame by frame. Each update takes the animated fraction and
 * linearly interpolates cell size, recent zone height, text heights, margin, paddings, corner
 * radius, panel and parent position and, when allowed, the edit text height. Icon sizes follow a
 * scale equal to the current cell width over the start width. Ref wrappers are read through
 * .element on every frame, so values assigned after construction still apply, and startX, startY,
 * endX and endY are also written here.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.g.ad
import androidx.recyclerview.widget.GridLayoutManager
import c.g.d_2
import com.coloros.smartsidebar.R
import com.oplus.view.base.CombinedImageView
import kotlin.jvm.internal.Ref

/**
 * 进入拖动态的动画更新监听
 */
@Suppress("UNUSED_VALUE", "DEPRECATION")
internal class EnterDragStateUpdateListener(
    private val panelView: UserPanelView,
    private val startCellHeight: Int,
    private val endCellHeight: Ref.IntRef,
    private val startCellWidth: Int,
    private val endCellWidth: Int,
    private val startRecentZoneHeight: Int,
    private val endRecentZoneHeight: Ref.FloatRef,
    // 开始动画时，用户数据listItem中的textView高度
    private val startTextHeight: Ref.IntRef,
    // 结束动画时，用户数据listItem中的textView高度
    private val endTextHeight: Int,

    // 开始动画时，最近数据区的textView高度
    private val startRecentTextHeight: Int,
    private val text1: TextView,
    private val startRecentTextWidth: Int,
    private val text2: TextView,

    private val startUserListMargin: Int, private val endUserListMargin: Int,
    private val layoutParameter: LinearLayout.LayoutParams,
    private val startPadding: Int, private val endPadding: Int,

    private val dragBarHeightStart: Int, private val dragBarHeightEnd: Int,

    private val imageView: CombinedImageView, private val imageView2: CombinedImageView,

    private val startRecentItemHeight: Int, private val startRecentItemWidth: Int,
    private val startItemHeight: Ref.IntRef, private val startItemWidth: Ref.IntRef,
    private val startTextWidth: Ref.IntRef,
    private val startEmptyItemPaddingTop: Ref.IntRef, private val totalItemHeight: Ref.IntRef,

    private val startCorner: Float, private val endCorner: Float,
    private val startX: Ref.FloatRef, private val startY: Ref.FloatRef,
    private val endX: Ref.FloatRef, private val endY: Ref.FloatRef,
    private val startPanelParentX: Float, private val endPanelParentX: Float,
    private val startPanelParentY: Float, private val endPanelParentY: Float,
    private val excludeEditHeight: Int, private val startEditHeight: Ref.IntRef,
    private val endEditHeight: Int
) : ValueAnimator.AnimatorUpdateListener {
    // Each value is start + fraction * (end - start), truncated by toInt for pixel sizes; for
    // example start 100, end 60 and fraction 0.5 give 80.
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val value = animation!!.animatedFraction
        val cellHeight = (this.startCellHeight + value * (this.endCellHeight.element - this.startCellHeight)).toInt()
        val cellWidth = (this.startCellWidth + value * (this.endCellWidth - this.startCellWidth)).toInt()
        val recentHeight =
            (this.startRecentZoneHeight + value * (this.endRecentZoneHeight.element - this.startRecentZoneHeight)).toInt()
        panelView.mRecentZone.layoutParams.height = recentHeight
        panelView.mPanelCell.layoutParams.height = cellHeight
        panelView.mPanelCell.layoutParams.width = cellWidth
        val layoutManager = panelView.mUserList!!.layoutManager as GridLayoutManager

        // Both scroll positions are reset on every frame, so the grid and the cell stay at their
        // top while they resize.
        layoutManager.scrollToPositionWithOffset(0, 0)
        panelView.mPanelCell.smoothScrollTo(0, 0)

        val userListViewTextHeight = (this.startTextHeight.element + value * (this.endTextHeight - this.startTextHeight.element)).toInt()
        // The recent zone texts share the user list's target height endTextHeight but start from
        // their own height; both widths stay at their start values.
        val startRecentItemTextHeight = (this.startRecentTextHeight + value * (this.endTextHeight - this.startRecentTextHeight)).toInt()
        this.text1.height = startRecentItemTextHeight
        this.text1.width = this.startRecentTextWidth

        this.text2.height = startRecentItemTextHeight
        this.text2.width = this.startRecentTextWidth

        val userListLayoutTopMargin = (this.startUserListMargin + value * (this.endUserListMargin - this.startUserListMargin)).toInt()
        layoutParameter.topMargin = userListLayoutTopMargin
        // Assigning the layout params again, instead of only changing them, makes the list request
        // a new layout with the updated margin.
        panelView.mUserList!!.layoutParams = layoutParameter

        val innerViewPadding = (this.startPadding + value * (this.endPadding - this.startPadding)).toInt()
        panelView.mInnerView.setPadding(innerViewPadding, 0, innerViewPadding, 0)

        val panelCellTopPadding = (this.dragBarHeightStart + value * (this.dragBarHeightEnd - this.dragBarHeightStart)).toInt()
        panelView.mPanelCell.setPadding(0, panelCellTopPadding, 0, 0)

        // 按宽度比例计算缩放因子
        val scale = cellWidth.toFloat() / startCellWidth
        // Example: start width 400, end width 200 and fraction 0.5 give cellWidth 300 and scale
        // 0.75, so a 120 px recent icon becomes 90 px.
        imageView.setMScale(scale)
        imageView2.setMScale(scale)
        imageView.layoutParams.height = (this.startRecentItemHeight * scale).toInt()
        imageView.layoutParams.width = (this.startRecentItemWidth * scale).toInt()
        imageView2.layoutParams.height = (this.startRecentItemHeight * scale).toInt()
        imageView2.layoutParams.width = (this.startRecentItemWidth * scale).toInt()

        // 根据缩放因子，修改用户数据区的数据显示
        for (child in ad.a(panelView.mUserList!!)) {
            // Sizes are always the fixed start size times scale, not the previous frame's size, so
            // repeated frames never compound.
            val childImg = child.findViewById<CombinedImageView>(R.id.img_icon)
            val childText = child.findViewById<TextView>(R.id.text_label)
            // data not null
            if (null != childImg) {
                childImg.setMScale(scale)
                childImg.layoutParams.height = (this.startItemHeight.element * scale).toInt()
                childImg.layoutParams.width = (this.startItemWidth.element * scale).toInt()
                childText.height = userListViewTextHeight
                childText.width = this.startTextWidth.element
            } else {
                // data null, get emptyItem to change size
                val emptyItem = child.findViewById<ImageView>(R.id.empty_item)
                // 改变图片的缩放
                emptyItem.scaleY = scale
                emptyItem.scaleX = scale
                // 改变条目的边距
                val emptyItemPadding = (this.startEmptyItemPaddingTop.element * scale).toInt()
                // Top and bottom padding both use the scaled start padding; for example 20 px at
                // scale 0.75 gives 15.
                child.setPadding(0, emptyItemPadding, 0, emptyItemPadding)
                // 改变整体的高度
                child.layoutParams.height =
                    (this.totalItemHeight.element * scale).toInt()
                // The whole list takes this same scaled item height, and the loop stops at the
                // first visited view that has no icon.
                panelView.mUserList!!.layoutParams.height = (this.totalItemHeight.element * scale).toInt()
                break
            }
        }

        val corner = this.startCorner + value * (this.endCorner - this.startCorner)
        // The clip radius is interpolated as a float and is not truncated.
        panelView.mPanelCell.setClipRadius(corner)

        startX.element = panelView.x
        // startX and startY are re-read from the panel's current position on every frame, so each
        // update covers the fraction of the remaining distance: target 100 from x 0 gives 20 at
        // fraction 0.2, then 60 at fraction 0.5 from 20.
        startY.element = panelView.y

        // The target is recomputed from the touch point on every frame, centring the end-size cell
        // on mEventX and mEventY, with Y also shifted by the cell's top offset inside the panel.
        endX.element = panelView.mEventX - panelView.mEndPanelCellWidth / 2
        endY.element = panelView.mEventY - panelView.mPanelCell.top - panelView.mEndPanelCellHeight / 2

        panelView.x = startX.element + value * (endX.element - startX.element)
        panelView.y = startY.element + value * (endY.element - startY.element)

        // Edge panel parent view also should change to move.
        panelView.parentView.x = startPanelParentX + value * (endPanelParentX - startPanelParentX)
        // Unlike the panel, the parent's endpoints are fixed, so on both axes the parent moves
        // linearly with the fraction.
        panelView.parentView.y = startPanelParentY + value * (endPanelParentY - startPanelParentY)

        // A non-zero excludeEditHeight leaves the edit text height unchanged for the whole
        // animation.
        if (excludeEditHeight == 0) {
            panelView.mEditText.layoutParams.height = (this.startEditHeight.element +
                    value * (this.endEditHeight - this.startEditHeight.element)).toInt()
        }

        // 场景列表在动画前半段缩小并淡出
        if (panelView.isShowSceneData()) {
            for (child in ad.a(panelView.mSceneList)) {
                // 1 - 2 * value is 1 at the start, 0.5 at fraction 0.25, 0 at 0.5 and negative
                // after that; the same d_2.a call with bounds 0 and 1 sets scaleX, scaleY and
                // alpha.
                child.scaleX = d_2.a(1 - 2 * value, 0.0f, 1.0f)
                child.scaleY = d_2.a(1 - 2 * value, 0.0f, 1.0f)
                child.alpha = d_2.a(1 - 2 * value, 0.0f, 1.0f)
                // The pivot is half of the current interpolated cell width and is recomputed on
                // every frame.
                child.pivotX = cellWidth.toFloat() / 2
            }
        }
    }
}

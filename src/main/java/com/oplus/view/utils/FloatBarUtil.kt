/*
 * Chooses the float bar's vertical pixel position and converts between pixels and fractions of the
 * screen height. getBarVerticalPos uses a hover-mode fraction in hover mode. Outside compat
 * landscape with isRecord true, it uses a recorded percent clamped between 13% from the top and
 * 13% from the bottom, less the bar height. Otherwise it falls back to a stable default position.
 * Every result depends on WindowUtil's screen height and the float bar height dimension.
 */
package com.oplus.view.utils

import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.smartsidebar.R
import kotlin.math.max
import kotlin.math.roundToInt

object FloatBarUtil {

    @JvmStatic
    fun getStableYPercent(): Float {
        val roundY = getStableVerticalPos()
        return roundY.toFloat() / WindowUtil.getScreenHeight()
    }

    @JvmStatic
    fun getStableVerticalPos(): Int {
        val height = WindowUtil.getScreenHeight()
        val mBarOffsetWeight = if (ResourceUtil.isTablet()) {
            0.2f
        } else {
            0.3f
        }
        val viewHeight = getFloatBarHeight()
        // Example: a phone with height 2400 and a bar of 200 gives (720 - 200) / 2 = 260. The
        // larger of 260 and the status bar height is returned.
        val centerHeight =
            ((height * mBarOffsetWeight - viewHeight) / 2).toInt()
        return maxOf(
            StatusBarUtils.getStatusBarHeight(App.sContext),
            centerHeight
        )
    }

    @JvmStatic
    fun getBarVerticalPos(isRecord: Boolean = true, percent: Float): Int {
        return if (ResourceUtil.isHoverMode()) {
            (getHoverModeBarPosPercent() * WindowUtil.getScreenHeight()).toInt()
        } else if (!ResourceUtil.isCompatLandScape() && isRecord) {
            percentPos2Px(percent)
        } else {
            getStableVerticalPos()
        }
    }

    @JvmStatic
    fun percentPos2Px(percent: Float): Int {
        val topHeight = getPositionTopLimit()
        val bottomHeight = getPositionBottomLimit()
        val currentHeight = percent * WindowUtil.getScreenHeight()
        // coerceIn throws if the top limit exceeds the bottom one, which happens when the bar is
        // taller than about 74% of the screen.
        val clampHeight = currentHeight.coerceIn(topHeight.toFloat(), bottomHeight.toFloat())
        return clampHeight.roundToInt()
    }

    @JvmStatic
    fun pxPos2percent(positionY: Int): Float {
        return positionY.toFloat() / WindowUtil.getScreenHeight()
    }

    @JvmStatic
    fun getPositionTopLimit(): Int {
        return (WindowUtil.getScreenHeight() * 0.13f).toInt()
    }

    @JvmStatic
    fun getPositionBottomLimit(): Int {
        val screenHeight = WindowUtil.getScreenHeight()
        // The screen height less a 13% bottom margin. Subtracting the bar height then keeps the
        // bar's whole body above that margin.
        val topHeight = screenHeight - (screenHeight * 0.13f).toInt()
        return topHeight - getFloatBarHeight()
    }

    @JvmStatic
    fun getFloatBarHeight(): Int {
        return ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_height)
    }

    @JvmStatic
    fun getHoverModeBarPosPercent(): Float {
        val height = WindowUtil.getScreenHeight()
        val hoverModeFloatBarTopLimit =
            ResourceUtil.getDimension(R.dimen.hover_mode_float_bar_top_limit)
        // height / 2 is integer division. Example: height 2400 and limit 100 give 1300 / 2400 ≈
        // 0.54, so the 0.55 floor wins.
        return max(
            0.55f,
            (height / 2 + hoverModeFloatBarTopLimit).toFloat() / height
        )
    }
}

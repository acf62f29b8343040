/*
 * Converts the floating bar's stored settings into alpha, height and vertical pixel positions, and
 * converts positions and sizes back into 0–100 seek progress. Stored values come from
 * CalvoVoSettingsValueProxy. Heights scale between minHeight and 20% of the display height.
 * Positions scale between minPosition (5% of the height plus the status bar) and
 * positionBottomLimit (55% plus the status bar). A position is stored as a ratio of display
 * height, so the percent, ratio and pixel methods are inverses of each other. The dimension fields
 * at the end are read once, when the object is first used.
 */
package com.oplus.smartsidebar.utils

import com.coloros.smartsidebar.R

import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import kotlin.math.roundToInt

object FloatBarUtil {
    // 科学最低亮度 0.15f
    fun toFloatBarAlpha(progress: Int): Float {
        return progress * 0.65f / 100 + 0.15f
    }

    @JvmStatic
    fun getFloatBarAlpha(): Int {
        return CalvoVoSettingsValueProxy.getFloatBarAlpha(App.sContext)
    }

    fun getFloatBarIsLeft(): Boolean {
        return CalvoVoSettingsValueProxy.getFloatBarIsLeft(App.sContext)
    }

    fun getFloatBarPosition(): Float {
        return CalvoVoSettingsValueProxy.getFloatBarPosition(App.sContext)
    }

    fun getFloatBarSize(): Int {
        return CalvoVoSettingsValueProxy.getFloatBarSize(App.sContext)
    }

    /**
     * The percent is taken over the span from minHeight to 20% of the display height, and -1 falls
     * back to 18%, as defaultFloatBarHeight does. Example: a 2000 px display with minHeight 100
     * gives maxHeight 400, so percent 50 yields 100 + 150 = 250.
     */
    fun getFloatBarSizeOfPercent(percent: Int): Int {
        val maxHeight = (WindowUtil.getDisplayHeight() * 0.2).toInt()
        return if (percent == -1) {
            minHeight + ((maxHeight - minHeight) * 0.18).toInt()
        } else {
            minHeight + ((maxHeight - minHeight) * percent * 0.01).toInt()
        }
    }

    /**
     * This is the inverse of floatBarSeekProgressOfPosition. With a 2000 px display and a 100 px
     * status bar the range is 200 to 1200, so percent 50 gives 700 px and returns the ratio 0.35.
     */
    fun getFloatBarPositionOfPercent(percent: Int): Float {
        val minPosition = minPosition
        val maxPosition = positionBottomLimit
        val yPosition = minPosition + (maxPosition - minPosition) * percent * 0.01
        DebugLog.d(
            "FloatBarUtil",
            "getFloatBarPositionOfPercent: yPosition == " + yPosition + ", minPosition =" + minPosition + ", maxPosition =" + maxPosition + ", value =" + (yPosition.toFloat() / WindowUtil.getDisplayHeight())
        )
        return yPosition.toFloat() / WindowUtil.getDisplayHeight()
    }

    @JvmStatic
    val floatBarSeekProgressOfPosition: Int
        // 把Position的值 换算成0~100
        get() {
            val minPosition = minPosition
            val maxPosition = positionBottomLimit
            val position = getFloatBarPosition()
            // A stored ratio of 0.35 on a 2000 px display is 700 px, and (700 − 200) / (1200 −
            // 200) × 100 = 50. Ratios outside the limits come out clamped to 0 or 100.
            val value =
                (((WindowUtil.getDisplayHeight() * position - minPosition) / (maxPosition - minPosition) * 100).toInt())
            DebugLog.d(
                "FloatBarUtil",
                "getFloatBarSeekProgressOfPosition: yPosition == " + position + ", minPosition =" + minPosition + ", maxPosition =" + maxPosition + ", value =" + value
            )
            return value.coerceIn(0, 100)
        }

    @JvmStatic
    fun getFloatBarSeekProgressOfSize(size: Int): Int {
        val maxSize = WindowUtil.getDisplayHeight() * 0.2
        val minSize = minHeight
        // The Int difference is divided by a Double, so the fraction is not truncated. Size 250
        // with min 100 and max 400 gives 0.5 / 0.01 = 50.
        val value = (((size - minSize) / (maxSize - minSize)) / 0.01).toInt()
        DebugLog.d(
            "FloatBarUtil",
            "size =" + size + ", minSize =" + minSize + ", maxSize =" + maxSize + ", value =" + value
        )
        return value.coerceIn(0, 100)
    }

    val compatibleFloatBarHeight: Int
        get() {
            val size = getFloatBarSizeOfPercent(getFloatBarSize())
            DebugLog.d("FloatBarUtil", "getCompatibleFloatBarHeight size == $size")
            return size
        }

    @JvmStatic
    val defaultFloatBarHeight: Int
        get() = getFloatBarSizeOfPercent(18)

    /**
     * H / 2 uses integer division, and the status bar height is then added, so the center sits
     * below mid-screen by that height.
     */
    val centerPositionRatio: Float
        get() = (WindowUtil.getDisplayHeight() / 2 + statusBarHeight).toFloat() / WindowUtil.getDisplayHeight()

    // 通过isHoverMode、isPhoneLayout和position区分
    fun getCompatibleFloatBarPosition(position: Float): Int {
        // Hover mode ignores the stored ratio and uses the center pixel. Phone layout uses the
        // fixed landTopPos dimension. Otherwise the ratio is clamped into the allowed range.
        return if (ResourceUtil.isHoverMode()) {
            (centerPositionRatio * WindowUtil.getDisplayHeight()).toInt()
        } else if (ResourceUtil.isPhoneLayout()) {
            compatLandScapeVerticalPos
        } else {
            getFloatBarPositionOfValue(position)
        }
    }

    // 手机横屏适配
    val compatLandScapeVerticalPos: Int
        get() {
            val landPos = landTopPos
            DebugLog.d("FloatBarUtil", "getCompatLandScapeVerticalPos ==$landPos")
            return landPos
        }

    @JvmStatic
    val positionBottomLimit: Int
        get() {
            val bottomLimit =
                (WindowUtil.getDisplayHeight() * 0.55f).toInt() + statusBarHeight
            DebugLog.d("FloatBarUtil", "getPositionBottomLimit bottomLimit == $bottomLimit")
            return bottomLimit
        }

    @JvmStatic
    val minPosition: Int
        get() = stableVerticalPos

    val stableVerticalPos: Int
        get() {
            val result: Int = (WindowUtil.getDisplayHeight() * 0.05f).toInt() + statusBarHeight
            DebugLog.d("FloatBarUtil", "getStableVerticalPos ==$result")
            return result
        }

    fun getBottomLimitMaxPosition(): Int {
        return WindowUtil.getDisplayHeight() - bottomLimit
    }

    val minPositionRatio: Float
        get() = minPosition.toFloat() / WindowUtil.getDisplayHeight()

    /**
     * Clamping happens in pixels before rounding. With limits 200 and 1200 on a 2000 px display,
     * ratio 0.02 (40 px) becomes 200 and ratio 0.9 (1800 px) becomes 1200.
     */
    fun getFloatBarPositionOfValue(value: Float): Int {
        val temp = (value * WindowUtil.getDisplayHeight()).coerceIn(
            minPosition.toFloat(),
            positionBottomLimit.toFloat()
        )
        return temp.roundToInt()
    }

    fun getEditMarginVertical(isLand: Boolean): Int {
        return if (isLand) landscapeEditMarginVertical else portraitEditMarginVertical
    }

    val statusBarHeight: Int = StatusBarUtils.getStatusBarHeight(App.sContext)
    val minHeight: Int = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_min_height)
    val landTopPos: Int = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_land_top_pos)
    val bottomLimit: Int = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_panel_bottom_limit)
    val portraitEditMarginVertical: Int = ResourceUtil.getDimensionInt(
        R.dimen.user_panel_portrait_edit_margin_vertical
    )
    val landscapeEditMarginVertical: Int = ResourceUtil.getDimensionInt(
        R.dimen.user_panel_landscape_edit_margin_vertical
    )
}

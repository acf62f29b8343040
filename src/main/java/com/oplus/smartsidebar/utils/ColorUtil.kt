/*
 * Blends two packed ARGB colors channel by channel at a given fraction, using the same arithmetic
 * as the private helper in BlurUtil.
 */
package com.oplus.smartsidebar.utils

import android.graphics.Color

/**
 * 颜色混合工具类
 * 提供颜色混合和插值计算功能
 */
object ColorUtil {

    /**
     * 混合两个颜色
     * @param startColor 起始颜色
     * @param endColor 结束颜色
     * @param fraction 混合比例 (0.0 - 1.0)
     * @return 混合后的颜色
     */
    @JvmStatic
    fun blendColors(startColor: Int, endColor: Int, fraction: Float): Int {
        val startA = Color.alpha(startColor)
        val startR = Color.red(startColor)
        val startG = Color.green(startColor)
        val startB = Color.blue(startColor)

        val endA = Color.alpha(endColor)
        val endR = Color.red(endColor)
        val endG = Color.green(endColor)
        val endB = Color.blue(endColor)

        // Each channel is start + (end − start) × fraction, truncated: red going from 0 to 200 at
        // 0.25 gives 50. A fraction of 1.5 gives 300, which the clamp below cuts to 255.
        val a = (startA + (endA - startA) * fraction).toInt()
        val r = (startR + (endR - startR) * fraction).toInt()
        val g = (startG + (endG - startG) * fraction).toInt()
        val b = (startB + (endB - startB) * fraction).toInt()

        return Color.argb(
            a.coerceIn(0, 255),
            r.coerceIn(0, 255),
            g.coerceIn(0, 255),
            b.coerceIn(0, 255)
        )
    }
}

package com.oplus.view.utils

/**
 * 像素和dp单位转化工具类
 */
class PixelDpUtil {
    companion object {
        /**
         * Baseline density at which one dp equals one pixel.
         */
        private const val PATTERN_DENSITY = 160

        /**
         * dp转像素
         *
         * @param dp
         * @param density
         * @return 像素
         */
        fun castDpToPixel(dp: Float, density: Int): Int {
            // Truncates toward zero. For example, 10 dp at 480 gives 30 px, and 10.5 dp at 320
            // gives 21 px.
            return (dp * density / PATTERN_DENSITY).toInt()
        }

        /**
         * 像素转dp
         *
         * @param pixel
         * @param density
         * @return dp
         */
        fun castPixelToDp(pixel: Int, density: Int): Float {
            // Float division, so a density of 0 yields Infinity or NaN instead of throwing. For
            // example, 30 px at 480 gives 10 dp.
            return pixel.toFloat() * PATTERN_DENSITY / density
        }
    }
}

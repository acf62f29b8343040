@file:JvmName("PixelDpUtilKt")

package com.oplus.view.utils

/**
 * 像素转dp
 *
 * @param pixel
 * @param density
 * @return dp
 */
fun castToDp(pixel: Int, density: Int): Float {
    // Top-level delegate that Java sees as PixelDpUtilKt.castToDp.
    return PixelDpUtil.castPixelToDp(pixel,density)
}

/**
 * dp转像素
 *
 * @param dp
 * @param density
 * @return 像素
 */
fun castToPixel(dp: Float, density: Int): Int {
    // Truncates the same way as castDpToPixel.
    return PixelDpUtil.castDpToPixel(dp,density)
}

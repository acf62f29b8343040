/*
 * Value holder for a position, sizes and a radius. Fields default to zero or false, and only
 * visible is mutable.
 */
package com.oplus.view.data

data class FloatBarPropertiesForWindow(
    var visible: Boolean = false,
    val x: Int = 0,
    val y: Int = 0,
    val sceenWidth: Int = 0,
    val sceenHeight: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val viewWidth: Int = 0,
    val viewHeight: Int = 0,
    val viewRadius: Int = 0
)

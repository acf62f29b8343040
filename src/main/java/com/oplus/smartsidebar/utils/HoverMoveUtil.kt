/*
 * Delegates to ResourceUtil.isHoverMode, so hover move and hover mode always agree.
 */
package com.oplus.smartsidebar.utils

/**
 * Whether the panel follows the fold's hover posture (it is then moved with the bar instead of
 * keeping its own top).
 */
object HoverMoveUtil {
    fun isHoverMove(): Boolean = ResourceUtil.isHoverMode()
}

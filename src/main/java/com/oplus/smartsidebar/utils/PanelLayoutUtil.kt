/*
 * Gathers the float bar's band, stored position and size from FloatBarUtil, together with the
 * display height and the navigation bar inset, so panel layout code reads its vertical numbers
 * from one place. getDragTop turns the stored position into the bar's on-screen top through
 * FloatBarUtil, and getPermanentBottom and getTopMargin build on that top. Nothing is cached: each
 * call reads the current stored values and display size.
 */
package com.oplus.smartsidebar.utils

import com.coloros.common.utils.StatusBarUtils

/**
 * The float bar's and panel's vertical layout in pixels, built on FloatBarUtil: the bar's
 * allowed position band, its stored position and size, and the space the panel is laid out in.
 */
object PanelLayoutUtil {

    /** Lowest allowed bar top (the bottom of the band). */
    fun maxPosition(): Int = FloatBarUtil.positionBottomLimit

    /** Highest allowed bar top. */
    fun minPosition(): Int = FloatBarUtil.minPosition

    /** The stored bar position as a fraction of the display height. */
    fun positionRatio(): Float = FloatBarUtil.getFloatBarPosition()

    /** The stored size as seek bar progress, or -1 when none is stored. */
    fun savedSize(): Int = FloatBarUtil.getFloatBarSize()

    /**
     * Maps seek bar progress to a bar size through FloatBarUtil; sizeToProgress goes the other
     * way.
     */
    fun progressToSize(progress: Int): Int = FloatBarUtil.getFloatBarSizeOfPercent(progress)

    fun sizeToProgress(size: Int): Int = FloatBarUtil.getFloatBarSeekProgressOfSize(size)

    fun defaultBarSize(): Int = FloatBarUtil.defaultFloatBarHeight

    /** The permanent bar keeps the height it is shown with. */
    fun permanentBarSize(): Int = FloatBarUtil.compatibleFloatBarHeight

    /**
     * The real display height, including the navigation bar area, in the current rotation.
     */
    fun getScreenHeight(): Int = WindowUtil.getScreenHeight()

    /** Space at the bottom of the screen taken by the navigation bar. */
    fun getBottomSpace(): Int = StatusBarUtils.getNavigationBarHeightByWindowInsets()

    /** Top of the bar on screen, where a panel drag starts. */
    fun getDragTop(): Float =
        FloatBarUtil.getCompatibleFloatBarPosition(FloatBarUtil.getFloatBarPosition()).toFloat()

    /** Bottom of the permanent bar on screen. */
    fun getPermanentBottom(): Float = getDragTop() + FloatBarUtil.compatibleFloatBarHeight

    /**
     * Offset from the centre of the usable height (the screen less [bottomSpace]) to where a view
     * is centred: the permanent bar's centre, or the usable centre itself.
     */
    fun getTopMargin(permanent: Boolean, bottomSpace: Int): Int {
        // Integer halves: a 2400 screen with a bottomSpace of 100 gives a usable centre of 1150
        // against a screen centre of 1200, so a view that is not permanent gets -50.
        val usableCentre = (getScreenHeight() - bottomSpace) / 2
        val screenCentre = getScreenHeight() / 2
        // The permanent case ignores bottomSpace: a drag top of 800 and a bar height of 200 put
        // the centre at 900, so the result is 900 - 1200 = -300.
        return if (permanent) {
            (getDragTop() + FloatBarUtil.compatibleFloatBarHeight / 2f).toInt() - screenCentre
        } else {
            usableCentre - screenCentre
        }
    }
}

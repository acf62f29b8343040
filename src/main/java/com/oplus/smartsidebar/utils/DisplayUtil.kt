/*
 * A stateless facade for Java and Kotlin callers. Dimensions come from the application context's
 * resources, while strings, orientation, tablet and layout checks and drawables are passed to
 * ResourceUtil. Several names point to the same call, so a change to px also reaches
 * getDimenPixelSize and getDimensionPixelSize.
 */
package com.oplus.smartsidebar.utils

import android.graphics.drawable.Drawable
import com.coloros.common.App

/**
 * Sizes, strings and icons read from the current display's resources, and the layout state that
 * decides where side bar windows go.
 */
object DisplayUtil {

    /**
     * A static field so Java can reach the object.
     */
    @JvmField
    val instance: DisplayUtil = this

    /** The same helper, for callers that read several dimensions in a row. */
    val holder: DisplayUtil
        get() = this

    /**
     * Reads the application context's resources, so values follow the application's configuration,
     * not an activity's. getDimensionPixelSize rounds to whole pixels and gives at least 1 for a
     * non-zero size.
     */
    fun px(dimenRes: Int): Int = App.sContext.resources.getDimensionPixelSize(dimenRes)

    fun getDimenPixelSize(dimenRes: Int): Int = px(dimenRes)

    fun getDimensionPixelSize(dimenRes: Int): Int = px(dimenRes)

    fun getString(resId: Int): String = ResourceUtil.getStringRes(resId)

    /**
     * Anything ResourceUtil does not report as portrait counts as landscape.
     */
    fun isLandscape(): Boolean = !ResourceUtil.isPortrait()

    fun isPad(): Boolean = ResourceUtil.isTablet()

    /** Phone in landscape: the layout that is adapted from the portrait one. */
    fun isCompatLandScape(): Boolean = ResourceUtil.isPhoneLayout()

    /** In landscape the side follows the rotation and navigation mode; in portrait it is as asked. */
    fun resolveLeft(isLeft: Boolean): Boolean =
        if (ResourceUtil.isPortrait()) isLeft else ResourceUtil.isLeftAligned(isLeft)

    /**
     * The placeholder's resource id comes from ResourceUtil and is loaded through it.
     */
    fun placeholderDrawable(): Drawable = ResourceUtil.getDrawableRes(ResourceUtil.getPlaceholderIconResId())

    /**
     * The package manager's generic activity icon.
     */
    fun getDefaultIcon(): Drawable = App.sContext.packageManager.defaultActivityIcon
}

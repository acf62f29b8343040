package com.oplus.smartsidebar.panelview.calvovo.utils

import android.graphics.Bitmap
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.garberex.responsiveui.config.UIConfig
import com.oplus.smartsidebar.utils.ResourceUtil

/**
 * Device state the panel's views lay out by (fold state, split screen, tablet), and the
 * resources its holders read.
 */
class DeviceStateHelper private constructor() {

    fun getColor(colorRes: Int): Int = ResourceUtil.getColorRes(colorRes)

    fun getDimensionPixelSize(dimenRes: Int): Int = ResourceUtil.getDimensionInt(dimenRes)

    /** The placeholder icon shown until an app's own icon is loaded. */
    fun getDrawableAlias(): Bitmap = ResourceUtil.loadPlaceholderBitmap()

    companion object {
        @JvmStatic
        val instance: DeviceStateHelper by lazy { DeviceStateHelper() }

        @JvmStatic
        fun isTablet(): Boolean = ResourceUtil.isTablet()

        @JvmStatic
        fun checkIsPad(): Boolean = isTablet()

        @JvmStatic
        fun isFolded(): Boolean = SurfaceConfigurationUtil.getFoldState() == UIConfig.Status.FOLD

        @JvmStatic
        fun isFold(): Boolean = isFolded()

        @JvmStatic
        fun isAppUnfolded(): Boolean = ResourceUtil.isUnfolded()

        @JvmStatic
        fun isFlipDeviceOpen(): Boolean = isAppUnfolded()

        @JvmStatic
        fun isSplitScreen(): Boolean = CalvoVoUtils.isInMultiWindowMode()

        @JvmStatic
        fun isSplitWindow(showLog: Boolean): Boolean = isSplitScreen()
    }
}

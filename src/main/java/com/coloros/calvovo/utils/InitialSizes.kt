package com.coloros.calvovo.utils

import android.content.res.Resources

/**
 * The display's initial density (dpi) and size (px). Without a reading from the window manager it
 * holds the current display metrics.
 */
data class InitialSizes(
    var density: Int = Resources.getSystem().displayMetrics.densityDpi,
    val width: Int = Resources.getSystem().displayMetrics.widthPixels,
    val height: Int = Resources.getSystem().displayMetrics.heightPixels
)

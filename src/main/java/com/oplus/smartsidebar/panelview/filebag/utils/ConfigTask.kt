package com.oplus.smartsidebar.panelview.filebag.utils

import android.content.Context
import android.content.res.Configuration

/**
 * Display setting that changes how app icons of package files look: on while the dark theme is
 * on. It is part of the icon cache key, so icons load again when it changes.
 */
object ConfigTask {
    @JvmStatic
    fun isFlagEnabled(context: Context): Boolean = isNightMode(context)

    /** Whether the dark theme is on. */
    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightMode == Configuration.UI_MODE_NIGHT_YES
    }
}

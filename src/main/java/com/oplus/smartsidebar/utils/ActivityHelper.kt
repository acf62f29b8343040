/*
 * Stateless helpers, static for Java through JvmStatic, that read the night-mode bits, set a
 * view's force-dark and visibility flags, and start activities from the application context.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import com.coloros.common.App

/**
 * Night mode and view settings shared by the panels and settings screens.
 */
object ActivityHelper {

    /**
     * Masks uiMode to its night bits so other mode flags do not affect the result.
     * UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give false.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /** Whether the system may force-darken [view]; the side bar draws its own night colours. */
    @JvmStatic
    fun configureView(view: View, forceDarkAllowed: Boolean) {
        view.isForceDarkAllowed = forceDarkAllowed
    }

    @JvmStatic
    fun setViewVisible(view: View?, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view also gives up its layout space. A null view is
        // ignored.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Starts [intent] from the application context, so in a new task. */
    @JvmStatic
    fun startActivity(intent: Intent) {
        // addFlags changes the passed intent itself and returns it. The flag is needed because the
        // application context is not an activity.
        App.sContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

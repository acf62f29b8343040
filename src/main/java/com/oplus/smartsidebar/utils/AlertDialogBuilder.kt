/*
 * The three window settings are stored on the builder and applied only in create, after the base
 * builder has made the dialog, so they reach every dialog it makes, including through show().
 * getDialogGravity and getDialogAnimStyle choose a matching pair by smallest screen width. At
 * 600dp or more (for example 720dp) the dialog is centred with the dialog animation. Below that
 * (for example 411dp) it sits at the bottom with the input method animation.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The side bar's alert dialog builder: an AlertDialog.Builder that also sets the dialog window's
 * type (a window shown over other apps), gravity and animation when the dialog is created.
 */
open class AlertDialogBuilder @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    AlertDialog.Builder(context, themeResId) {

    /**
     * 0 is the unset value for all three fields, and create skips it, so 0 itself is never applied
     * to a window.
     */
    private var windowType = 0
    private var windowGravity = 0
    private var windowAnimStyle = 0

    /**
     * Returns this builder typed as AlertDialogBuilder. The inherited setters return
     * AlertDialog.Builder, so in a chain these window setters have to come before them.
     */
    fun setWindowType(type: Int): AlertDialogBuilder {
        windowType = type
        return this
    }

    fun setWindowGravity(gravity: Int): AlertDialogBuilder {
        windowGravity = gravity
        return this
    }

    fun setWindowAnimStyle(style: Int): AlertDialogBuilder {
        windowAnimStyle = style
        return this
    }

    /** List dialogs sit at the bottom of a phone screen and in the middle of a large one. */
    fun getDialogGravity(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) android.view.Gravity.CENTER
        else android.view.Gravity.BOTTOM

    /** The window animation that goes with getDialogGravity. */
    fun getDialogAnimStyle(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) android.R.style.Animation_Dialog
        else android.R.style.Animation_InputMethod

    /** Called once the dialog is on screen: the background blur is applied then. */
    fun onDialogShown() {
        // The builder itself, not the dialog, is passed on.
        BlurUtil.applyDialogBlur(this)
    }

    override fun create(): AlertDialog {
        // The dialog exists only after super.create, so the window settings cannot be applied any
        // earlier.
        val dialog = super.create()
        // Without a window, none of the three settings are applied.
        dialog.window?.let { window ->
            if (windowType != 0) window.setType(windowType)
            if (windowGravity != 0) window.setGravity(windowGravity)
            if (windowAnimStyle != 0) window.setWindowAnimations(windowAnimStyle)
        }
        return dialog
    }
}

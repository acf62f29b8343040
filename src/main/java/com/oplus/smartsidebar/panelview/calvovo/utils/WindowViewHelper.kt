package com.oplus.smartsidebar.panelview.calvovo.utils

import android.view.View
import android.view.WindowManager
import com.oplus.smartsidebar.manager.SnackBarManager
import com.oplus.smartsidebar.utils.WindowUtil

/**
 * Windows the panel's notices add beside the panel (placeholders, snack bars), kept by WindowUtil.
 */
object WindowViewHelper {

    fun addViewNotAffectFullScreen(
        view: View?, x: Int, y: Int, params: WindowManager.LayoutParams?,
        updateInputReceiveRegion: Boolean
    ) = WindowUtil.addView(view, x, y, params, updateInputReceiveRegion)

    fun remove(view: View) = WindowUtil.removeView(view)

    fun getScreenWidth(): Int = WindowUtil.getScreenWidth()

    fun getScreenHeight(): Int = WindowUtil.getScreenHeight()

    /** The snack bar stays until it is dismissed or replaced; [duration] is not used. */
    fun showSnackBar(desc: String, jumpText: String, duration: Int, onAction: (() -> Unit)?) =
        SnackBarManager.showSnackBar(desc, jumpText, onAction)
}

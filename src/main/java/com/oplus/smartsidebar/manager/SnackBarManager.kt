/*
 * Shows one snack bar with a message and an action button as an overlay window added through
 * WindowUtil.viewManager, and removes it again. The single snackBar field is the shared state.
 * showSnackBar builds and adds a bar only while the field is null, and both dismiss and the bar's
 * own onDismissed callback clear it, so a new bar can appear only after the previous one is gone.
 * The bottom offset is recomputed on every show, and show() is deferred with post until after the
 * window is added.
 */
package com.oplus.smartsidebar.manager

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.removeWindowAnimation
import kotlin.math.roundToInt

object SnackBarManager {

    /**
     * Holds the bar that is currently in the window; null means nothing is shown and showSnackBar
     * may create a new one.
     */
    private var snackBar: COUISnackBar? = null
    /**
     * These window parameters are reused by every show, and only y is rewritten before each
     * addView. The flags keep the overlay from taking focus or touches outside itself and let it
     * extend under the system bars.
     */
    @SuppressLint("WrongConstant")
    private val layoutParams = WindowManager.LayoutParams().apply {
        type = 2314
        format = PixelFormat.RGBA_8888
        removeWindowAnimation(this)
        flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        packageName = App.sContext.packageName
        title = "SmartSideBarSnackBar"
    }

    /**
     * Returns the distance from the bottom edge in pixels: the margin dimension rounded, plus the
     * navigation bar height. For example, a margin of 48.4 and a bar of 126 gives 174. Phone
     * layout picks the compat_land margin resource and other layouts the plain one.
     */
    private fun computeYOffset(): Int {
        return if (ResourceUtil.isPhoneLayout()) {
            App.sContext.resources.getDimension(R.dimen.toast_margin_bottom_compat_land).roundToInt() +
                    StatusBarUtils.getNavigationBarHeightByWindowInsets()
        } else {
            App.sContext.resources.getDimension(R.dimen.toast_margin_bottom).roundToInt() +
                    StatusBarUtils.getNavigationBarHeightByWindowInsets()
        }
    }

    /**
     * Removes the bar at once without waiting for its own dismissal, after stripping listeners
     * from its add animator so no pending callback touches the detached view. Does nothing when no
     * bar is shown.
     */
    fun dismiss() {
        val snackBarPi = snackBar ?: return
        val animator = snackBarPi.getAddAnimator()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        WindowUtil.removeView(snackBarPi)
        snackBar = null
    }

    /**
     * Returns early while a bar is still shown, so a second call neither replaces the text nor
     * stacks another window. If the inflated layout is not a COUISnackBar, snackBar stays null and
     * the addView below throws, which the catch only logs.
     */
    fun showSnackBar(decs: String, jumpText: String, onAction: (() -> Unit)?) {
        if (snackBar != null) {
            return
        }
        val layoutInflater = LayoutInflater.from(App.getInstance().dialogContext)
        val itemLayout: View? =
                layoutInflater.inflate(R.layout.coui_snack_bar_show_layout, null, false)
        snackBar = itemLayout as? COUISnackBar
        snackBar?.setContentText(decs)
        snackBar?.setDuration(4000)
        snackBar?.setOnAction(jumpText) { view ->
            onSnackBarAction(onAction, view)
        }
        snackBar?.setOnStatusChangeListener(object : COUISnackBar.OnStatusChangeListener {
            override fun onDismissed(bar: COUISnackBar?) {
                DebugLog.e("SnackBarManager", "snackBar onDismissed")
                try {
                    // Clears the field only after removeView succeeds; if removal throws, the
                    // field keeps its value and later showSnackBar calls keep returning early.
                    WindowUtil.viewManager.removeView(snackBar)
                    snackBar = null
                } catch (e: Exception) {
                    DebugLog.e("SnackBarManager", "snackBar remove error:", e)
                }
            }

            override fun onShown(bar: COUISnackBar?) {
                DebugLog.e("SnackBarManager", "snackBar onShown")
                // Reports false for a plain showing; onSnackBarAction reports true to the same
                // helper when the action button is used.
                StatisticsHelper.onSurveyBarShow(false)
            }
        })
        try {
            // The offset must be written before addView, because the params are read when the
            // window is added.
            layoutParams.y = computeYOffset()
            WindowUtil.viewManager.addView(snackBar!!, layoutParams)
            val snackBarContainer = snackBar?.findViewById<ViewGroup>(R.id.snack_bar)
            // Takes away the shadow and elevation of the inner container, so the bar is drawn
            // flat.
            snackBarContainer?.outlineAmbientShadowColor = Color.TRANSPARENT
            snackBarContainer?.elevation = 0f
            // Defers show() to the view's message queue so it runs after the add has been
            // processed.
            snackBar?.post {
                startSnackBarAnimation()
            }
        } catch (e: Exception) {
            DebugLog.e("SnackBarManager", "addSnackBar error:", e)
        }
    }

    private fun onSnackBarAction(onAction: (() -> Unit)?, view: View) {
        DebugLog.e("SnackBarManager", "snackBar onAction")
        StatisticsHelper.onSurveyBarShow(true)
        onAction?.invoke()
    }

    private fun startSnackBarAnimation() {
        snackBar?.show()
    }
}

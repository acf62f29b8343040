/*
 * Shows short text messages in a single reusable overlay TextView that fades out after a delay.
 * showToast creates and adds the view on first use. On every call it then sets the text, restores
 * full alpha and resets the view's add animator and pending dismiss task, so repeated calls extend
 * the visible time instead of stacking toasts. When the posted task runs, it starts a fade from 1
 * to 0 whose end or cancel calls removeToast. removeToast detaches the window and clears
 * toastView, so the next call builds a fresh view.
 */
package com.oplus.smartsidebar.manager

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.res.ColorResources
import app.res.DrawableIds
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TextStyleUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.removeWindowAnimation
import kotlin.math.roundToInt

object ToastManager {

    /**
     * Current toast view; it is null between toasts and after a failed add.
     */
    private var toastView: TextView? = null
    /**
     * Last posted fade task, kept so the next showToast can remove it before it runs.
     */
    private var dismissRunnable: Runnable? = null
    /**
     * These parameters are shared by every toast window, and only y is rewritten before each
     * addView.
     */
    @SuppressLint("WrongConstant")
    private val toastLayoutParams = WindowManager.LayoutParams().apply {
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
        title = "SmartSideBarToast"
    }

    /**
     * Adds the rounded bottom margin to the navigation bar height. For example, a margin of 32.6
     * and a bar of 0 gives 33. Phone layout uses the compat_land dimension.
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
     * Strips the animator listeners before detaching, so no later end or cancel callback runs
     * against the removed view. Does nothing when there is no toast.
     */
    fun removeToast() {
        val toastViewPi = toastView ?: return
        val animator = toastViewPi.getAddAnimator()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        WindowUtil.removeView(toastViewPi)
        toastView = null
    }

    /**
     * Resolves the string resource with the app context and delegates to the text overload.
     */
    fun showToast(id: Int) {
        val text = App.sContext.getString(id)
        showToast(text)
    }

    fun showToast(toast: CharSequence) {
        var animator: ValueAnimator? = null
        if (toastView == null) {
            toastView = TextView(App.getInstance().dialogContext).apply {
                maxWidth = App.sContext.resources.getDimension(R.dimen.toast_max_width).toInt()
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                val paddingVertical = ResourceUtil.getDimensionInt(R.dimen.edge_panel_toast_padding_vertical)
                setPadding(ResourceUtil.getDimensionInt(R.dimen.edge_panel_toast_padding_left), paddingVertical,
                        ResourceUtil.getDimensionInt(R.dimen.edge_panel_toast_padding_right), paddingVertical)
                val iconSide = App.sContext.resources.getDimension(R.dimen.toast_icon_side).toInt()
                // Bounds are set explicitly because setCompoundDrawablesRelative draws the
                // drawable at the bounds it already has.
                val icon = App.sContext.getDrawable(DrawableIds.ic_launcher_toast)?.apply {
                    setBounds(0, 0, iconSide, iconSide)
                }
                setCompoundDrawablesRelative(icon, null, null, null)
                compoundDrawablePadding = App.sContext.resources.getDimension(R.dimen.toast_icon_padding).toInt()
                background = ResourceUtil.getDrawableRes(DrawableIds.toast_background)
                setTextColor(ResourceUtil.getColorRes(ColorResources.toast_text_color))
                setTextAppearance(R.style.CustomToast)
                // This START assignment comes after the earlier CENTER one, so START is the value
                // the view keeps.
                gravity = Gravity.START
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                TextStyleUtil.applyCaptionStyle(this)
            }
            // On a failed add, toastView is reset to null, so every later null-safe step in this
            // call is skipped and the next call tries again.
            try {
                toastLayoutParams.y = computeYOffset()
                WindowUtil.viewManager.addView(toastView!!, toastLayoutParams)
            } catch (e: Exception) {
                DebugLog.e("ToastManager", "addToast error:", e)
                toastView = null
            }
        }
        toastView?.apply {
            text = toast
            invalidate()
            // Restores full opacity in case a previous fade had already partly run.
            alpha = 1f
        }
        // Reuses the view's add animator. Old listeners are removed before cancel(), so cancelling
        // a running fade does not trigger the old removal, and fresh listeners are attached
        // afterwards.
        animator = toastView?.getAddAnimator()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
        // Drops the previous call's pending fade, so the delay restarts from this call.
        dismissRunnable?.let { task ->
            toastView?.removeCallbacks(task)
        }
        animator?.setFloatValues(1f, 0f)
        animator?.addUpdateListener(::updateToastAlpha)
        // Runs on both end and cancel, so the toast finishes fully transparent and detached either
        // way.
        val doLast: (Animator) -> Unit = {
            toastView?.alpha = 0f
            removeToast()
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator?.duration = 200
        // Fade the toast out after it has been visible for a while
        dismissRunnable = Runnable {
            startAnimator(animator)
        }
        // The delay counts from the latest call. For example, calls at 0 ms and 1500 ms start the
        // 200 ms fade at 3500 ms, and the toast is gone at about 3700 ms.
        toastView?.postDelayed(dismissRunnable!!, 2000)
    }

    /**
     * Copies the animator's current value, going from 1 to 0, into the view's alpha on each
     * update.
     */
    private fun updateToastAlpha(animator: ValueAnimator) {
        toastView?.alpha = animator.animatedValue as Float
        toastView?.invalidate()
    }

    private fun startAnimator(animator: ValueAnimator?) {
        animator?.start()
    }
}

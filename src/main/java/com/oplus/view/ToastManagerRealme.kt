/*
 * Shows a single floating text toast in a system window, with an optional app icon, and fades it
 * out after a delay. The first call builds the TextView and adds it to the window manager, and
 * later calls reuse that view and only change its text. Each call resets the shared animator and
 * the pending runnable, so the hide timer restarts from zero. When the fade ends or is cancelled,
 * removeToast takes the view out of the window and clears toastView, so the next call builds a
 * fresh one.
 */
package com.oplus.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ViewHelper
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.configureParams
import com.oplus.smartsidebar.utils.getAnimator
import kotlin.math.roundToInt
import res.Colors
import res.Dimens
import res.Drawables
import res.Styles

object ToastManagerRealme {
    private const val TOAST_HIED_DELAY = 2000L
    private const val TOAST_HIED_DURATION = 200L
    private const val TAG = "ToastManager"

    /**
     * Non-null only while the view is attached to the window; a failed addView resets it to null.
     */
    internal var toastView: TextView? = null
    private var toastRunnable: Runnable? = null
    private var removeIcon = false

    @JvmStatic
    fun showToast(resId: Int, removeIcon: Boolean = false) {
        // The flag is read only in createTextView, so it takes effect only when a new view is
        // built, not when an existing toast is reused.
        this.removeIcon = removeIcon
        val toast = App.sContext.getString(resId)
        showToast(toast)
    }

    @JvmStatic
    fun showToast(toast: CharSequence) {
        if (toastView == null) {
            toastView = createTextView()
            try {
                mToastLayoutParams.y = getToastLayoutParamsY()
                WindowUtil.instance.getViewManager().addView(toastView!!, mToastLayoutParams)
            } catch (e: Exception) {
                DebugLog.e(TAG, "addToast error:", e)
                toastView = null
            }
        }

        toastView?.apply {
            text = toast
            invalidate()
            alpha = 1f
        }
        // This animator belongs to the view and is shared with removeToast, so old listeners must
        // be stripped before new ones are added.
        val animator = toastView?.run {
            getAnimator(this)
        }
        // Listeners are removed before cancel, so cancelling a fade that is already running does
        // not call removeToast and detach the view being reused.
        animator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        // Dropping the previous hide runnable means a second toast inside 2000 ms gets its own
        // full 2000 ms before the 200 ms fade starts.
        toastRunnable?.let { toastView?.removeCallbacks(it) }
        animator?.setFloatValues(1f, 0f)
        animator?.addUpdateListener {
            toastView?.apply {
                alpha = it.animatedValue as Float
                invalidate()
            }
        }
        // Both end and cancel finish the toast, so any interrupted fade that still has this
        // listener also removes the view.
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                toastView?.alpha = 0f
                removeToast()
            }

            override fun onAnimationCancel(animation: Animator) {
                toastView?.alpha = 0f
                removeToast()
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator?.duration = TOAST_HIED_DURATION
        toastRunnable = Runnable {
            animator?.start()
        }
        toastView?.postDelayed(toastRunnable!!, TOAST_HIED_DELAY)
    }

    @SuppressLint("WrongConstant")
    private val mToastLayoutParams = WindowManager.LayoutParams().apply {
        type = 2314
        format = 1
        configureParams(this)
        flags = 218105640
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        packageName = App.sContext.packageName
        title = "SmartSideBarToast"

    }

    private fun createTextView(): TextView {
        return TextView(App.getInstance().dialogContext).apply {
            maxWidth = App.sContext.resources.getDimension(Dimens.toast_max_width).toInt()
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            with(ResourceUtil.helper) {
                val padding = getDimenPixel(Dimens.edge_panel_toast_padding_vertical)
                setPadding(
                    getDimenPixel(Dimens.edge_panel_toast_padding_left), padding,
                    getDimenPixel(Dimens.edge_panel_toast_padding_right), padding
                )
            }
            // Skipping the icon also leaves the later compoundDrawablePadding with no visible
            // effect.
            if (!removeIcon) {
                val width = App.sContext.resources.getDimension(Dimens.toast_icon_side).toInt()
                val iconDrawable = App.sContext.getDrawable(Drawables.ic_launcher_toast)
                iconDrawable?.setBounds(0, 0, width, width)
                setCompoundDrawablesRelative(iconDrawable, null, null, null)
            }
            compoundDrawablePadding =
                App.sContext.resources.getDimension(Dimens.toast_icon_padding).toInt()
            background = ResourceUtil.helper.getDrawable(Drawables.toast_background)
            setTextColor(ResourceUtil.helper.getColor(Colors.toast_text_color))
            textSize = App.sContext.resources.getDimension(Dimens.toast_text_size)
            setTextAppearance(Styles.TextFontMedium)

            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            ViewHelper.applyStyle(this)
        }
    }

    @JvmStatic
    private fun getToastLayoutParamsY(): Int {
        // With bottom gravity, y is the gap above the screen bottom: for example, a 48.4 px margin
        // rounds to 48, and adding a 126 px navigation bar gives y = 174.
        return if (ResourceUtil.helper.isLandscape()) {
            App.sContext.resources.getDimension(Dimens.toast_margin_bottom_compat_land).roundToInt() + StatusBarUtils.getNavigationBarHeightByWindowInsets()
        } else {
            App.sContext.resources.getDimension(Dimens.toast_margin_bottom).roundToInt() + StatusBarUtils.getNavigationBarHeightByWindowInsets()
        }
    }

    @JvmStatic
    fun removeToast() {
        // apply returns the view, so the let block runs and clears toastView only when a toast was
        // showing; a second call does nothing.
        toastView?.apply {
            // This can run inside the animator's own end callback, and stripping listeners there
            // keeps a later cancel from calling removeToast again.
            getAnimator(this)?.run {
                removeAllUpdateListeners()
                removeAllListeners()
            }
            WindowUtil.instance.removeView(this)
        }?.let {
            toastView = null
        }
    }
}

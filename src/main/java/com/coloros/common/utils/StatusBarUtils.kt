/*
 * Reads the heights of the system bars, app bar and input method, and changes how the system bars
 * look for views and activities. Heights come either from framework dimen resources found by name
 * or from the WindowInsets of the maximum window metrics. Each height reader returns 0 when its
 * lookup fails. Gesture navigation is read from two different secure settings, each with its own
 * values. setStatusBarTransparentAndBlackFont installs an insets listener that pads the content
 * view by the navigation bar's bottom inset unless gesture navigation is on.
 */
package com.coloros.common.utils

import com.coloros.smartsidebar.R

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager


import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ResourceUtil

import com.oplus.smartsidebar.utils.ActivityHelper

/**
 * Description 状态栏状态工具类
 */
object StatusBarUtils {
    const val TAG = "StatusBarUtils"
    /**
     * Secure setting read by isGestureNavigation; its values 2 and 3 count as gesture modes.
     */
    private const val NAVIGATION_BAR_KEY = "hide_navigationbar_enable"
    private const val NAV_STATE_SWIPE_UP_GESTURE = 2
    private const val NAV_STATE_SWIPE_SIDE_GESTURE = 3
    /**
     * Secure setting read by isGestureNavMode; gesture mode only when it equals FULLY_GESTURAL.
     */
    const val NAVIGATION_MODE = "navigation_mode"
    const val FULLY_GESTURAL = 2

    /**
     * 获取状态栏高度
     * @param verbose if true, log the status bar height
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context, verbose: Boolean = true): Int {
        // Stays 0 when the framework dimen is not found, because getIdentifier returns 0 for an
        // unknown name.
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        if (verbose) {
            DebugLog.d(TAG, "status bar height:$result")
        }
        return result
    }

    /**
     * 获取AppBar页面上方高度
     *
     * @return appbar高度
     */
    @JvmStatic
    fun getAppBarHeight(context: Context?): Int {
        // Sum of the status bar, toolbar and divider heights; a null context gives 0, and the
        // status bar height is logged because verbose defaults to true.
        return if (context != null) getStatusBarHeight(context) + context.resources.getDimensionPixelOffset(
            R.dimen.toolbar_height,
        ) + context.resources.getDimensionPixelOffset(
            R.dimen.divider_background_height,
        ) else 0
    }

    /**
     * 获取底部导航栏高度
     */
    @JvmStatic
    fun getNavigationBarHeightByWindowInsets(): Int {
        // Uses the insets of the largest possible window, whatever the current bar visibility; a
        // missing WindowManager or missing metrics gives null and therefore 0.
        val ret = runCatching {
            val windowInsets: WindowInsets =
                App.sContext.getSystemService(WindowManager::class.java)
                    ?.maximumWindowMetrics
                    ?.windowInsets
                    ?: return@runCatching null
            (windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars(),
            ))?.let { insets ->
                DebugLog.d(TAG, "getNavigationBarHeightByWindowInsets height:${insets.bottom}")
                insets.bottom
            }
        }
        if (ret.isFailure) {
            DebugLog.d(
                TAG,
                "getNavigationBarHeightByWindowInsets failed:${ret.exceptionOrNull()?.message}",
            )
        }
        // Exceptions and null insets both end as 0.
        return ret.getOrNull() ?: 0
    }
    @JvmStatic
    private fun getNavigationBarHeight(): Int {
        // Reads the configured framework dimen, so the height does not depend on whether the bar
        // is currently shown.
        val resources = App.sContext.resources
        val id: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (id > 0) {
            val navigationHeight: Int = resources.getDimensionPixelSize(id)
            DebugLog.d(TAG, "getNavigationBarHeight height:$navigationHeight")
            return navigationHeight
        } else {
            DebugLog.e(TAG, "getNavigationBarHeight failed for id not find")
            return 0
        }
    }
    /**
     * 获取输入法高度
     */
    @JvmStatic
    fun getInputMethodHeightByWindowInsets(windowInsets: WindowInsets? = null): Int {
        // Uses the given insets when present, otherwise those of the maximum window metrics.
        val ret = runCatching {
            (windowInsets ?: App.sContext.getSystemService(WindowManager::class.java)
                ?.maximumWindowMetrics?.windowInsets)?.let {
                it.getInsets(WindowInsets.Type.ime())?.also { insets ->
                    DebugLog.d(TAG, "getInputMethodHeightByWindowInsets height:${insets.bottom}")
                    // This return leaves the whole function with the IME bottom inset; every other
                    // path, including null insets or an exception, ends at return 0.
                    return insets.bottom
                }
            }
        }
        if (ret.isFailure) {
            DebugLog.d(TAG, "getInputMethodHeightByWindowInsets failed:${ret.exceptionOrNull()?.message}")
        }
        return 0
    }

    /**
     * 获取横屏兼容模式下手机导航栏宽度
     *
     * @return 导航栏高度
     */
    @JvmStatic
    fun getNavigationBarWidthForCompatLandscape(): Int {
        // Non-zero only on a phone layout with button navigation, where the framework navigation
        // bar height serves as the width; for example, a phone in gesture mode gets 0.
        if (!ResourceUtil.isPhoneLayout() || isGestureNavMode()) {
            return 0
        }
        return getNavigationBarHeight()
    }
    /**
     * 隐藏或显示状态栏
     * @param view view
     * @param hide 是否隐藏
     */
    @JvmStatic
    fun hideStatusBar(view: View?, hide: Boolean) {
        if (view == null) {
            return
        }
        // Only the fullscreen flag is set or cleared, and the view's other visibility flags are
        // kept.
        view.systemUiVisibility = if (hide) {
            view.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            view.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
    }

    /**
     * 是否为全面屏手势模式
     *
     * @return 全面屏手势状态
     */
    @JvmStatic
    fun isGestureNavMode(): Boolean {
        // An unset setting reads as 0, which is not FULLY_GESTURAL.
        return Settings.Secure.getInt(App.sContext.getContentResolver(), NAVIGATION_MODE, 0) == FULLY_GESTURAL
    }

    /**
     * 是否全面屏手势导航模式
     *
     * @param context 上下文
     * @return 是否开启全面屏手势模式
     */
    @JvmStatic
    fun isGestureNavigation(context: Context): Boolean {
        // Reads a different key from isGestureNavMode, with 0 as the default when unset.
        val currentNavigationState = Settings.Secure.getInt(
            context.contentResolver,
            NAVIGATION_BAR_KEY,
            0,
        )
        return currentNavigationState == NAV_STATE_SWIPE_UP_GESTURE || currentNavigationState == NAV_STATE_SWIPE_SIDE_GESTURE
    }
    /**
     * 设置状态栏透明
     * @param activity activity
     */
    @JvmStatic
    fun setStatusBarTransparent(activity: Activity) {
        val window: Window = activity.window
        // Replaces all earlier decor visibility flags with immersive, layout-fullscreen and hidden
        // navigation.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.statusBarColor = Color.TRANSPARENT
    }
    /**
     * 设置状态栏透明，设置状态栏图标黑色
     * @param activity activity
     */
    @JvmStatic
    fun setStatusBarTransparentAndBlackFont(activity: Activity) {
        val window: Window = activity.window
        // Content is drawn behind the system bars and into cutouts, so the bottom spacing is put
        // back by the insets listener below.
        window.setDecorFitsSystemWindows(false)
        window.isNavigationBarContrastEnforced = false
        val layoutParams = window.attributes
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        window.attributes = layoutParams
        // Runs on every insets dispatch and returns the insets without consuming them.
        window.decorView.setOnApplyWindowInsetsListener { _, windowInsets ->
            fixNavigationBarPadding(activity, windowInsets)
            windowInsets
        }
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Dark status-bar icons on a light (day) theme, light icons at night.
        window.insetsController?.setSystemBarsAppearance(
            if (ActivityHelper.isNightMode(activity)) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    }
    @JvmStatic
    private fun fixNavigationBarPadding(activity: Activity, windowInsets: WindowInsets) {
        val navigationBar = windowInsets.getInsets(WindowInsets.Type.navigationBars())
        // Gesture navigation, per NAVIGATION_BAR_KEY, adds no bottom padding; otherwise the
        // navigation bar's bottom inset is used.
        val navigationBarBottom = if (isGestureNavigation(activity)) 0 else navigationBar.bottom
        val content =
            activity.findViewById<View>(android.R.id.content)
        // Overwrites all four paddings, so any left, top or right padding on the content view is
        // reset to 0.
        content!!.setPadding(0, 0, 0, navigationBarBottom)
    }
}

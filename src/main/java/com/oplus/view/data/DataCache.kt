/*
 * Process-wide cache of values that are costly to build: the theme flag, measured label and panel
 * heights, and a folder background bitmap. Each getter builds its value on first call from the
 * application context's resources and keeps it. The matching setter overwrites it, and passing
 * null makes the next get rebuild it. clear() resets every cached value at once. Setting the theme
 * flag, through the getter or the setter, also runs theme initialisation.
 */
package com.oplus.view.data

import theme.ThemeFlagsHelper
import user.UserHandleHelper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.coloros.common.App
import com.coloros.common.settings.others.ThemeBundleUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.theme.OplusConvertIcon
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil

object DataCache {

    const val TAG = "DataCache"

    private var sceneAskPanelHeight: Int? = null

    private var appLabelHeight: Int? = null

    private var isColorOSTheme: Boolean? = null

    private var allIconBgCache: Bitmap? = null

    private const val DEFAULT_TEXT_SIZE_SP = 10f
    private const val DEFAULT_LINE_SPACE_MULTIPLIER = 1f

    /**
     * Runs after the flag is set. Null does nothing, false also initialises icon conversion for
     * the current user, and any non-null value initialises ThemeBundleUtils. A failure in the icon
     * step is logged, and ThemeBundleUtils.init still runs.
     */
    private fun onThemeChanged(value: Boolean?) {
        if (value == null) {
            return
        }
        if (value.not()) {
            try {
                val myUserId = UserHandleHelper.myUserId()
                OplusConvertIcon.initConvertIconForUser(App.sContext.resources, myUserId)
            } catch (e: Exception) {
                DebugLog.e(TAG, "init, myUserId error", e)
            }
        }
        ThemeBundleUtils.init(App.sContext)
    }

    fun isColorOSTheme(): Boolean? {
        if (isColorOSTheme == null) {
            DebugLog.d(TAG, "field is null,get value ")
            // True when bit 0x10 of the theme flags is clear. If reading the flags throws, the
            // value falls back to true, so the icon conversion step is skipped.
            isColorOSTheme = try {
                (ThemeFlagsHelper.getThemeFlags(ActivityManagerNative.a()) and 0x10) == 0L
            } catch (e: Exception) {
                DebugLog.e(TAG, "init", e)
                true
            }
            onThemeChanged(isColorOSTheme)
        }
        return isColorOSTheme
    }

    fun clear() {
        // Goes through the setter, which skips theme initialisation for null, so clearing does no
        // theme work.
        setColorOSTheme(null)
        appLabelHeight = null
        allIconBgCache = null
        sceneAskPanelHeight = null
    }

    fun setAllIconBgCache(bitmap: Bitmap?) {
        allIconBgCache = bitmap
    }

    fun getAllIconBgCache(): Bitmap? {
        // Renders the folder background once into a square bitmap whose side is the item image
        // size.
        if (allIconBgCache == null) {
            val drawable =
                ResourceUtil.getDrawable(R.drawable.ic_user_panel_app_folder_bg)
            val width = App.sContext.resources.getDimensionPixelSize(
                R.dimen.user_panel_item_image_size
            )
            allIconBgCache = drawable2Bitmap(drawable, width)
        }
        return allIconBgCache
    }

    fun setColorOSTheme(field: Boolean?) {
        isColorOSTheme = field
        onThemeChanged(isColorOSTheme)
    }

    fun setAppLabelHeight(labelHeight: Int?) {
        appLabelHeight = labelHeight
    }

    fun getAppLabelHeight(): Int? {
        if (appLabelHeight == null) {
            val labelMinHeight = ResourceUtil.getDimension(R.dimen.user_panel_item_label_height)
            // The minimum is stored first, so if building or measuring the label below throws,
            // later calls return this minimum.
            appLabelHeight = labelMinHeight
            // Measures an off-screen two-line, 10sp TextView holding a sample string, at exactly
            // the label width and at most the second component of the screen size.
            val label = TextView(App.sContext)
            val width = ResourceUtil.getDimension(R.dimen.user_panel_item_label_width)
            label.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            label.setLines(2)
            label.setLineSpacing(
                ResourceUtil.getDimension(R.dimen.label_line_space_extra).toFloat(),
                DEFAULT_LINE_SPACE_MULTIPLIER
            )
            label.ellipsize = TextUtils.TruncateAt.END
            DebugLog.d(TAG, "labelHeight textSize default ${label.textSize}")
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP)
            DebugLog.d(TAG, "labelHeight textSize ${label.textSize}")
            label.setText(R.string.split_no_support_sidebar)
            val heightLimit = WindowUtil.getScreenSize().component2()
            label.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                    heightLimit,
                    View.MeasureSpec.AT_MOST
                )
            )
            // The result is never below the dimension minimum: a measured 52 px against a 60 px
            // minimum yields 60.
            appLabelHeight = label.measuredHeight.coerceAtLeast(labelMinHeight)
            DebugLog.d(TAG, "labelHeight $appLabelHeight")
        }
        return appLabelHeight
    }

    fun getSceneAskPanelHeight(): Int? {

        if (sceneAskPanelHeight == null) {
            // The view is inflated with no parent and measured alone, and unlike the label height
            // it has no minimum.
            val view =
                LayoutInflater.from(App.sContext).inflate(R.layout.layout_item_scene_ask, null, false)
            val panelWidth = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)
            val panelHeight = WindowUtil.getScreenHeight()
            view.measure(
                View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(panelHeight, View.MeasureSpec.AT_MOST)
            )
            sceneAskPanelHeight = view.measuredHeight
        }
        return sceneAskPanelHeight
    }

    fun setSceneAskPanelHeight(sceneAskPanelHeight: Int?) {
        this.sceneAskPanelHeight = sceneAskPanelHeight
    }

    private fun drawable2Bitmap(drawable: Drawable, width: Int): Bitmap {
        // Square ARGB_8888 bitmap. Bounds are set before drawing so the drawable fills it, which
        // also changes the given drawable's bounds.
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, width)
        drawable.draw(canvas)
        return bitmap
    }
}

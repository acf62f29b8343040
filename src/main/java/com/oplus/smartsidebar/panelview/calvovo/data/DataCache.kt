/*
 * Process-wide singleton that lazily builds and keeps panel resources: the label row height, two
 * square icon background bitmaps, the edit occupancy icon and the theme flag. Each getter builds
 * its value on the first call and returns the stored one after that. clear(), or a setter given
 * null, makes the next getter call rebuild it. The theme flag is read from the platform
 * configuration on first use, and whenever it becomes false the per-user icon conversion settings
 * are loaded.
 */
package com.oplus.smartsidebar.panelview.calvovo.data

import com.coloros.smartsidebar.R
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.res.DrawableIds
import app.res.StringIds

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.runSafely
import com.oplus.theme.OplusConvertIcon

import compat.UserHandleCompat

import configuration.ConfigurationCompat

@SuppressLint("StaticFieldLeak")
object DataCache {
    private const val DEFAULT_LINE_SPACE_MULTIPLIER = 1.0f
    const val TAG = "DataCache"
    /**
     * Null means not measured yet; getAppLabelHeight fills it.
     */
    private var appLabelHeight: Int? = null
    private var allIconBgCache: Bitmap? = null
    private var editOccupancy: Drawable? = null
    private var editToolIconBgCache: Bitmap? = null
    /**
     * Three states: null means not read yet, so isColorOSTheme() reads the configuration on
     * demand.
     */
    private var isColorOSTheme: Boolean? = null
    private val listTitleMargin =
        ResourceUtil.getDimensionInt(R.dimen.user_list_title_margin_gap)

    @JvmStatic
    fun isColorOSTheme(): Boolean {
        if (isColorOSTheme == null) {
            initColorOSTheme()
        }
        return isColorOSTheme ?: true
    }

    @JvmStatic
    fun changeColorOSTheme(isColorOS: Boolean) {
        DebugLog.d(TAG, "changeColorOSTheme $isColorOS $isColorOSTheme")
        if (!isColorOS) {
            initConvertIconForUser() // 切换到原始主题要重新加载一下主题配置
        }
        // Stored as given, without reading the configuration again.
        isColorOSTheme = isColorOS
    }


    /**
     * Only the size and icon caches are dropped, so the next getters rebuild them; the theme flag
     * is kept.
     */
    fun clear() {
        appLabelHeight = null
        editToolIconBgCache = null
        allIconBgCache = null
        editOccupancy = null
    }

    /**
     * Draws the drawable stretched into a new square ARGB_8888 bitmap of iconWidth per side, e.g.
     * 48 gives 48x48.
     */
    private fun drawable2Bitmap(drawable: Drawable, iconWidth: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // 设置 Drawable 的边界，确保其完整显示
        drawable.setBounds(0, 0, iconWidth, iconWidth)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun initColorOSTheme() {
        DebugLog.d(TAG, "initColorOSTheme")
        try {
            isColorOSTheme = null
            val configuration = AppPlatformUtils.getConfiguration()
            DebugLog.d(TAG, "initColorOSTheme configuration $configuration")
            if (configuration != null) {
                // ColorOS only when bit 0x10 of the theme-changed flags is clear; a null
                // configuration or any exception sets true.
                isColorOSTheme = (ConfigurationCompat.getThemeChangedFlags(configuration) and 0x10) == 0L
            } else {
                isColorOSTheme = true
            }
        } catch (e: Exception) {
            isColorOSTheme = true
            DebugLog.e(TAG, "init", e)
        }
        // 切换到 OPlus 原始主题，要加载原始主题配置
        if (isColorOSTheme == false) {
            initConvertIconForUser()
        }
    }

    @JvmStatic
    private fun initConvertIconForUser() {
        try {
            DebugLog.d(TAG, "initConvertIconForUser start ${System.currentTimeMillis()}")
            val myUserID = UserHandleCompat.myUserId()
            OplusConvertIcon.initConvertIconForUser(App.sContext.resources, myUserID)
            DebugLog.d(TAG, "initConvertIconForUser end ${System.currentTimeMillis()}")
        } catch (e: Exception) {
            DebugLog.e(TAG, "init, myUserId error", e)
        }
    }

    fun getAppLabelHeight(): Int? {
        if (appLabelHeight == null) {
            val leastHeight = ResourceUtil.getDimensionInt(R.dimen.user_panel_label_height)
            // The least height is stored before measuring, so it is already set if the measuring
            // block does not finish.
            appLabelHeight = leastHeight
            // Measure a one-line label and keep the larger of it and the least height
            runSafely {
                val tempTextView = TextView(App.sContext)
                val itemWidth = ResourceUtil.getDimensionInt(R.dimen.user_panel_item_width)
                tempTextView.layoutParams =
                    ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                tempTextView.setLines(1)
                tempTextView.setLineSpacing(
                    ResourceUtil.getDimensionInt(R.dimen.label_line_space_extra)
                        .toFloat(), DEFAULT_LINE_SPACE_MULTIPLIER
                )
                tempTextView.ellipsize = TextUtils.TruncateAt.END
                DebugLog.d(TAG, "labelHeight textSize default " + tempTextView.textSize)
                tempTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtil.getDimensionInt(R.dimen.coloros_ep_label_font_size)
                        .toFloat()
                )
                DebugLog.d(TAG, "labelHeight textSize " + tempTextView.textSize)
                // A fixed sample string is measured; with one line and end ellipsis, its length
                // cannot add lines.
                tempTextView.setText(StringIds.split_no_support_sidebar)
                val height = WindowUtil.getDisplaySize().second
                val widthSpec =
                    View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY)
                // AT_MOST the display height lets the view take its natural height, limited by the
                // screen.
                val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
                tempTextView.measure(widthSpec, heightSpec)

                // E.g. a 40 px text view plus an 8 px title margin gives 48; with a 52 px least
                // height the result stays 52.
                val measuredHeight = tempTextView.measuredHeight + listTitleMargin
                appLabelHeight = measuredHeight.coerceAtLeast(leastHeight)
                DebugLog.d(
                    TAG,
                    "measuredHeight = $measuredHeight, leastHeight = $leastHeight, final labelHeight = $appLabelHeight"
                )
            }
        }
        return appLabelHeight
    }

    /**
     *  获取屏占图标
     *
     *  @return drawable 屏占图标drawable
     */

    fun getEditOccupancy(): Drawable? {
        if (editOccupancy == null) {
            // Rebuilt on a later call if this returns null.
            editOccupancy = CalvoVoUtils.getEditOccupancyIcon()
        }
        return editOccupancy
    }

    fun getAllIconBgCache(): Bitmap? {
        if (allIconBgCache == null) {
            // Sized to the all-app entry icon width; the edit tool background below uses the edit
            // entry icon width instead.
            val drawable = ResourceUtil.getDrawableRes(DrawableIds.ic_all_expand_bg)
            val iconWidth = App.sContext.resources
                .getDimensionPixelSize(R.dimen.all_app_entry_icon_width)
            allIconBgCache = drawable2Bitmap(drawable, iconWidth)
        }

        return allIconBgCache
    }

    fun getEditToolIconBgCache(): Bitmap? {
        if (editToolIconBgCache == null) {
            val drawable = ResourceUtil.getDrawableRes(DrawableIds.ic_edit_expand_bg)
            val iconWidth = App.sContext.resources
                .getDimensionPixelSize(R.dimen.coloros_ep_entry_icon_width)
            editToolIconBgCache = drawable2Bitmap(drawable, iconWidth)
        }

        return editToolIconBgCache
    }

    /**
     * Setters replace a cache directly; passing null makes the matching getter rebuild it on its
     * next call.
     */
    fun setEditOccupancy (drawable: Drawable ?){
        editOccupancy = drawable
    }

    fun setAllIconBgCache (env:Bitmap ?){
        allIconBgCache = env
    }

    /**
     * A value set here is returned as is, with no measuring and no least-height floor.
     */
    fun setAppLabelHeight (value:Int?){
        appLabelHeight = value
    }

    /**
     * Unlike the getter, this reloads the icon even when one is already cached.
     */
    fun resetEditOccupancy() {
        editOccupancy = CalvoVoUtils.getEditOccupancyIcon()
    }

    fun setEditToolIconBgCache (env : Bitmap?){
        editToolIconBgCache = env
    }
}

/*
 * Reads resources through the application context and works out the current screen layout from
 * rotation, fold state, fold angle and tablet status. The layout checks build on one another:
 * isHoverMode needs isUnfolded and a landscape rotation, isLargeScreenLayout excludes hover, and
 * isLeftAligned uses both. Only the placeholder bitmap is cached, so each layout call reads the
 * current state.
 */
package com.oplus.smartsidebar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.provider.Settings
import app.res.DrawableIds
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.garberex.responsiveui.config.UIConfig
import com.oplus.smartsidebar.permanent.floatbar.FloatBarMainView

/**
 * 资源工具类
 * 负责处理资源获取相关逻辑
 */
class ResourceUtil {
    companion object {
        /**
         * Drawn once by loadPlaceholderBitmap and then kept for the companion's lifetime.
         */
        private var placeholderBitmap: Bitmap? = null

        /**
         * 加载并缓存占位图Bitmap
         */
        fun loadPlaceholderBitmap(): Bitmap {
            // Checked outside the lock for the common case, then again inside it so that a caller
            // who waited on the lock does not draw a second bitmap.
            if (placeholderBitmap == null) {
                synchronized(this) {
                    if (placeholderBitmap == null) {
                        val drawable = getDrawableRes(getPlaceholderResId())
                        // Bitmap.createBitmap rejects sizes that are zero or negative, so the
                        // placeholder drawable needs a positive intrinsic width and height. These
                        // bounds make the drawable fill the whole bitmap.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        val bitmap = Bitmap.createBitmap(
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight,
                            Bitmap.Config.ARGB_8888,
                        )
                        drawable.draw(Canvas(bitmap))
                        placeholderBitmap = bitmap
                    }
                }
            }

            // Not null here, because the locked block assigns it whenever it was null.
            return placeholderBitmap!!
        }

        /**
         * 获取dimens资源的整数值
         */
        fun getDimensionInt(dimenRes: Int): Int {
            // The float dimension is truncated toward zero, so 10.7 px becomes 10.
            return App.sContext.resources.getDimension(dimenRes).toInt()
        }

        fun getColorRes(color: Int): Int {
            return App.sContext.resources.getColor(color, App.sContext.theme)
        }

        fun getDrawableRes(drawable: Int): Drawable {
            return App.sContext.resources.getDrawable(drawable, App.sContext.theme)
        }

        fun getQuantityText(resId: Int, count: Int): String {
            // count both chooses the plural form and serves as the first format argument.
            return App.sContext.resources.getQuantityString(resId, count, count)
        }

        fun getStringRes(resID: Int): String {
            return App.sContext.resources.getString(resID)
        }

        fun getFormattedString(id: Int, vararg placeholder: Any): String {
            return App.sContext.resources.getString(id, *placeholder)
        }

        fun getPlaceholderResId(): Int {
            return DrawableIds.coloros_app_placeholder
        }
        fun getPlaceholderIconResId(): Int {
            return  DrawableIds.ic_scene_placeholder
        }

        fun getSurfaceRotation(): Int {
            return SurfaceConfigurationUtil.getRotation()
        }


        fun isTablet(): Boolean {
            return SurfaceConfigurationUtil.isTablet()
        }

        /**
         * 动态获取布局类型 folding
         */
        fun isUnfolded(): Boolean {
            return UIConfig.Status.UNFOLD === SurfaceConfigurationUtil.getFoldState()
        }

        /**
         * 判断是否为折叠屏悬停状态
         * @param isLog 是否输出日志
         * @return true: 悬停状态, false: 非悬停状态
         */
        fun isHoverMode(isLog: Boolean = false): Boolean {
            if (!isUnfolded()) {
                if (isLog) {
                    DebugLog.d("ResourceUtil","isHoverMode : is fold state,not the hover move")
                }
                return false
            }
            val rotation = getSurfaceRotation()
            // A missing setting reads as 0, which is outside the 5..150 hover range, so the method
            // returns false.
            val angle = Settings.Global.getInt(App.sContext.contentResolver, "system_folding_angle_for_oplus", 0)
            if (isLog) {
                DebugLog.d("ResourceUtil","isHoverMode angle $angle rotation $rotation")
            }
            // 角度不在悬停范围内不算悬停
            if (angle < 5 || angle > 150) {
                return false
            }
            // 只有横屏才可能悬停
            return rotation == android.view.Surface.ROTATION_90 || rotation == android.view.Surface.ROTATION_270
        }

        /**
         * 判断横排时是否靠左对齐
         */
        fun isPositionLeftAligned(position: FloatBarMainView.FloatBarPosition): Boolean {
            return isLeftAligned(position.isLeft)
        }

        /**
         * 判断横排时是否靠左对齐
         */
        fun isLeftAligned(isLeft: Boolean): Boolean {
            // Large-screen and hover layouts keep the requested side. Otherwise, without gesture
            // navigation, rotation 90 gives true and rotation 270 gives false; with gesture
            // navigation on, isLeft decides; any other rotation gives false. Portrait never
            // reaches the when, because hover needs a landscape rotation and portrait alone makes
            // the layout large-screen.
            val rotation = getSurfaceRotation()
            return if (isLargeScreenLayout() || isHoverMode()) {
                isLeft
            } else {
                when (rotation) {
                    android.view.Surface.ROTATION_90 -> {
                        if (!StatusBarUtils.isGestureNavMode()) true else isLeft
                    }
                    android.view.Surface.ROTATION_270 -> {
                        if (!StatusBarUtils.isGestureNavMode()) false else isLeft
                    }
                    else -> false
                }
            }
        }

        /**
         * 动态获取布局类型 portrait
         */
        fun isPortrait(): Boolean{
            val rotation = getSurfaceRotation()
            return rotation == android.view.Surface.ROTATION_0  || rotation == android.view.Surface.ROTATION_180
        }

        /**
         * 动态获取布局类型
         * @return true 竖屏下的 phone 布局
         */
        fun isPhoneInPortrait(): Boolean{
            return isPortrait() && !isUnfolded() && !isTablet()
        }

        /**
         * 动态获取布局类型 phone 布局
         */
        fun isPhoneLayout() : Boolean {
            // Folded, landscape and not a tablet. Outside hover this is exactly the opposite of
            // isLargeScreenLayout.
            return !isUnfolded() && !isPortrait() && !isTablet()
        }

        /**
         * 动态获取布局类型 大屏布局
         */
        /** The panel sizes itself from the screen (large-screen layout). */
        fun isNewLayoutStyle(): Boolean = isLargeScreenLayout()

        /** The phone held upright, where the panel also fits itself to the screen height. */
        fun isAnewStyle(): Boolean = isPhoneInPortrait()

        /** The newer system UI (14.1 and up), which has no mini task bar under the panel. */
        fun isVersion2(): Boolean = CalvoVoUtils.is14P1andUpper()

        fun isLargeScreenLayout() : Boolean {
            // True for any unfolded, portrait or tablet state unless hover is active. For example,
            // an unfolded device at rotation 90 with a fold angle of 90 is in hover and so is not
            // a large-screen layout.
            return (isUnfolded() || isPortrait() || isTablet()) && !isHoverMode()
        }

        fun performVibrate(){
            CalvoVoUtils.performVibrate(App.sContext)
        }
    }
}

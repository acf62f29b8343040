/*
 * Answers orientation and screen-shape questions and wraps resource lookups on the application
 * context. Rotation and fold state come from SurfaceConfigurationUtil. isHoverMode adds the global
 * folding-angle setting, and isLeftSide combines these with the navigation-bar settings to decide
 * which side a float bar position counts as. The placeholder bitmap is drawn once from a drawable
 * and cached for later calls.
 */
package com.oplus.view.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.Surface
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.coloros.smartsidebar.R
import com.garberex.responsiveui.config.UIConfig
import com.oplus.resident.floatbar.FloatBarMainView

class ResourceUtil {
    companion object {
        private const val TAG = "ResourceUtil"

        // 系统模式设置键值：隐藏虚拟按键
        const val HIDE_NAVIGATION_BAR = "hide_navigationbar_enable"

        // 系统模式设置键值：手动隐藏虚拟按键
        const val MANUAL_HIDE_NAVIGATION_BAR = "manual_hide_navigationbar"

        /**
         * Created lazily by getBitmapPlaceHolder and never reset in this class.
         */
        private var PLACE_HOLDER: Bitmap? = null

        fun isPortrait(): Boolean {
            val rotation = getRotation()
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
        }

        /**
         * Unfolded, portrait rotation or tablet count as portrait-like, but hover mode overrides
         * all three.
         */
        fun isCompatPortrait() = (isUnFoldScreen() || isPortrait() || isTablet())
                && !isHoverMode()

        fun isCompatLandScape() = isFoldScreen() && !isPortrait()
                && !isTablet()

        fun isTablet() = SurfaceConfigurationUtil.isTablet()

        fun isFoldScreen() = UIConfig.Status.FOLD == SurfaceConfigurationUtil.getFoldState()

        fun isUnFoldScreen() = UIConfig.Status.UNFOLD == SurfaceConfigurationUtil.getFoldState()

        fun getRotation(): Int {
            return SurfaceConfigurationUtil.getRotation()
        }

        /**
         * 根据折叠角度和屏幕方向判断当前是否是hover状态
         *
         * @return hover返回true
         */
        @SuppressLint("WrongConstant")
        fun isHoverMode(isNeedLog: Boolean = false): Boolean {
            //折叠状态不是hover
            if (isFoldScreen()) {
                if (isNeedLog){
                    DebugLog.d(TAG, "isHoverMode : is fold state,not the hover move")
                }
                return false
            }

            val rotation = getRotation()
            // A missing setting reads as 0, which lies outside 5..150, so it never counts as
            // hover.
            val foldingAngle =
                Settings.Global.getInt(App.sContext.contentResolver, "oplus_system_folding_angle", 0)


            /*
             * 角度在[5，150]之间且处于横屏时，认为是Hover模式
             */
            if (isNeedLog){
                DebugLog.d(TAG, "isHoverMode angle $foldingAngle rotation $rotation")
            }
            // The range is inclusive. Angle 90 at ROTATION_90 gives true, angle 90 at ROTATION_0
            // gives false, and angle 160 gives false at any rotation.
            return (foldingAngle in 5..150) && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        }

        fun getColor(id: Int) = App.sContext.resources.getColor(id, App.sContext.theme)

        fun getDimension(id: Int) = App.sContext.resources.getDimension(id).toInt()

        fun getBitmapPlaceHolder(): Bitmap {
            // Double-checked: the outer check skips locking once the bitmap exists, and the inner
            // one stops two threads from both drawing it.
            if (PLACE_HOLDER == null) {
                synchronized(this) {
                    if (PLACE_HOLDER == null) {
                        val drawable = getDrawable(getPlaceHolderId())
                        // Bounds must be set before draw, or the drawable paints into empty bounds
                        // and the bitmap stays blank.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        val bitmap = Bitmap.createBitmap(
                            drawable.intrinsicWidth, drawable.intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                        drawable.draw(Canvas(bitmap))
                        PLACE_HOLDER = bitmap
                    }
                }
            }
            return PLACE_HOLDER!!
        }

        fun getPlaceHolderId() = R.drawable.coloros_app_placeholder

        fun getScenePlaceHolderId() = R.drawable.ic_scene_placeholder

        fun getString(stringId: Int): String = App.sContext.resources.getString(stringId)

        fun getDrawable(id: Int): Drawable = App.sContext.resources.getDrawable(id, App.sContext.theme)

        fun performVibrate() {
            CalvoVoUtils.performVibrate(App.sContext)
        }

        fun isLeftSide(position: FloatBarMainView.FloatBarPosition): Boolean {
            return isLeftSide(position.isLeft())
        }

        fun isLeftSide(isLeftTopOrBottom: Boolean): Boolean {
            val rotation = getRotation()
            // In portrait-like or hover layouts the side simply follows the position's own left
            // flag.
            if (isCompatPortrait() || isHoverMode()) {
                return isLeftTopOrBottom;
            }
            if (rotation == Surface.ROTATION_90) {
                // At ROTATION_90 a visible navigation bar makes the result left whatever the
                // position.
                return isNavigationBarShow(App.sContext) || isLeftTopOrBottom;
            } else if (rotation == Surface.ROTATION_270) {
                // At ROTATION_270 the result is left only when the navigation bar is hidden and
                // the position is left.
                return !isNavigationBarShow(App.sContext) && isLeftTopOrBottom;
            }
            // Any other rotation that reaches here counts as the right side.
            return false
        }

        private fun isNavigationBarShow(context: Context): Boolean {
            val valueHideNav =
                Settings.Secure.getInt(context.contentResolver, HIDE_NAVIGATION_BAR, 0)
            val valueMHideNav =
                Settings.Secure.getInt(context.contentResolver, MANUAL_HIDE_NAVIGATION_BAR, 0)
            // && binds tighter than ||. Hide value 0 means shown; hide 1 with manual 0 means
            // shown; hide 1 with manual 1, or any other hide value, means hidden.
            return valueHideNav == 0 || valueHideNav == 1 && valueMHideNav == 0
        }
    }
}

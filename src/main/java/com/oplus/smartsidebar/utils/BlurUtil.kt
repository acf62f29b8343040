/*
 * Builds and animates a blurred window background for sidebar views through ViewRootManager, using
 * either a material blur path or an older fixed-radius path. Colors, radii and the material type
 * are read from resources when the object first loads, so App.sContext must be ready by then, and
 * resetBlurParams reloads them after a theme change. initBlurBackground creates the manager and
 * sets its starting state. applyBlurBackground and updateBlurProgress then take a progress value
 * and scale color, radius and material alpha from it. Whether blur is usable and which path
 * applies are each worked out once and cached in nullable flags.
 */
package com.oplus.smartsidebar.utils

import com.coloros.smartsidebar.R

import android.graphics.Color
import android.view.View
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.graphics.OplusBlurParam
import com.oplus.util.OplusPlatformLevelUtils
import com.oplus.view.ViewRootManager
import com.oplus.wrapper.os.SystemProperties
import compat.EdgeUiCompat
import com.oplus.smartsidebar.utils.AttrColorUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import com.oplus.smartsidebar.utils.ActivityHelper
import popup.PopupListWindow

object BlurUtil {
    private const val TAG = "BlurUtil"

    // 背景模糊相关常量
    val roundCornerXlRadius = ResourceUtil.getDimensionInt(R.dimen.coui_round_corner_xl_radius)
    /**
     * cornerRadius is used when the smooth corner type is 0, and roundCornerXlRadius for any other
     * type. getDimensionInt truncates both to whole pixels.
     */
    val cornerRadius = ResourceUtil.getDimensionInt(R.dimen.common_corner_radius)
    /**
     * Start color of every transition in applyBlurBackground. It is mutable so resetBlurParams can
     * reload it for the current theme.
     */
    private var surfaceColor = AttrColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard)
    /**
     * Color of the older blur path. initBlurBackground sets it directly, and applyBlurBackground
     * uses it as the end color of its transition.
     */
    private var fileBagBlurColor =
        ResourceUtil.getColorRes(app.res.ColorResources.file_bag_bg_blur_color)
    /**
     * Full blur radius of the material path, in pixels; the older path uses a fixed 180 instead.
     * resetBlurParams does not reload it.
     */
    private val blurRadius =
        App.sContext.resources.getDimensionPixelSize(R.dimen.common_blur_radius)
    /**
     * Night mode selects material type 2 and any other mode selects 3. The value is passed to
     * setMaterialParams in createBlurParam.
     */
    private var materialType =
        if (ActivityHelper.isNightMode(App.sContext)) 2 else 3
    /**
     * Base colors for the material parameters; createBlurParam splits them into channel fractions.
     */
    private var blendColor =
        AttrColorUtil.getAttrColor(App.sContext, app.res.ColorResources.sidebar_gaussian_blend_color)
    private var mixColor = AttrColorUtil.getAttrColor(App.sContext, app.res.ColorResources.sidebar_gaussian_mix_color)
    /**
     * This must stay after surfaceColor. Property initializers run in declaration order, so
     * placing this line earlier would read surfaceColor before it has been set.
     */
    private var transparentSurfaceColor = computeTransparentColor()
    /**
     * Null means not yet computed. isBlurEnabled fills it, and clearBlurCache sets it back to
     * null.
     */
    private var blurEnabled: Boolean? = null
    /**
     * Filled once by isMaterialBlurSupported; no method here resets it.
     */
    private var materialBlurSupported: Boolean? = null

    /**
     * 初始化视图背景模糊效果（不带渐变）
     *
     * @param view 目标视图
     * @param isBlurClose 是否关闭模糊效果
     * @return ViewRootManager 实例，失败返回 null
     */
    @JvmStatic
    fun initBlurBackground(
        view: View?,
        isBlurClose: Boolean = false,
        disableRoundCorner: Boolean = false,
    ): ViewRootManager? {
        // A blur background needs a view that is already attached to a window. A null or detached
        // view is logged and returns null with nothing changed.
        if (view == null || !view.isAttachedToWindow) {
            DebugLog.d(TAG, "initBlurBackGroundView  failed, case view not attached")
            return null
        }

        // Any Throwable from the constructor is caught and turned into null, so the caller gets
        // null instead of an exception.
        var viewRootManager: ViewRootManager? = try {
            ViewRootManager(view)
        } catch (e: Throwable) {
            DebugLog.d(TAG, "OS13 Maybe not support ViewRootManager")
            null
        }
        if (viewRootManager == null) {
            return null
        }
        // The material path uses createBlurParam at full ratio 1.0 and the configured radius. The
        // older path uses a fixed radius of 180 and the solid fileBagBlurColor. On both paths
        // isBlurClose sets the radius to 0 but still returns the manager, so later progress calls
        // can raise the radius.
        if (isMaterialBlurSupported()) {  // 新高斯能力，新材质动画
            viewRootManager.setBlurParams(createBlurParam())
            if (isBlurClose) {
                viewRootManager.setBlurRadius(0)
            } else {
                viewRootManager.setBlurRadius(blurRadius)
            }
        } else {    //使用老高斯能力，老材质动画
            if (isBlurClose) {
                viewRootManager.setBlurRadius(0)
            } else {
                viewRootManager.setBlurRadius(180)
            }
            viewRootManager.setColor(fileBagBlurColor)
        }
        // Corners are left untouched when disableRoundCorner is true. Otherwise the smooth type
        // selects the extra-large radius for any nonzero value and cornerRadius for 0.
        if (!disableRoundCorner) {
            if (CommonFeatureOption.getSmoothType() != 0) {
                viewRootManager.setCornerRadius(roundCornerXlRadius.toFloat())
            } else {
                viewRootManager.setCornerRadius(cornerRadius.toFloat())
            }
        }
        // The manager's drawable becomes the view's background. The manager is returned so callers
        // can pass it to applyBlurBackground or updateBlurProgress.
        view.background = viewRootManager.backgroundBlurDrawable
        return viewRootManager
    }

    /**
     * 应用背景模糊效果（带过渡动画）
     *
     * @param view 目标视图
     * @param viewRootManager ViewRootManager 实例
     * @param transitionProgress 过渡进度（0.0-1.0）
     * @param isBlurClose 是否关闭模糊效果
     */
    @JvmStatic
    fun applyBlurBackground(
        view: View?,
        viewRootManager: ViewRootManager?,
        transitionProgress: Float,
        isBlurClose: Boolean,
    ) {
        // If either argument is null, the call does nothing.
        if (view == null || viewRootManager == null) return

        // Through blendColors, the color moves from surfaceColor at progress 0 toward its fully
        // transparent copy at 1 on the material path, or toward fileBagBlurColor on the older
        // path.
        if (isMaterialBlurSupported()) {
            // 应用颜色渐变
            val color = blendColors(surfaceColor, transparentSurfaceColor, transitionProgress)
            viewRootManager.setColor(color)
            // With isBlurClose the radius is left as it was, so only the color changes. Otherwise
            // the radius is the full radius times progress, truncated: progress 0.5 gives half the
            // full radius.
            if (!isBlurClose) {
                val radius = (blurRadius * transitionProgress).toInt()
                viewRootManager.setBlurRadius(radius)
            }
        } else {
            val newColor = blendColors(surfaceColor, fileBagBlurColor, transitionProgress)
            viewRootManager.setColor(newColor)
            // The older path uses the same radius rule with a fixed 180: progress 0.5 gives 90 and
            // 0.25 gives 45.
            if (!isBlurClose) {
                val radius = (180 * transitionProgress).toInt()
                viewRootManager.setBlurRadius(radius)
            }
        }
        // The background is reassigned after each update so the view holds the manager's current
        // drawable.
        view.background = viewRootManager.backgroundBlurDrawable
    }

    /**
     * 更新动画过程中的模糊效果
     * 适用于动画中需要实时更新模糊半径和参数的场景
     *
     * @param view 目标视图
     * @param viewRootManager ViewRootManager 实例
     * @param animateProgress 动画进度（0.0-1.0）
     */
    @JvmStatic
    fun updateBlurProgress(view: View, viewRootManager: ViewRootManager?, animateProgress: Float) {
        // Unlike applyBlurBackground, this never sets the color and has no closed state, so the
        // radius always follows progress.
        if (viewRootManager == null) return

        // In its own initializer, the local blurRadius below reads the object field, because a
        // local is not in scope there: progress 0.4 with a field of 100 gives 40. The material
        // parameters are rebuilt with the same progress, which scales their alpha.
        if (isMaterialBlurSupported()) {
            // 更新模糊半径
            val blurRadius = (blurRadius * animateProgress).toInt()
            viewRootManager.setBlurRadius(blurRadius)
            // 更新模糊参数
            viewRootManager.setBlurParams(createBlurParam(animateProgress))
        } else {
            // 旧材质动画：只更新模糊半径
            val blurRadius = (180 * animateProgress).toInt()
            // The older path sets a radius of 180 × progress, truncated, so 0.75 gives 135. No
            // parameters are set on this path.
            viewRootManager.setBlurRadius(blurRadius)
        }
        view.background = viewRootManager.backgroundBlurDrawable
    }

    @JvmStatic
    fun applyDialogBlur(dialogBuilder: AlertDialogBuilder) {
        // 暂不实现具体逻辑
    }

    @JvmStatic
    fun applyPopWindowBlur(popWindow: PopupListWindow) {
        // 暂不实现具体逻辑
    }

    /**
     * 创建模糊参数（统一管理 materialType 和 blurParam）
     *
     * @param materialRatio 材质动画进度（0.0-1.0），默认为 1.0（完整动画）
     * @return OplusBlurParam 实例
     */
    private fun createBlurParam(materialRatio: Float = 1.0f): OplusBlurParam {
        // A new parameter object is built on each call, and callers pass it straight to
        // setBlurParams.
        val blurParam = OplusBlurParam()
        // Blur type 2 is fixed for every call.
        blurParam.setBlurType(2)
        // 动画中：alpha * animateValue
        val colorHSVValue = floatArrayOf(
            ((blendColor shr 16) and 0xff) / 255f,
            ((blendColor shr 8) and 0xff) / 255f,
            (blendColor and 0xff) / 255f,
            ((blendColor shr 24) and 0xff) / 255f * materialRatio
        )
        // Each packed ARGB int is split into red, green, blue and alpha fractions in 0..1, and
        // only alpha is multiplied by materialRatio. Masking with 0xff keeps sign bits from the
        // shift out of each channel. For 0x80FFFFFF at ratio 0.5, red, green and blue are 1.0 and
        // alpha is 128 / 255 × 0.5 ≈ 0.25.
        val mixColorApply = floatArrayOf(
            ((mixColor shr 16) and 0xff) / 255f,
            ((mixColor shr 8) and 0xff) / 255f,
            (mixColor and 0xff) / 255f,
            ((mixColor shr 24) and 0xff) / 255f * materialRatio
        )
        // materialType is read as it stands, so it reflects the most recent resetBlurParams call.
        blurParam.setMaterialParams(materialType, colorHSVValue, mixColorApply)
        // The smooth corner weight is set only for a nonzero smooth type, which matches the radius
        // choice in initBlurBackground.
        if (CommonFeatureOption.getSmoothType() != 0) {
            blurParam.setSmoothCornerWeight(
                App.sContext.resources.getFloat(R.dimen.coui_round_corner_xl_weight)
            )
        }
        return blurParam
    }

    /**
     * 计算透明表面色
     */
    private fun computeTransparentColor(): Int {
        // The result keeps surfaceColor's red, green and blue with alpha 0, so blending toward it
        // changes only opacity, not hue.
        return Color.argb(
            0,
            Color.red(surfaceColor),
            Color.green(surfaceColor),
            Color.blue(surfaceColor)
        )
    }

    /**
     * 颜色过渡
     */
    private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        // Each channel is interpolated linearly as c1 + (c2 − c1) × ratio, truncated toward zero.
        // Alpha going from 255 to 0 at ratio 0.5 gives 127.5, which is stored as 127.
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        val a1 = Color.alpha(color1)
        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)
        val a2 = Color.alpha(color2)
        val r = (r1 + (r2 - r1) * ratio).toInt()
        val g = (g1 + (g2 - g1) * ratio).toInt()
        val b = (b1 + (b2 - b1) * ratio).toInt()
        val a = (a1 + (a2 - a1) * ratio).toInt()
        // Clamping keeps any ratio outside 0..1 from producing channel values outside 0..255.
        return Color.argb(
            a.coerceIn(0, 255),
            r.coerceIn(0, 255),
            g.coerceIn(0, 255),
            b.coerceIn(0, 255)
        )
    }

    /**
     * 设备是否支持背景模糊 - 高斯支持、高斯等级支持、开关状态支持
     */
    @JvmStatic
    fun isBlurEnabled(): Boolean {
        // The result is computed on the first call and cached until clearBlurCache, so later calls
        // do not reread the toggle.
        if (blurEnabled == null) {
            // && short-circuits from left to right: when the system property check fails, the
            // level and the toggle are never queried. The toggle counts as on only for status 1.
            blurEnabled = isGaussianSupported() && isGaussianLevelSupported() && getBlurToggle()
        }
        return blurEnabled ?: false
    }

    /**
     * 新高斯能力，支持新材质动画
     */
    @JvmStatic
    fun isMaterialBlurSupported(): Boolean {
        // The answer is asked once of EdgeUiCompat and logged. clearBlurCache leaves this value
        // alone, so it stays fixed for the object's lifetime.
        if (materialBlurSupported == null) {
            materialBlurSupported = EdgeUiCompat.isSupportMaterialBlur()
            DebugLog.d(TAG, "isSupportMaterialBlur: $materialBlurSupported")
        }
        return materialBlurSupported ?: false
    }

    /**
     * 重置模糊效果参数
     * 在模式变化时使用，不清除整个缓存
     */
    @JvmStatic
    fun resetBlurParams() {
        // Reloads the theme-dependent colors and the material type. The transparent color is
        // recomputed last because it depends on the new surfaceColor. blurRadius and both cached
        // flags are left as they are.
        DebugLog.d(TAG, "resetBlurParamsForModeChange")
        // 更新颜色参数
        surfaceColor = AttrColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard)
        fileBagBlurColor =
            ResourceUtil.getColorRes(app.res.ColorResources.file_bag_bg_blur_color)
        // 更新材质类型
        materialType = if (ActivityHelper.isNightMode(App.sContext)) 2 else 3
        // 更新材质/mix颜色
        blendColor = AttrColorUtil.getAttrColor(App.sContext, app.res.ColorResources.sidebar_gaussian_blend_color)
        mixColor = AttrColorUtil.getAttrColor(App.sContext, app.res.ColorResources.sidebar_gaussian_mix_color)
        // 重新计算透明表面色
        transparentSurfaceColor = computeTransparentColor()
    }

    /**
     * 通知背景模糊 - 开关状态支持
     */
    private fun getBlurToggle(): Boolean {
        // Only status 1 returns true; any other stored value returns false.
        val status = CalvoVoSettingsValueProxy.getBlurStatus(App.sContext)
        val isBlurClose = status == 1
        DebugLog.d(TAG, "getBlurToggle: $isBlurClose")
        return isBlurClose
    }

    private fun isGaussianLevelSupported(): Boolean {
        // The flag starts true, so a throw from the platform level query leaves blur counted as
        // supported. Only a level of exactly 1 turns it off.
        var isGaussianLevelSupported = true
        try {
            val gaussianLevel =
                OplusPlatformLevelUtils.getInstance(App.sContext.applicationContext)
                    .platformGaussianLevel
            DebugLog.d(TAG, "getGaussianLevel: $gaussianLevel")
            isGaussianLevelSupported =
                gaussianLevel != 1
        } catch (e: Throwable) {
            DebugLog.d(TAG, "Fail to getGaussianLevel, $e")
        }
        return isGaussianLevelSupported
    }

    private fun isGaussianSupported(): Boolean {
        // The flag starts false, so a throw here turns blur off. A device without the property
        // gets the default true that is passed to getBoolean.
        var isSystemSupport = false
        try {
            isSystemSupport =
                SystemProperties.getBoolean("ro.surface_flinger.supports_background_blur", true)
            DebugLog.d(TAG, "getGaussianSupport: $isSystemSupport")
        } catch (e: Throwable) {
            DebugLog.d(TAG, "Fail to getGaussianSupport, $e")
        }
        return isSystemSupport
    }

    /**
     * 清除背景模糊支持状态的缓存
     */
    @JvmStatic
    fun clearBlurCache() {
        // Only blurEnabled is cleared, so the next isBlurEnabled call rereads the property, level
        // and toggle. materialBlurSupported stays cached.
        blurEnabled = null
    }
}

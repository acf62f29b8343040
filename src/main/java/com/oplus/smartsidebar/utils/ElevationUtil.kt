/*
 * Applies shadows to views. Two calls set shadow style 1 through EdgeUiCompat, and
 * setScaledElevation sets the view's elevation to the default shadow elevation times a ratio. Null
 * views are ignored throughout.
 */
package com.oplus.smartsidebar.utils

import com.coloros.smartsidebar.R

import android.view.View
import compat.EdgeUiCompat

/**
 * 阴影效果工具类
 */
object ElevationUtil {
    // 阴影效果相关常量
    val panelZoomElevation = ResourceUtil.getDimensionInt(R.dimen.panel_zoom_shader_elevation)
    private val defaultElevation = ResourceUtil.getDimensionInt(R.dimen.coui_shadow_elevation_default)

    @JvmStatic
    fun setDefaultShadow(view: View?) {
        view?.let {
            EdgeUiCompat.setShadowStyle(view, 1)
        }
    }

    @JvmStatic
    fun setZoomShadow(view: View?) {
        view?.let {
            EdgeUiCompat.setShadowStyle(view, 1)
        }
    }
    /**
     * 设置缩放状态的Elevation
     * @param view 目标视图
     * @param scaleRatio 缩放比例
     */
    @JvmStatic
    fun setScaledElevation(view: View?,scaleRatio: Float) {
        view?.let {
            // The default elevation is in whole pixels from getDimensionInt, so a default of 12
            // with ratio 0.5 gives 6f.
            var scaledElevation = defaultElevation * scaleRatio
            it.elevation = scaledElevation
        }
    }
}

/*
 * Lays out the title row above the scene items in a grid. Its height comes from the measured title
 * text, or from a fixed dimension when no title is available. Three pixel sizes are read once in
 * init. bindSceneTitle first resets the animated properties, then branches on whether a title is
 * available and on orientation. The item view is expected to be a TextView whose layout params are
 * GridLayoutManager.LayoutParams. If it is not a TextView, the title steps are skipped. If it has
 * other params, the cast throws.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.oplus.smartsidebar.panelview.data.ViewType
import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.DisplayUtil

/**
 * ViewHolder for show scene tip/title
 */
@SuppressLint("StaticFieldLeak")
class SceneTitleViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
        BaseUserViewHolder(itemView, viewType, setting) {
    /**
     * The row height used when no title is shown, taken from the no-title margin dimension.
     */
    private val noTitlePanelHeight: Int
    private val titleMarginTop: Int
    private val titlePaddingTop: Int

    /**
     * These values are resolved once at construction, and later binds reuse the same pixel values.
     */
    init {
        with(DisplayUtil.holder){
            noTitlePanelHeight = getDimensionPixelSize(R.dimen.user_panel_scene_no_title_margin_top)
            titleMarginTop = getDimensionPixelSize(R.dimen.user_panel_scene_title_margin_top)
            titlePaddingTop = getDimensionPixelSize(R.dimen.user_panel_scene_title_padding_top)
        }
    }


    /**
     * show scene title
     */
    fun bindSceneTitle() {
        DebugLog.d(TAG, "bindSceneTitle ${SceneCommonUtil.getSceneTitle()}")
        // This runs before anything else so that a SCENE_TITLE holder always starts a bind at full
        // alpha and unit scale.
        resetSceneTitleState()
        val titleView: TextView? = itemView as? TextView
        // With no title, the row keeps noTitlePanelHeight but is INVISIBLE rather than GONE, so it
        // still takes up that height as spacing.
        if (!SceneCommonUtil.sceneTitleAvailable()) {
            titleView?.let {
                val lp = it.layoutParams as GridLayoutManager.LayoutParams
                lp.height = noTitlePanelHeight
                it.layoutParams = lp
            }
            titleView?.text = ""
            titleView?.visibility = View.INVISIBLE
        } else {
            if (titleView?.visibility != View.VISIBLE) {
                titleView?.visibility = View.VISIBLE
            }
            titleView?.text = SceneCommonUtil.getSceneTitle()
            // In landscape, padding and height both include the margin. For example, with a
            // measured height of 40, a margin of 8 and a padding of 4, the top padding is 12 and
            // the row height is 48.
            if (DisplayUtil.holder.isLandscape()) {
                titleView?.gravity = Gravity.CENTER_HORIZONTAL
                val paddingTop = titlePaddingTop + titleMarginTop
                titleView?.setPadding(0, paddingTop, 0, 0)
                val height = MainPanelSizeHelper.measureSceneTitleHeight(SceneCommonUtil.getSceneTitle()) +
                    titleMarginTop
                titleView?.let {
                    val lp = it.layoutParams as GridLayoutManager.LayoutParams
                    lp.height = height
                    it.layoutParams = lp
                }
            } else {
                // In portrait, the text is centered both ways with no padding, and the row is
                // exactly the measured title height.
                titleView?.gravity = Gravity.CENTER
                titleView?.setPadding(0, 0, 0, 0)
                val height = MainPanelSizeHelper.measureSceneTitleHeight(SceneCommonUtil.getSceneTitle())
                titleView?.let {
                    val lp = it.layoutParams  as GridLayoutManager.LayoutParams
                    lp.height = height
                    it.layoutParams = lp
                }
            }
        }
    }

    /**
     * Only SCENE_TITLE holders are reset. Holders of any other view type keep their current alpha
     * and scale.
     */
    fun resetSceneTitleState() {
        if (viewType == ViewType.SCENE_TITLE) {
            itemView.alpha = 1f
            itemView.scaleX = 1f
            itemView.scaleY = 1f
        }
    }

    companion object {
        private const val TAG = "SceneTitleViewHolder"
    }
}

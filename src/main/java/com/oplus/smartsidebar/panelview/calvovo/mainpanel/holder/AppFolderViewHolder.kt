/*
 * Binds the all-apps folder tile of the panel. At construction it sizes the label once; on each
 * bind it shows or hides the label per the panel setting and loads the folder bitmap into the
 * image. Taps go to the base class's debounced click handler, which calls onSingleClick and so the
 * onAllAppClick callback that the owner assigns. Touches also run the base press animation.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.coloros.smartsidebar.R

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ColorResources
import app.res.DrawableIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.ResourceUtil

class AppFolderViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting) {

    /**
     * Defaults to a no-op, so a holder whose owner never assigns it ignores taps.
     */
    var onAllAppClick: () -> Unit = {}
    private val appFolderImage: ImageView? by lazy { itemView.findViewById(ViewIds.image_app) }
    val appFolderLabel: TextView? by lazy { itemView.findViewById(ViewIds.text_label) }
    private val margin6 by lazy {
        App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_item_image_label_margin)
    }
    private val margin16 by lazy {
        App.sContext.resources.getDimensionPixelSize(R.dimen.recycler_parent_padding_vertical)
    }

    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
        // Uses the cached label height when one exists and otherwise keeps the height from the
        // layout; writing layoutParams back makes the view apply the change.
        appFolderLabel?.let {
            val config = it.layoutParams
            config.height = DataCache.getAppLabelHeight() ?: config.height
            it.layoutParams = config
        }
    }

    companion object {
        private const val TAG = "AppFolderViewHolder"
    }

    fun bindAppFolderData(userList: List<AppLabelData>, isToDesktop: Boolean) {
        DebugLog.d(TAG, "bindAppFolderData... $isToDesktop")
        // Only ALL_ICON holders are bound; any other view type leaves the item untouched.
        if (viewType == ViewType.ALL_ICON) {
            itemView.setEnabled(true)
            appFolderLabel?.setTextColor(ResourceUtil.getColorRes(ColorResources.label_text_color))

            if (setting.isShowAppLabel()) {
                appFolderLabel?.visibility = View.VISIBLE
            } else {
                appFolderLabel?.visibility = View.GONE
            }
            // When isToDesktop is true the label is still refreshed, but the background and bitmap
            // stay as they were.
            if (isToDesktop) {
                return;
            }
            appFolderImage?.setBackground(ResourceUtil.getDrawableRes(DrawableIds.ic_ep_all_bg))
            // A null bitmap passed to the callback clears the image.
            ImageDataHandleImpl.quickBackAppFolderBitmap({ bitmap: Bitmap? ->
                DebugLog.d(TAG, "quickBackAppFolderBitmap ... $bitmap")
                appFolderImage?.setImageBitmap(bitmap)
            })
        }
    }

    override fun onSingleClick(v: View) {
        onAllAppClick()
    }
}

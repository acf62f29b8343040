/*
 * Binds a SceneLabelData to a grid cell that shows a label and an icon, and reports clicks through
 * a replaceable callback. For VIDEO_ASSISTANT the icon comes from a local resource. Any other type
 * loads the icon asynchronously from the network, and the result is applied on the main thread
 * only if this holder still holds the same data. A click runs the base class handler first and
 * then onSceneItemClick with the view type and adapter position.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.oplus.smartsidebar.panelview.data.ViewType
import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneIconResource

/**
 * ViewHolder for show scene item
 */
@SuppressLint("StaticFieldLeak")
class SceneItemViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
        BaseUserViewHolder(itemView, viewType, setting) {

    private val sceneTxt: TextView by lazy{
        itemView.findViewById(R.id.txt)}
    private val sceneImg: ImageView by lazy{
        itemView.findViewById(R.id.img)}

    /**
     * The default does nothing, so a click before the owner assigns a handler only runs the base
     * class handling.
     */
    var onSceneItemClick: (ViewType, Int) -> Unit = {_, _ -> }

    /**
     * The most recently bound data. The icon callback compares against it so that a reused holder
     * never shows an image requested for earlier data.
     */
    private var boundData: SceneLabelData? = null

    /**
     * update scene item data
     * @param data SceneLabelData
     */
    fun bindSceneData(data: SceneLabelData?) {
        DebugLog.d(TAG, "bindSceneData... sceneData ${data?.text}")
        // Null data leaves visibility, listener, text and icon exactly as the previous bind set
        // them.
        if (data != null) {
            // Visibility and alpha are reset on every bind because the holder may be reused with
            // different state.
            itemView.visibility = View.VISIBLE
            itemView.alpha = 1.0f
            val iconSize = DisplayUtil.holder.getDimensionPixelSize(R.dimen.scene_item_icon_size)
            itemView.setOnClickListener(this)
            sceneTxt.text = data.text
            val img: ImageView = sceneImg
            boundData = data
            if (data.viewType == ViewType.VIDEO_ASSISTANT) {
                img.setImageResource(SceneIconResource.holder.getIconResId())
            } else {
                // The callback is posted to the main thread before touching the view. On failure
                // the image stays empty.
                img.setImageDrawable(null)
                ImageDataHandleImpl.getImageFromNetForScene(data, iconSize, iconSize) { drawable, isSuccess ->
                    if (isSuccess && drawable != null) {
                        postToMainHandler {
                            // This is an identity check. If the holder is rebound from scene A to
                            // scene B before A's image arrives, boundData is B, so A's drawable is
                            // dropped.
                            if (boundData === data) {
                                img.setImageDrawable(drawable)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // adapterPosition is -1 when the holder is not attached to an adapter position.
        onSceneItemClick(viewType, adapterPosition)
    }

    companion object {
        private const val TAG = "SceneItemViewHolder"
    }
}

/*
 * Binds one scene entry, a label and a network-loaded icon, into a recycled list cell and reports
 * clicks with the holder's view type and adapter position. bindSceneData records the bound
 * SceneLabelData in boundData, clears the icon and starts an asynchronous load. When the load
 * returns, the result is applied only if the holder still shows the same data object. This
 * prevents an icon from arriving late after the holder is reused for another scene.
 */
package com.oplus.holder

import android.view.View
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runDelayed
import res.R

class SceneItemViewRealmeHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting) {
    val sceneTxt: TextView by lazy {
        itemView.findViewById(R.id.text_label)
    }
    val sceneImg: CombinedImageView by lazy {
        itemView.findViewById(R.id.img_icon)
    }

    var onSceneItemClick: (ViewType, Int) -> Unit = { _, _ -> }

    /**
     * Object identity, not equality, is what the load callback compares against, so rebinding with
     * an equal but new object still discards the older result.
     */
    private var boundData: SceneLabelData? = null

    /**
     * A null sceneData changes nothing, so the view keeps its previous text, icon, visibility and
     * click listener.
     */
    fun bindSceneData(sceneData: SceneLabelData?) {
        DebugLog.d("SceneItemViewHolder", "bindSceneData... sceneData ${sceneData?.text}")
        sceneData?.run {
            // Visibility and alpha are reset because a recycled view may have been hidden or faded
            // elsewhere.
            itemView.visibility = View.VISIBLE
            itemView.alpha = 1f
            val size = ResourceUtil.helper.dimenPx(R.dimen.scene_item_icon_size)
            itemView.setOnClickListener(this@SceneItemViewRealmeHolder)
            sceneTxt.text = text
            val combinedImageView = sceneImg
            boundData = sceneData
            // The icon is cleared first so a reused holder does not show the previous scene's icon
            // while the new one loads.
            combinedImageView.setImageDrawableAlias(null)
            ImageDataHandleImpl.getImageFromNetForScene(
                sceneData,
                size,
                size
            ) { rawDrawable, success ->
                if (success) {
                    // The icon is only replaced after a successful load that yields a drawable;
                    // otherwise the icon stays empty.
                    rawDrawable ?: return@getImageFromNetForScene
                    runDelayed {
                        // If the holder was rebound before this block runs, boundData now points
                        // to another scene and this icon is dropped.
                        if (boundData !== sceneData) return@runDelayed
                        combinedImageView.setImageDrawableAlias(
                            ImageDataHandleImpl.getRecommendIcon(
                                rawDrawable,
                                combinedImageView.mImageWidth,
                                combinedImageView.mImageHeight,
                                ""
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // absoluteAdapterPosition is read at click time, so it reflects the holder's current place
        // in the adapter.
        onSceneItemClick(viewType, absoluteAdapterPosition)
    }
}

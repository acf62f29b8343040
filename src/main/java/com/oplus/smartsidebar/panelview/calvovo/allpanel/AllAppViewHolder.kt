/*
 * Binds one app entry of the all-apps list. bind shows a placeholder icon and asks
 * ImageDataHandleImpl for the real image, applying it only if the holder has not been rebound
 * meanwhile. It then sets the label text and height. Clicks and long clicks on the row go to the
 * onItemClick and onItemLongClick callbacks, which the owner assigns.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res.ViewIds

import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runDelayed

class AllAppViewHolder(itemView: View, viewType: ViewType) : BaseAllAppViewHolder(itemView, viewType), View.OnLongClickListener {
    companion object {
        const val TAG = "AllAppViewHolder"
    }

    private var mLabel: TextView? = null
    private var mTitle: TextView? = null
    private var mImg: CombinedImageView? = null
    /**
     * Counts bind calls, so each async image result can tell whether it still belongs to the
     * current item.
     */
    private var mBindToken = 0
    var onItemClick: (Int) -> Unit = {}
    /**
     * The default returns true, so a long click counts as consumed even when no handler is set.
     */
    var onItemLongClick: (RecyclerView.ViewHolder) -> Boolean = {true}


    init {
        mLabel = itemView.findViewById(ViewIds.text_label)
        mTitle = itemView.findViewById(ViewIds.tvTitle)
        mImg = itemView.findViewById(ViewIds.img_icon)
        mLabel = itemView.findViewById(ViewIds.text_label)
        mTitle = itemView.findViewById(ViewIds.tvTitle)
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        itemView.setOnTouchListener(this)
    }


    fun bind(titleLabelData: AppLabelData) {
        // For example, the holder is bound to item A (token 1) and recycled for item B (token 2)
        // before A's image arrives. A's callback then sees 1 != 2 and does nothing.
        val token = ++mBindToken
        mImg?.let {
            // Resets the recycled view's icon and edit state so the previous item's image does not
            // show while loading.
            it.setImageDrawableAlias(ResourceUtil.loadPlaceholderBitmap())
            it.mDrawEditType = 0
            it.mEditDrawableAlpha = 1f

            ImageDataHandleImpl.getImageBitmap(
                titleLabelData,
                it.mImageWidth,
                it.mImageHeight
            ) { assetName, scale, bitmap ->
                runDelayed {
                    if (token != mBindToken) return@runDelayed
                    when {
                        assetName != null -> {
                            it.setImageAnimation(
                                assetName,
                                scale!!
                            )

                        }
                        else -> {
                            it.setImageDrawableAlias(bitmap)
                        }
                    }
                    // The clone marker is set for both animated and static results.
                    it.isDrawClone = titleLabelData.isCloned()
                }
            }
        }
        mLabel?.let {
            it.text = titleLabelData.text
             //获取旧的布局参数:
            val params = it.layoutParams as ViewGroup.LayoutParams
            // Keeps the view's existing height when the cache has no value.
            params.height = DataCache.getAppLabelHeight() ?: params.height
            //重新为控件设置新的布局参数:
            it.layoutParams = params
        }
    }

    override fun onLongClick(v: View): Boolean {
        return onItemLongClick.invoke(this)
    }

    /**
     * 单击点击事件
     */
    override fun onSingleClick(v: View) {
        // Reports the current adapter position, which is RecyclerView.NO_POSITION if the item is
        // no longer bound.
        onItemClick.invoke(adapterPosition)
    }
}

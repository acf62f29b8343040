/*
 * Feeds a RecyclerView a list of scene labels, optionally preceded by GT switch rows. When
 * GtUtil.showGtView() is true, the first getGtViewSize() positions use the GT layout and GtHolder,
 * and each later position is shifted back by that count to index mData; otherwise positions map
 * straight to mData. getItemTotalHeight lets callers size the list without measuring it.
 */
package com.oplus.view.calvovo.scene

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.GtUtil

class SceneAdapter(
    private val mData: List<SceneLabelData>,
    private val mIImageDataHandler: IImageDataHandler?,
    private val onItemClick: (Int) -> Unit = {}
) : RecyclerView.Adapter<SceneHolder>() {

    private var VIEW_TYPE_SCENE = 0
    private val VIEW_TYPE_GT = 1

    // Indexed by view type, so VIEW_TYPE_SCENE (0) and VIEW_TYPE_GT (1) must keep matching their
    // slots in this array.
    private var mViewLayoutId = arrayOf(R.layout.layout_scene_item, R.layout.layout_gt_item)

    override fun getItemCount(): Int = if (GtUtil.showGtView()) {
        mData.size + GtUtil.getGtViewSize()
    } else {
        mData.size
    }

    // Read from resources on each access, as pixel values from getDimension.
    private val itemHeight
        get() = App.sContext.resources.getDimension(R.dimen.scene_item_height) +
                App.sContext.resources.getDimension(R.dimen.scene_item_margin_bottom)

    // Assumes every row, GT or scene, has the same height; for example 5 items with a 48 height
    // and 8 margin give 5 × 56 = 280.
    fun getItemTotalHeight() = itemCount * itemHeight

    override fun getItemViewType(position: Int): Int {
        return if (GtUtil.showGtView() && position < GtUtil.getGtViewSize()) {
            VIEW_TYPE_GT
        } else {
            VIEW_TYPE_SCENE
        }
    }

    override fun onBindViewHolder(holder: SceneHolder, position: Int) {
        val type = getItemViewType(position)
        // The type check guards the smart cast, since onCreateViewHolder builds a GtHolder only
        // for VIEW_TYPE_GT.
        if (type == VIEW_TYPE_GT && holder is GtHolder) {
            holder.bindData()
        } else {
            // Example: with one GT row, position 3 binds mData[2].
            val newPosition = if (GtUtil.showGtView()) {
                position - GtUtil.getGtViewSize()
            } else {
                position
            }
            // A position outside mData leaves the holder showing what it last held instead of
            // throwing.
            if (newPosition < mData.size && newPosition >= 0) {
                holder.bindData(mData[newPosition], mIImageDataHandler)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneHolder {
        return when (viewType) {
            VIEW_TYPE_GT -> GtHolder(
                LayoutInflater.from(parent.context).inflate(
                    mViewLayoutId[viewType],
                    parent, false
                ),
                onItemClick
            )
            else -> SceneHolder(
                LayoutInflater.from(parent.context).inflate(
                    mViewLayoutId[viewType],
                    parent, false
                ),
                onItemClick
            )
        }
    }
}

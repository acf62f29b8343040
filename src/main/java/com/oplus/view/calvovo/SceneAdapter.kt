/*
 * Feeds a RecyclerView with scene labels, optionally preceded by a block of GT rows whose
 * visibility and count come from GtUtil. Adapter positions below GtUtil.getGtViewSize() become GT
 * rows bound by GtHolder, and later positions are shifted back by that size to index mData. A
 * sample scene item is inflated and measured once at construction, so callers can size the list
 * (item height, total height, collapsed width) before any holder is bound. Clicks from either
 * holder type are forwarded to onItemClick.
 */
package com.oplus.view.calvovo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.GtUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil

class SceneAdapter(
    private val mData: List<SceneLabelData>,
    private val mImageDataHandlerGetter: ImageDataHandlerGetter,
    private val onItemClick: (position: Int) -> Unit = {}
) : RecyclerView.Adapter<SceneHolder>() {

    // Vertical spacing that getItemHeight adds once above and once below each item.
    private val mSceneItemPadding =
        ResourceUtil.getDimension(R.dimen.coloros_ep_scene_item_vertical_outside_padding)
    // Indexed by view type (0 for the scene layout, 1 for the GT layout), so onCreateViewHolder
    // can pick the layout straight from viewType.
    private val mViewLayoutId: Array<Int>
    private val mItemPatternView: View

    private var VIEW_TYPE_SCENE = 0
    private val VIEW_TYPE_GT = 1

    init {
        mViewLayoutId = arrayOf(R.layout.layout_scene_item, R.layout.layout_gt_item)
        mItemPatternView =
            LayoutInflater.from(App.sContext).inflate(mViewLayoutId[VIEW_TYPE_SCENE], null, false)
        // Measure a sample item so that item sizes are known before any binding
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()
        // AT_MOST with the screen size lets the sample take its natural size, capped by the
        // screen, so its measured width and height are set for the sizing methods below.
        mItemPatternView.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneHolder {
        return if (viewType == VIEW_TYPE_GT) {
            GtHolder(
                LayoutInflater.from(parent.context).inflate(mViewLayoutId[viewType], parent, false)
            ) { onItemClick(it) }
        } else {
            SceneHolder(
                LayoutInflater.from(parent.context).inflate(mViewLayoutId[viewType], parent, false)
            ) { onItemClick(it) }
        }
    }

    override fun onBindViewHolder(holder: SceneHolder, position: Int) {
        /* When add GT View to RecyclerView, indices of items will change */
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_GT && holder is GtHolder) {
            (holder as GtHolder).bindData()
            return
        }

        // Example: with GT shown and a GT size of 2, position 5 binds mData[3]; positions that
        // fall outside mData are skipped below instead of throwing.
        val pos = if (GtUtil.showGtView()) position - GtUtil.getGtViewSize() else position
        if (pos >= mData.size || pos < 0) {
            return
        }

        holder.bindData(mData[pos], mImageDataHandlerGetter.getImageDataHandler())
    }

    override fun getItemCount(): Int {
        return if (GtUtil.showGtView()) mData.size + GtUtil.getGtViewSize() else mData.size
    }

    override fun getItemViewType(position: Int): Int {
        if (GtUtil.showGtView() && position < GtUtil.getGtViewSize()) {
            return VIEW_TYPE_GT
        }
        return VIEW_TYPE_SCENE
    }

    /* UI measure */
    fun getItemTotalHeight(): Int {
        val itemHeight = getItemHeight()
        // Uses itemCount, so GT rows are counted at the scene item height; for example, 4 scenes
        // plus 1 GT row at height 100 gives 500.
        return itemCount * itemHeight
    }

    fun getItemHeight(): Int {
        val itemView = mItemPatternView
        return itemView.measuredHeight + mSceneItemPadding * 2
    }

    fun getItemCollapseWidth(): Int {
        val itemView = mItemPatternView
        val imageView: View = itemView.findViewById(R.id.img)
        val parent = imageView.parent as View
        // The collapsed width is the item with only its image showing: the image's measured width
        // plus its container's left and right padding.
        return imageView.measuredWidth + parent.paddingLeft + parent.paddingRight
    }
}

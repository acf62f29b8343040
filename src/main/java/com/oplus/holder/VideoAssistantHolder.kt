/*
 * Hosts a nested grid of video-assistant options inside one panel cell and rebuilds its column
 * count, width and padding from SceneThumbConfig on each bind. The first bind creates the layout
 * manager, adapter and item list. Later binds only refresh the list, notify the color-correction
 * row and relayout. Clicks from nested items come back through VideoAssistantItemListener: item
 * clicks are forwarded to onSceneItemClick, and onItemChanged passes the position to the adapter.
 * updateLayoutManager must run before updatePadding, which casts the layout manager to
 * GridLayoutManager.
 */
package com.oplus.holder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.coloros.common.App
import com.coloros.calvovo.utils.RealmeUtils
import com.oplus.adapter.VideoAssistantAdapter
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.util.SceneThumbConfig
import com.oplus.view.VideoDetailViewRealme
import listener.VideoAssistantItemListener
import model.VideoAssistantInfo
import res.R

class VideoAssistantHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting), View.OnClickListener, VideoAssistantItemListener {
    val recyclerView: COUIRecyclerView by lazy {
        itemView.findViewById<COUIRecyclerView>(R.id.va_gv)
    }

    /**
     * Stays null until the first bind, and together with adapter it selects the first-bind branch.
     */
    private var items: ArrayList<VideoAssistantInfo>? = null
    private val entryBeans = arrayListOf<EntryBean>()
    private var adapter: VideoAssistantAdapter? = null

    var onSceneItemClick: (ViewType, Int, VideoDetailViewRealme) -> Unit =
        { _, _, _ ->
        }

    fun bindVideoAssistantData() {
        Log.d(TAG, "bindVideoAssistantData:${items?.size}")
        // On a rebind, only the color-correction row is notified. Other rows are redrawn only if
        // the layout manager swap below triggers it.
        if (items != null && adapter != null) {
            items = SceneThumbConfig.getVideoAssistantInfos();
            items?.indexOfFirst { it.key == "key_color_correction" }?.takeIf { it != -1 }?.let {
                adapter?.notifyItemChanged(it)
            }
            updateLayoutManager()
            updateLayout()
        } else {
            updateLayoutManager()
            items = SceneThumbConfig.getVideoAssistantInfos()
            adapter = VideoAssistantAdapter(items!!, this)
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            (recyclerView.itemAnimator as SimpleItemAnimator).changeDuration = 0
            recyclerView.adapter = adapter
            updateLayout()
            // Only the color-correction entry with state 1 has its linked settings applied, and
            // only on the first bind.
            items!!.forEach { info ->
                if (info.key == "key_color_correction" && info.state == 1) {
                    adapter!!.applyLinkedSettings(
                        info.state,
                        info.key,
                        VideoAssistantAdapter.SUB_MODE_ENTRY_NORMAL,
                        info.value
                    )
                }
            }
        }
    }

    fun notifyColorCorrectionChanged() {
        items = SceneThumbConfig.getVideoAssistantInfos()
        items?.indexOfFirst { it.key == "key_color_correction" }?.takeIf { it != -1 }?.let {
            adapter?.notifyItemChanged(it)
        }
    }

    fun updatePadding() {
        (recyclerView.layoutManager as GridLayoutManager).spanCount.let {
            if (it == 1 && !SceneThumbConfig.isNoPaddingMode()) {
                val padding = ResourceUtil.helper.dimenPx(R.dimen.coloros_ep_scene_item_vertical_padding)
                recyclerView.setPadding(padding, 0, padding, 0)
            } else {
                recyclerView.setPadding(0, 0, 0, 0)
            }
        }
    }

    fun updateLayoutManager() {
        // Column count traced: single column and not extended gives 1, single column and extended
        // gives 2, two columns and extended gives 3, and two columns and not extended gives 2.
        val colums = if (SceneThumbConfig.isSingleColumn()) 1 else 2
        val columnSize = when {
            SceneThumbConfig.isExtendedLayout() -> if (SceneThumbConfig.isSingleColumn()) 2 else 3
            else -> colums
        }
        Log.d(TAG, "setLayoutManager colums:${columnSize}")
        // A new GridLayoutManager is attached on every call, which resets the grid's layout state
        // each time.
        val layoutManager = GridLayoutManager(App.sContext, columnSize)
        recyclerView.layoutManager = layoutManager
    }

    fun updateLayout() {
        // Fixed width is applied only on the realme brand. Padding is recomputed for all brands
        // afterward.
        if (RealmeUtils.isRealmeBrand()) {
            val padding = if (SceneThumbConfig.isNoPaddingMode()) R.dimen.user_list_panel_video_width_no_padding else R.dimen.user_panel_width_no_padding
            setRecyclerWidth(padding)
        }
        updatePadding()
    }

    fun setRecyclerWidth(@DimenRes width: Int) {
        val layoutParams = recyclerView.layoutParams
        // If the parent is not a ViewGroup, nothing is resized.
        val parent = recyclerView.parent as? ViewGroup ?: return
        parent.layoutParams.let {
            // The recycler and its parent get the same pixel width from the dimension resource,
            // and both layoutParams are reassigned so a new layout is requested.
            layoutParams.width = ResourceUtil.helper.dimenPx(width)
            it.width = ResourceUtil.helper.dimenPx(width)
            parent.layoutParams = it
        }
        recyclerView.layoutParams = layoutParams
    }

    override fun onVideoItemClick(view: VideoDetailViewRealme) {
        onSceneItemClick(ViewType.VIDEO_ASSISTANT, absoluteAdapterPosition, view)
    }

    override fun onItemChanged(position: Int) {
        // The cast requires that a bind has already set a VideoAssistantAdapter on the recycler.
        val adapter = recyclerView.adapter as VideoAssistantAdapter
        adapter.onItemClick(position)
    }

    companion object {
        private const val TAG = "VideoAssistantHolder"
    }
}

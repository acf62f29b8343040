/*
 * Supplies the side panel's RecyclerView with one row per entry in mPanelData, using layout
 * resource ids as the adapter's integer view types. getItemViewType turns each entry's ViewType
 * into a layout id, choosing wide or narrow layouts from PanelSetting. onCreateViewHolder maps
 * that id back through judgeType, inflates it and builds the matching holder with the adapter's
 * current callbacks copied in. onBindViewHolder first restores the item's horizontal offset from
 * the grid layout manager, then hands each holder its data by holder class. The callback
 * properties must be assigned before holders are created, because each holder keeps the function
 * value it was given at creation.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R


import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.coloros.common.App
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.AppFolderViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAnimationViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.EditButtonViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.EditIconViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.EditOccupancyViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentFileViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.PriviVexViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.SceneItemGtViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.SceneItemViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.SceneTitleViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.UserViewHolder

import java.lang.ref.WeakReference

/**
 * mPanelData alone sets the item count and positions, while mUserData and mRecentData are passed
 * whole to the holders that show several apps at once.
 */
class UserListAdapter(
    private val mPanelData: List<TitleLabelData>, private val mUserData: List<AppLabelData>,
    private val mRecentData: List<AppLabelData>, private val mPanelSetting: PanelSetting,
    iEditStateSensitiveChild: IEditStateSensitiveChild
) : RecyclerView.Adapter<BaseAnimationViewHolder>() {

    private var mEditStateSensitiveChild: IEditStateSensitiveChild = iEditStateSensitiveChild
    /**
     * Held weakly and may be unset or cleared, in which case binding leaves item translation
     * untouched.
     */
    var gridLayoutManager: WeakReference<EditGridLayoutManager>? = null
    /**
     * These callbacks default to no-ops and are read only in onCreateViewHolder, so replacing one
     * later reaches only holders created after the change, not rows already on screen.
     */
    var onItemClick: (Int, Int, Boolean) -> Unit =
        { _, _, _ -> }
    var onItemLongClick: (RecyclerView.ViewHolder) -> Unit = { }
    var onRecentItemClick: (Int) -> Unit = { }
    var onRecentItemLongClick: (View, Int) -> Unit = { _, _ -> }
    var onEditButtonClick: () -> Unit = { }
    var onAllAppClick: () -> Unit = { }
    var onRecentFileClick: (View) -> Unit = { _ -> }
    var onPriviVexClick: (View) -> Unit = { _ -> }
    var onSceneItemClick: (ViewType, Int) -> Unit = { _, _ -> }

    companion object {
        const val TAG = "UserListAdapter"
    }

    // Maps a layout resource id back to the view type it is used for.
    private fun judgeType(lay: Int): ViewType {
        // Both recent-app layouts map to RECENT_APP and both transfer-dock layouts map to
        // TRANSFER_DOCK_ENTER, so the orientation choice made in getItemViewType is not recovered
        // here. layout_item_user_app and any unlisted id fall to USER_APP.
        return when (lay) {
            R.layout.layout_item_edit_button -> ViewType.EDIT_BUTTON
            R.layout.layout_item_all_item -> ViewType.ALL_ICON
            R.layout.layout_item_edit -> ViewType.EDIT_ICON
            R.layout.layout_item_margin -> ViewType.MARGIN
            R.layout.layout_recent_file_enter_item -> ViewType.RECENT_FILE_ENTER
            R.layout.layout_width_transfer_dock_enter_item -> ViewType.TRANSFER_DOCK_ENTER
            R.layout.layout_narrow_transfer_dock_enter_item -> ViewType.TRANSFER_DOCK_ENTER
            R.layout.layout_item_recent_horizontal -> ViewType.RECENT_APP
            R.layout.layout_item_recent_vertical -> ViewType.RECENT_APP
            R.layout.layout_item_edit_occupancy -> ViewType.EDIT_OCCUPANCY
            R.layout.layout_item_scene_title -> ViewType.SCENE_TITLE
            R.layout.layout_item_scene -> ViewType.SCENE_ITEM
            R.layout.layout_item_scene_gt -> ViewType.SCENE_ITEM_GT
            R.layout.layout_item_scene_line -> ViewType.SCENE_LINE
            else -> ViewType.USER_APP
        }
    }

    /**
     * Puts a rebound view at the horizontal offset the layout manager reports for its new
     * position, since a recycled view may still carry the offset of the position it last showed.
     */
    private fun updateItemTranslation(holder: BaseAnimationViewHolder, position: Int) {
        val manager = gridLayoutManager?.get() ?: return
        val targetTranslation = manager.getPositionTranslation(position)
        // Skipped while the holder counts any running animation, so an in-progress animation is
        // not cut short; it is also skipped when the value already matches.
        if (holder.itemView.translationX != targetTranslation &&
            holder.activeAnimations.get() == 0
        ) {
            holder.itemView.translationX = targetTranslation
        }
    }

    override fun getItemCount(): Int {
        return mPanelData.size
    }

    /**
     * Returns a layout id rather than an ordinal, so one ViewType can yield different view types,
     * e.g. RECENT_APP gives the horizontal layout in dual-column style and the vertical one
     * otherwise, and the RecyclerView keeps separate recycling pools for them.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mPanelData[position].viewType) {
            ViewType.RECENT_APP -> {
                if (mPanelSetting.isDualColumnStyle()) {
                    R.layout.layout_item_recent_horizontal
                } else {
                    R.layout.layout_item_recent_vertical
                }
            }

            ViewType.ALL_ICON -> R.layout.layout_item_all_item
            ViewType.EDIT_BUTTON -> R.layout.layout_item_edit_button
            ViewType.EDIT_ICON -> R.layout.layout_item_edit
            ViewType.RECENT_FILE_ENTER -> R.layout.layout_recent_file_enter_item
            ViewType.TRANSFER_DOCK_ENTER -> {
                if (mPanelSetting.isDualColumnStyle()) {
                    R.layout.layout_width_transfer_dock_enter_item
                } else {
                    R.layout.layout_narrow_transfer_dock_enter_item
                }
            }

            ViewType.EDIT_OCCUPANCY -> R.layout.layout_item_edit_occupancy
            ViewType.MARGIN -> R.layout.layout_item_margin
            ViewType.SCENE_TITLE -> R.layout.layout_item_scene_title
            // Three data types share one layout, so judgeType returns SCENE_ITEM for all of them;
            // a SCENE_TITLE_REALME or VIDEO_ASSISTANT entry is therefore shown by a
            // SceneItemViewHolder whose viewType is SCENE_ITEM.
            ViewType.SCENE_ITEM, ViewType.SCENE_TITLE_REALME, ViewType.VIDEO_ASSISTANT -> R.layout.layout_item_scene
            ViewType.SCENE_ITEM_GT -> R.layout.layout_item_scene_gt
            ViewType.SCENE_LINE -> R.layout.layout_item_scene_line
            else -> R.layout.layout_item_user_app
        }
    }

    /**
     * Positions outside mPanelData, such as -1 or mPanelData.size, give USER_APP instead of
     * throwing.
     */
    fun judgeViewType(position: Int): ViewType {
        return if (position in this.mPanelData.indices) {
            this.mPanelData[position].viewType
        } else {
            ViewType.USER_APP
        }
    }

    override fun onBindViewHolder(holder: BaseAnimationViewHolder, position: Int) {
        // Runs before the holder-specific binding and for every holder class, including
        // GeneralViewHolder, which no branch below matches.
        updateItemTranslation(holder, position)
        when (holder) {
            is RecentAppViewHolder -> {
                holder.bindRecentData(mRecentData)
            }

            is EditButtonViewHolder -> {
                holder.bindEditButtonData()
            }

            is RecentFileViewHolder -> {
                holder.bindRecentFileEnterItem()
            }

            is PriviVexViewHolder -> {
                holder.bindPriviVexEnterItem()
            }

            is UserViewHolder -> {
                // The cast yields null when the entry at this position is not an AppLabelData;
                // edit state counts as off when no state provider is available.
                holder.bindUserData(
                    mPanelData[position] as? AppLabelData,
                    mEditStateSensitiveChild.getStateProvider()?.isInEditState() ?: false
                )
            }

            is EditIconViewHolder -> {
                // Both this holder and AppFolderViewHolder receive the full user app list rather
                // than the entry at this position.
                holder.bindEditViewData(mUserData)
            }

            is EditOccupancyViewHolder -> {
                holder.bindEditOccupancyData()
            }

            is SceneTitleViewHolder -> {
                holder.bindSceneTitle()
            }

            is SceneItemViewHolder -> {
                holder.bindSceneData(mPanelData[position] as? SceneLabelData)
            }

            is SceneItemGtViewHolder -> {
                holder.bindSceneGtData()
            }

            is AppFolderViewHolder -> {
                holder.bindAppFolderData(
                    mUserData,
                    mEditStateSensitiveChild.getStateProvider()?.isInEditState() ?: false
                )
            }
        }
    }

    /**
     * The second parameter is the value getItemViewType returned, i.e. a layout resource id, which
     * is both inflated directly and mapped to a ViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, layout: Int): BaseAnimationViewHolder {
        val viewType: ViewType = judgeType(layout)
        // Inflated without attaching to parent, because the RecyclerView adds the view itself;
        // parent is still passed so the layout's params are resolved against it.
        val view: View = LayoutInflater.from(App.sContext).inflate(layout, parent, false)
        return when (viewType) {
            ViewType.RECENT_APP -> {
                RecentAppViewHolder(view, viewType, mPanelSetting)
                    .apply {
                        onRecentItemClick = this@UserListAdapter.onRecentItemClick
                        onRecentItemLongClick = this@UserListAdapter.onRecentItemLongClick
                    }
            }

            ViewType.ALL_ICON -> {
                AppFolderViewHolder(view, viewType, mPanelSetting).apply {
                    onAllAppClick = this@UserListAdapter.onAllAppClick
                }
            }

            ViewType.EDIT_BUTTON -> {
                EditButtonViewHolder(view, viewType, mPanelSetting)
                    .apply {
                        onEditButtonClick = this@UserListAdapter.onEditButtonClick
                    }
            }

            ViewType.EDIT_ICON -> {
                EditIconViewHolder(view, viewType, mPanelSetting).apply {
                    onEditButtonClick = this@UserListAdapter.onEditButtonClick
                }
            }

            ViewType.RECENT_FILE_ENTER -> {
                RecentFileViewHolder(view, viewType, mPanelSetting).apply {
                    onRecentFileEnterClick = onRecentFileClick
                }
            }

            ViewType.TRANSFER_DOCK_ENTER -> {
                PriviVexViewHolder(view, viewType, mPanelSetting).apply {
                    onPriviVexEnterClick = onPriviVexClick
                }
            }

            ViewType.EDIT_OCCUPANCY -> {
                EditOccupancyViewHolder(view, viewType, mPanelSetting)
            }

            // Both types are plain rows with no data to bind and no callbacks.
            ViewType.MARGIN, ViewType.SCENE_LINE -> {
                GeneralViewHolder(view, viewType)
            }

            ViewType.SCENE_TITLE -> {
                SceneTitleViewHolder(view, viewType, mPanelSetting)
            }

            ViewType.SCENE_ITEM -> {
                SceneItemViewHolder(view, viewType, mPanelSetting).apply {
                    onSceneItemClick = this@UserListAdapter.onSceneItemClick
                }
            }

            ViewType.SCENE_ITEM_GT -> {
                SceneItemGtViewHolder(view, viewType, mPanelSetting).apply {
                    onSceneItemClick = this@UserListAdapter.onSceneItemClick
                }
            }

            else -> {
                // Reached for USER_APP and for any layout judgeType does not list; this is the
                // only holder given the item click and long-click callbacks.
                UserViewHolder(view, viewType, mPanelSetting).apply {
                    onItemClick = this@UserListAdapter.onItemClick
                    onItemLongClick = this@UserListAdapter.onItemLongClick
                }
            }
        }
    }

    /**
     * Inner so it can reuse the adapter's PanelSetting without taking it as a parameter.
     */
    inner class GeneralViewHolder(itemView: View, viewType: ViewType) :
        BaseUserViewHolder(itemView, viewType, mPanelSetting)
}

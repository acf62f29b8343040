/*
 * Feeds a RecyclerView from mPanelData. getItemViewType maps each entry's ViewType to a layout
 * resource ID, and RecyclerView hands that ID back to onCreateViewHolder, where judgeType turns it
 * into a ViewType again for the UserDataViewHolder. onBindViewHolder then calls the holder's bind
 * method for that type, passing the panel list, recent list, setting flags, scene adapter and
 * current edit state. The click and loading callbacks are copied into each holder when it is
 * created, so they must be assigned before holders are created; later reassignments do not reach
 * existing holders.
 */
package com.oplus.view.calvovo.userpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.calvovo.scene.SceneAdapter
import com.oplus.view.interfaces.IEditStateSensitiveChild

class UserListAdapter(
    private val mContext: Context,
    private val mPanelData: List<AppLabelData>, private val mRecentData: List<AppLabelData>,
    private val mSettingValue: ArrayList<Boolean>,
    private var mEditStateSensitiveChild: IEditStateSensitiveChild,
    private val mSceneAdapter: SceneAdapter?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "UserListAdapter"
    }

    /**
     * Set in onCreateViewHolder whenever a SCENE_PANEL holder is created, so it refers to the most
     * recent one.
     */
    private var mScenePanelHolder: UserDataViewHolder? = null

    /**
     * Each callback defaults to a no-op lambda, so holders created before it is assigned keep the
     * no-op.
     */
    var onItemClick: (volumn: Int, position: Int) -> Unit = { _, _ -> }
    var onItemLongClick: (vh: RecyclerView.ViewHolder) -> Unit = { }
    var onRecentItemClick: (position: Int) -> Unit = { }
    var onRecentItemLongClick: (view: View, volumn: Int) -> Unit = { _, _ -> }
    var onAllAppClick: () -> Unit = {}
    var onEditButtonClick: () -> Unit = { }
    var onSceneAskClick: () -> Unit = { }
    var onLoadingReachMinTime: () -> Unit = { }
    var onLoadingReachMaxTime: () -> Unit = { }

    /**
     * Reverses getItemViewType by turning the layout resource ID back into a ViewType; any
     * unlisted ID, such as R.layout.coloros_ep_icon_label, falls to USER_APP.
     */
    private fun judgeType(viewType: Int): ViewType {
        return when (viewType) {
            R.layout.layout_item_all_app -> ViewType.APP_FOLDER
            R.layout.layout_item_scene_panel -> ViewType.SCENE_PANEL
            R.layout.layout_item_scene_ask -> ViewType.SCENE_ASK
            R.layout.layout_item_scene_loadding -> ViewType.SCENE_LOADING
            R.layout.layout_item_edit -> ViewType.EDIT_BUTTON
            R.layout.layout_item_add -> ViewType.ADD_BUTTON
            R.layout.layout_item_recent -> ViewType.RECENT_APP
            R.layout.layout_item_empty -> ViewType.EMPTY
            R.layout.layout_item_margin -> ViewType.MARGIN
            else -> ViewType.USER_APP
        }
    }

    /**
     * mRecentData adds no rows; it is passed whole to whichever RECENT_APP holder is bound.
     */
    override fun getItemCount(): Int {
        return this.mPanelData.size
    }

    /**
     * Returns a layout resource ID as the view type so onCreateViewHolder can inflate it directly.
     * For example, a SCENE_ASK entry yields layout_item_scene_ask, which judgeType maps back to
     * SCENE_ASK, while USER_APP and any other unlisted type get coloros_ep_icon_label.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mPanelData[position].getViewType() == ViewType.MARGIN -> {
                R.layout.layout_item_margin
            }
            mPanelData[position].getViewType() == ViewType.RECENT_APP -> {
                R.layout.layout_item_recent
            }
            mPanelData[position].getViewType() == ViewType.APP_FOLDER -> {
                R.layout.layout_item_all_app
            }
            mPanelData[position].getViewType() == ViewType.ADD_BUTTON -> {
                R.layout.layout_item_add
            }
            mPanelData[position].getViewType() == ViewType.EDIT_BUTTON -> {
                R.layout.layout_item_edit
            }
            mPanelData[position].getViewType() == ViewType.EMPTY -> {
                R.layout.layout_item_empty
            }
            mPanelData[position].getViewType() == ViewType.SCENE_PANEL -> {
                R.layout.layout_item_scene_panel
            }
            mPanelData[position].getViewType() == ViewType.SCENE_ASK -> {
                R.layout.layout_item_scene_ask
            }
            mPanelData[position].getViewType() == ViewType.SCENE_LOADING -> {
                R.layout.layout_item_scene_loadding
            }
            else -> {
                R.layout.coloros_ep_icon_label
            }
        }
    }

    /**
     * Bounds-checked lookup: positions outside 0 until size, such as -1 (RecyclerView.NO_POSITION)
     * or size itself, return USER_APP instead of throwing.
     */
    fun judgeViewType(position: Int): ViewType {
        if (position >= 0 && position < mPanelData.size) {
            return mPanelData[position].getViewType()
        } else {
            return ViewType.USER_APP
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder builds every holder as UserDataViewHolder, so the cast holds for
        // holders from this adapter.
        val holder: UserDataViewHolder = holder as UserDataViewHolder
        // Edit state is read at bind time; with no state provider it counts as not editing.
        val isInEdit = mEditStateSensitiveChild.getStateProvider()?.isInEditState() ?: false
        // MARGIN and EMPTY match none of these checks, so those holders get no bind call.
        if (holder.getViewType() == ViewType.USER_APP) {
            // Only the USER_APP and ADD_BUTTON binds receive the position; the others take whole
            // lists.
            holder.bindUserData(position, mPanelData, mSettingValue, isInEdit)
        }
        if (holder.getViewType() == ViewType.RECENT_APP) {
            holder.bindRecentData(mRecentData, mSettingValue)
        }
        if (holder.getViewType() == ViewType.APP_FOLDER) {
            holder.bindAppFolderData(mPanelData, mSettingValue, isInEdit)
        }
        if (holder.getViewType() == ViewType.ADD_BUTTON) {
            holder.bindAddViewData(position, mPanelData, mSettingValue)
        }
        if (holder.getViewType() == ViewType.EDIT_BUTTON) {
            holder.bindEditButtonData(mSettingValue)
        }
        if (holder.getViewType() == ViewType.SCENE_PANEL) {
            // The scene adapter may be null, as it was given to the constructor.
            holder.bindScenePanelData(mContext, mSceneAdapter)
        }
        if (holder.getViewType() == ViewType.SCENE_ASK) {
            holder.bindSceneAskData()
        }
        if (holder.getViewType() == ViewType.SCENE_LOADING) {
            holder.bindSceneLoadingData()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type: ViewType = judgeType(viewType)
        // Inflation uses the App-wide context from App.sContext, not mContext or the parent's
        // context.
        val context: Context = App.sContext
        // viewType is the layout ID from getItemViewType, so it is inflated as is; attachToRoot is
        // false because RecyclerView attaches item views itself.
        val inflate: View = LayoutInflater.from(context).inflate(viewType, parent, false)
        val holder = UserDataViewHolder(inflate, type)
        // Each callback's current value is copied into the holder, so reassigning a property later
        // leaves this holder with the old lambda.
        holder.setOnItemClick(onItemClick)
        holder.setOnItemLongClick(onItemLongClick)
        holder.setOnRecentItemClick(onRecentItemClick)
        holder.setOnRecentItemLongClick(onRecentItemLongClick)
        holder.setOnAllAppClick(onAllAppClick)
        holder.setOnEditButtonClick(onEditButtonClick)
        holder.setOnSceneAskClick(onSceneAskClick)
        holder.setOnLoadingReachMinTime(onLoadingReachMinTime)
        holder.setOnLoadingReachMaxTime(onLoadingReachMaxTime)
        // Only the scene panel holder is remembered, and a later SCENE_PANEL creation overwrites
        // it.
        if (type == ViewType.SCENE_PANEL) {
            mScenePanelHolder = holder
        }
        return holder
    }

}

/*
 * Fills a RecyclerView from a list of TitleLabelData, using the layout resource id as the view
 * type: getItemViewType maps each entry's ViewType to a layout, and onCreateViewHolder maps that
 * id back through judgeType to choose the holder class. Click lambdas are passed to holders when
 * they are created, so reassigning onItemClick only reaches holders created afterwards. Binding
 * hands each holder its item and, for app rows, the current edit state.
 */
package com.oplus.adapter

import res.R
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.holder.AppAddViewHolder
import com.oplus.holder.AppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.AddButtonViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType

class AppListAdapter(
    private val mPanelData: List<TitleLabelData>,
    private val mPanelSetting: PanelSetting,
    private var mEditStateSensitiveChild: IEditStateSensitiveChild
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: (Int, Int) -> Unit = { _, _ -> }
    private var onItemLongClick: (RecyclerView.ViewHolder) -> Unit = { }
    private var onEditButtonClick: () -> Unit = { }
    override fun getItemCount() = mPanelData.size

    override fun getItemViewType(position: Int): Int {
        // ADD_BUTTON and ADD_APP get their own layouts; every other ViewType, USER_APP included,
        // shares the app layout.
        return when (mPanelData[position].viewType) {
            ViewType.ADD_BUTTON -> R.layout.layout_item_add

            ViewType.ADD_APP -> R.layout.layout_item_add_app

            else -> R.layout.layout_item_app
        }
    }

    /**
     * Inverse of getItemViewType, so both must change together; any id not matched here is treated
     * as USER_APP.
     */
    private fun judgeType(mType: Int): ViewType {
        return when (mType) {
            R.layout.layout_item_add -> ViewType.ADD_BUTTON

            R.layout.layout_item_add_app -> ViewType.ADD_APP

            else -> ViewType.USER_APP
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is AppViewHolder -> {
            // Edit state is read on every bind; with no state provider the row binds as not
            // editing.
            val isEditState = mEditStateSensitiveChild.stateProvider?.isInEditState() ?: false
            // An entry that is not an AppLabelData reaches the holder as null because of the safe
            // cast.
            holder.bindUserData(mPanelData[position] as? AppLabelData, isEditState)
        }

        is AddButtonViewHolder -> holder.bindAddViewData(mPanelData[position] as? AppLabelData)

        is AppAddViewHolder -> holder.bindEditButtonData()

        else -> {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mType = judgeType(viewType)
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent
        // only supplies layout params.
        val itemView = LayoutInflater.from(App.sContext).inflate(viewType, parent, false)
        DebugLog.e(TAG, "onCreateViewHolder type= $mType ")

        return when (mType) {
            // The add-button and add-app holders both receive the same onEditButtonClick handler.
            ViewType.ADD_BUTTON -> AddButtonViewHolder(itemView, mType, mPanelSetting).apply {
                setOnEditButtonClick(onEditButtonClick)
            }

            ViewType.ADD_APP -> AppAddViewHolder(itemView, mType, mPanelSetting).apply {
                setOnAddAppClick(onEditButtonClick)
            }

            else -> AppViewHolder(itemView, mType, mPanelSetting).apply {
                setOnItemClick(onItemClick)
                setOnItemLongClick(onItemLongClick)
            }
        }
    }

    companion object {
        private const val TAG = "AppListAdapter"
    }
}

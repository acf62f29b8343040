package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.CalvoVoItemAnimator
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.UserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.view.ViewRootManager
import vc.LogUtils

class UserPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : COUICardView(context, attrs, defStyle), IAddStateProvider, PanelSetting {

    lateinit var mUserList: COUIRecyclerView

    companion object {
        private const val TAG = "UserPanelView"

        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }

    private var mPanelData: ArrayList<TitleLabelData> = ArrayList()
    private lateinit var mUserDataObserver: LogUtils<List<AppLabelData>>
    private lateinit var mRecentAppDataControl: RecentAppDataControl
    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    private var isDualColumnStyle = false

    private var blurBgView: COUICardView? = null
    private var mBlurDrawableManager: ViewRootManager? = null

    fun toShowTransferPanel(isFileBag: Boolean) {
        // Closes the panel at once when the permission page jump reports true.
        val storageAsqPageJumpCallback: (Boolean) -> Unit = {
            if (it) {
                val userListPanel = getMUserListPanel()
                userListPanel.stateProvider?.closePanelImmediately()
            }
        }

        // When the file declaration status is not 1, the file notice is shown first and the
        // permission dialog is shown only from its callback. In both branches the panel or dialog
        // opens only when showPermissionDialog returns true.
        if (CalvoVoSettingsValueProxy.getFileDeclarationStatus(App.sContext) != 1) {
            NoticeManager.showFileNotice(false) {
                if (PermissionUtils.showPermissionDialog(
                        storageAsqPageJumpCallback,
                        StringIds.coloros_ep_transfer_all_file_permission_desc
                    )
                ) {
                    toShowTransferPanelOrDialog(isFileBag)
                }
            }
        } else {
            if (PermissionUtils.showPermissionDialog(
                    storageAsqPageJumpCallback,
                    StringIds.coloros_ep_transfer_all_file_permission_desc
                )
            ) {
                toShowTransferPanelOrDialog(isFileBag)
            }
        }
    }

    fun unSubscribeUserList() {
        // Throws if called before mUserDataObserver is assigned, since it is lateinit.
        ViewDataHandlerImpl.mUserDataHandler?.unSubscribeUserDataList(mUserDataObserver)
    }

    fun unsubscribeRecentList() {
        mRecentAppDataControl.unsubscribeRecentList()
    }


    fun updateBlurRadiusForDragIfNeed(touchRatio: Float) {
        mBlurDrawableManager?.apply {
            if (CommonFeatureOption.getSmoothType() != 0) {
                // touchRatio scales the corner radius linearly, so 0.5 gives half the full radius.
                // A non-zero smooth type selects the XL corner radius.
                setCornerRadius(BlurUtil.getRoundCornerXlRadius() * touchRatio)
            } else {
                setCornerRadius(BlurUtil.getCornerRadius() * touchRatio)
            }

        }
    }

    fun updateGtState() {
        DebugLog.d(TAG, "updateGtState...")
    }

    fun updatePreviewWithTouch(deltaX: Float, forceScale: Boolean) {
        // In single-column style a running item animation takes priority, and translation is
        // skipped until it finishes.
        val isUserRunning = if (!isDualColumnStyle()) {
            val itemAnimator = mUserList.itemAnimator
            itemAnimator is CalvoVoItemAnimator && itemAnimator.isRunning()
        } else {
            false
        }
        if (isUserRunning) {
            return
        }
        // Without forceScale only non-negative deltas pass, and with it only non-positive ones. A
        // deltaX of -20 gives 0 when forceScale is false and -20 when it is true.
        var translate = 0f
        if (!forceScale) {
            translate = Math.max(deltaX, 0f)
        } else if (forceScale) {
            translate = Math.min(deltaX, 0f)
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(
                TAG,
                "updatePreviewWithTouch deltaX $deltaX translate $translate"
            )
        }
        (mUserList.layoutManager as? EditGridLayoutManager)?.applyTranslations(
            mUserList, translate, forceScale
        )
        mUserList.invalidate()
    }

    fun updateUserPanelBlur(
        radius: Float?,
        cornerRadius: Float?,
        bound: Rect?,
        visible: Boolean?
    ) {
        // Each null argument leaves its property unchanged. The whole call does nothing until
        // mBlurDrawableManager is set.
        mBlurDrawableManager?.let {
            val blurDrawable = it.backgroundBlurDrawable
            if (blurDrawable != null) {
                visible?.let {
                    if (!it && blurDrawable.isVisible) {
                        DebugLog.d(TAG, "updateUserPanelBlur visible false")
                        blurDrawable.setVisible(false, false)
                    } else if (it && !blurDrawable.isVisible) {
                        DebugLog.d(TAG, "updateUserPanelBlur visible true")
                        blurDrawable.setVisible(true, false)
                    }
                }
                if (cornerRadius != null) {
                    mBlurDrawableManager?.setCornerRadius(cornerRadius)
                }
                bound?.let {
                    blurDrawable.bounds = it
                }
                // This runs after the visible argument, so the radius can override it: a radius of
                // 0 or below hides the blur and one above 0 shows it. Nothing here happens while
                // blurBgView is null.
                radius?.let {
                    blurBgView?.apply {
                        if (it > 0 && !blurDrawable.isVisible) {
                            DebugLog.d(TAG, "updateUserPanelBlur visible with alpha true")
                            blurDrawable.setVisible(true, false)
                        } else if (it <= 0 && blurDrawable.isVisible) {
                            DebugLog.d(TAG, "updateUserPanelBlur visible with alpha false")
                            blurDrawable.setVisible(false, false)
                        }
                        BlurUtil.updateBlurProgress(this, mBlurDrawableManager, it)
                    }
                }
            }
        }
    }

    /**
     * Lets the user reorder user apps by dragging while the panel is in edit state.
     */
    inner class DragHelper : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val touchHelper = mItemTouchHelper
            // Returning 0 disables the gesture, so a move can start only while the custom helper
            // reports a drag and the panel is in edit state.
            if (!touchHelper.isDragging) {
                return 0
            }
            val userListPanel = getMUserListPanel()
            if (userListPanel.stateProvider?.isInEditState() == true) {
                val flags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN
                // Swipe flags are 0, so onSwiped is never triggered.
                return makeMovementFlags(flags, 0)
            }
            return 0
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val touchHelper = mItemTouchHelper
            if (!touchHelper.isDragging) {
                return false
            }
            val userListPanel = getMUserListPanel()
            if (userListPanel.stateProvider?.isInEditState() != true) {
                return false
            }
            val viewTypes = getMPanelData()
                .map { it.viewType }
            val panelStart = viewTypes.indexOf(ViewType.USER_APP)
            val panelEnd = viewTypes.lastIndexOf(ViewType.USER_APP)
            val adapter = recyclerView.adapter

            val adapterPosition = viewHolder.adapterPosition

            // Keep the drop position inside the range of user apps
            val targetPosition = if (panelEnd <= 0 || target.adapterPosition <= panelEnd) {
                target.adapterPosition
            } else {
                // When the target lies past the last user app, the drop is pulled back onto that
                // last user app. When panelEnd is -1 (no user apps) or 0, the target position is
                // used unchanged.
                panelEnd
            }

            // Positions are made relative to the first user app. For example, with user apps at
            // 2..6 and a drag from 3 onto 8, the target is clamped to 6, so the user list moves 1
            // to 4 while the panel list moves 3 to 6.
            val patialFrom = adapterPosition - panelStart
            val patialTo = targetPosition - panelStart

            DebugLog.d(
                TAG, "adapterPosition $adapterPosition $patialFrom $patialTo"
            )
            // Both backing lists are reordered before notifyItemMoved, so the adapter is notified
            // about data already in its new order.
            moveUserListData(patialFrom, patialTo)
            movePanelListData(adapterPosition, targetPosition)

            (viewHolder as? UserViewHolder)?.onItemMoved()
            adapter?.notifyItemMoved(adapterPosition, targetPosition)

            return true
        }

        override fun canDropOver(
            recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val isSpecialType = if (target is BaseUserViewHolder) {
                // Margin and all-icon rows are never drop targets, so a dragged item cannot land
                // on or displace them.
                target.viewType == ViewType.MARGIN || target.viewType == ViewType.ALL_ICON
            } else {
                false
            }
            if (isSpecialType) {
                return false
            }
            return super.canDropOver(recyclerView, current, target)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            val adapterPosition = viewHolder.adapterPosition

            // adapterPosition is -1 once the holder is no longer bound to the adapter. The range
            // check skips the statistics then instead of indexing out of bounds.
            if (adapterPosition in 0 until getMPanelData().size) {
                val holderData = getMPanelData()[adapterPosition]
                if (holderData is AppLabelData
                    && holderData.viewType == ViewType.USER_APP
                ) {
                    holderData.entryBean?.run {
                        StatisticsHelper.onOverlayEventOthers(
                            "overlay_action_sort", this
                        )
                    }
                }
            }

        }
    }

}

package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentFileViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.PriviVexViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.UserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.runNoAnimatorSafely
import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import java.lang.ref.WeakReference
import java.lang.reflect.Method

class UserPanelView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUICardView(
    context, attrs, defStyleAttr
), IAddStateProvider, PanelSetting {

    companion object {
        private const val TAG = "UserPanelView"
    }

    val mPanelData: ArrayList<TitleLabelData>
    private val mRecentData: ArrayList<AppLabelData>  // must be less than or equal to 2

    val mUserListPanel: UserListPanel
    private lateinit var mUserList: COUIRecyclerView

    private val mRecentAppData: AppLabelData
    private val mRecentFileData: AppLabelData
    private val mPriviVexData: AppLabelData
    private val mEditOccupancyData: AppLabelData

    internal var mAnimator: ValueAnimator? = null
    private lateinit var mItemAnimator: RecyclerView.ItemAnimator

    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    private var isExpandAnimating: Boolean = false

    private var isCollapseAnimating: Boolean = false

    private val mOverScrollMethod: Method

    var isImeShowing = false
    private var lastImeHeight = 0
    private var lastImeWindowInsets: WeakReference<WindowInsets>? = null

    private fun refreshRecentAppDataZone() {
        DebugLog.d(TAG, "refreshRecentAppDataZone...")
        val stateProvider = mUserListPanel.stateProvider
        /* Do not refresh data, if panel is in edit state or is animating. */
        if (stateProvider?.isInEditState() == true || isAnimating()) {
            return
        }
        mUserList.runNoAnimatorSafely {
            if (isShowRecentAppData() && !mPanelData.contains(mRecentAppData)) {
                // indexOf gives -1 for an absent item, so recent apps go right after the later of
                // transfer dock and recent file, or to 0 if neither is present. With the dock at 0
                // and files at 1, the insert is at 2.
                val insertPos = maxNum(
                    -1, mPanelData.indexOf(mPriviVexData), mPanelData.indexOf(mRecentFileData)
                ) + 1
				addLabelAndScroll2Top(insertPos, mRecentAppData)
			} else if (!isShowRecentAppData()) {
				removeLabelAndScroll2Top(mRecentAppData)
			} else {
				refreshRecentDataUi()
			}
		}
	}

	private fun refreshRecentDataUi(clearDataIfExit: Boolean = false) {
		val recentAppViewHolder = findViewHolder(ViewType.RECENT_APP) as? RecentAppViewHolder
		if (clearDataIfExit) {
			// Old tags are cleared before rebinding, and only when asked.
			recentAppViewHolder?.clearRecentTag()
		}
		recentAppViewHolder?.bindRecentData(mRecentData)
	}

	private fun refreshRecentFileEnterUi() {
		val recentFileViewHolder = findViewHolder(ViewType.RECENT_FILE_ENTER) as? RecentFileViewHolder
		recentFileViewHolder?.bindRecentFileEnterItem()
	}

    private fun refreshRecentFileShowStatus(isShow: Boolean) {
        if (isShow) {
            if (!mPanelData.contains(mRecentFileData)) {
                // Recent files go right after the transfer dock, or first if there is no dock.
                val insertPos = maxNum(-1, mPanelData.indexOf(mPriviVexData)) + 1
                addLabelAndScroll2Top(insertPos, mRecentFileData)
            }
        } else {
            removeLabelAndScroll2Top(mRecentFileData)
        }
    }

    private fun refreshPriviVexEnterUi() {
        val tramsferDockViewHolder = findViewHolder(ViewType.TRANSFER_DOCK_ENTER) as? PriviVexViewHolder
        tramsferDockViewHolder?.bindPriviVexEnterItem()
    }

    private fun refreshPriviVexShowStatus(isShow: Boolean) {
        if (isShow) {
            if (!mPanelData.contains(mPriviVexData)) {
                // The transfer dock is always placed first.
                addLabelAndScroll2Top(0, mPriviVexData)
            }
        } else {
            removeLabelAndScroll2Top(mPriviVexData)
        }
    }

    private fun removeLabelAndScroll2Top(data: AppLabelData, scroll2Top: Boolean = true) {
        val index = mPanelData.indexOf(data)
        // Nothing happens when the item is absent.
        if (index >= 0) {
            mPanelData.removeAt(index)
            mUserListPanel.mUserList.adapter?.notifyItemRemoved(index)
            if (scroll2Top) {
                mUserListPanel.mUserList.scrollToPosition(0)
            }
        }
    }

    private fun resetAnimateFlags() {
        isCollapseAnimating = false
        isExpandAnimating = false
    }

    private fun resetUserListPositionTop() {
        DebugLog.d(TAG, "resetUserListPositionTop")
        // cancel() runs before the listeners are removed, so the cancel and end callbacks still
        // fire once. Then the animator is dropped.
        if (mAnimator != null) {
            DebugLog.d(TAG, "resetUserListPositionTop mCollapseAnimator cancel")
            mAnimator?.cancel()
            mAnimator?.removeAllListeners()
            mAnimator?.removeAllUpdateListeners()
            mAnimator = null
        }

        mUserList.itemAnimator = mItemAnimator

        try {
            mUserList.stopScroll()
            // The scroll is stopped and the over-scroll state is zeroed through reflection before
            // scrolling back. Any failure here is only logged.
            mOverScrollMethod.invoke(mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
            // This scrolls back by one full list height, and RecyclerView stops at the first item.
            mUserList.scrollBy(0, -MainPanelSizeHelper.getUserListHeight())
        } catch (e: Exception) {
            DebugLog.e(TAG, "resetUserListPositionTop ${e.message}")
        }
    }

    private fun resetWindowInsetsAnimationCallback() {
        // cancel IME change listen
        rootView.setWindowInsetsAnimationCallback(null)
    }

    private fun scroll2LastUserDataForEdit() {
        var editZoneIndex = mPanelData.indexOf(mEditOccupancyData)
        // If there is no edit placeholder, the list scrolls to the last item.
        if (editZoneIndex < 0) {
            editZoneIndex = mPanelData.size - 1
        }
        mUserListPanel.mUserList.scrollToPosition(editZoneIndex)
    }

    private fun setAllItemLabelAlpha(alpha: Float) {
        // setAlpha for all data in mPanelData
        val panelDataSize = mPanelData.size
        for (r in 0 until panelDataSize) {
            mUserList.findViewHolderForAdapterPosition(r).let {
                // Positions with no attached holder, or with holders of another type, are skipped.
                if (it is UserViewHolder) it
                else null
            }?.setTextAlpha(alpha)
        }

        // setAlpha for the items cached in the recycler
        val mRecycleField = RecyclerViewUtil.getRecyclerField()
        // findViewHolderForAdapterPosition sees only attached children, so the recycler's cached
        // holders are reached through reflection to get the same alpha.
        val mRecycle = mRecycleField.get(mUserList) as RecyclerView.Recycler
        val mCachedViews = RecyclerViewUtil.getCachedViewsField().get(mRecycle) as List<*>

        mCachedViews.forEach {
            (it as? UserViewHolder)?.setTextAlpha(alpha)
        }
    }

    private fun setLayoutManager(context: Context, adapter: UserListAdapter) {
        val spanSize = ResourceUtil.getDimensionInt(R.dimen.user_panel_user_list_single_column_width)

        // The span count is 2 for the dual-column style and 1 otherwise. Span sizes come from
        // UserPanelSpanSizeLookup.
        val layoutManager = EditGridLayoutManager(
            context, if (isDualColumnStyle()) 2 else 1, spanSize
        )

        layoutManager.spanSizeLookup = UserPanelSpanSizeLookup(adapter, this)

        adapter.setGridLayoutManager(
            WeakReference(
                layoutManager
            )
        )
        mUserList.layoutManager = layoutManager
    }

    private fun setRecentData(recentData: List<AppLabelData>) {
        DebugLog.d(TAG, "setRecentData ${recentData.map { it.entryBean?.getLabel() }.joinToString()}")
        // Lists with fewer than two items are ignored. Only the first two are copied below, which
        // keeps mRecentData at two or fewer.
        if (recentData.size < 2) {
            DebugLog.d(TAG, "setRecentData return for size is not available")
            return
        }
        val stateProvider = mUserListPanel.stateProvider
        if (stateProvider?.isInEditState() == true) {
            DebugLog.d(TAG, "setRecentData return for panle is edit state")
            return
        }
        // The comparison uses equals on both items, so the same pair does not rebind or resize the
        // list.
        if (mRecentData.size == 2 && mRecentData[0] == recentData[0] && mRecentData[1] == recentData[1]) {
            DebugLog.d(TAG, "setRecentData retrun for data is same")
            return
        }

        mRecentData.clear()
        mRecentData.addAll(recentData.subList(0, 2))

        refreshRecentAppDataZone()
        refreshUserListHeight()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setUserData(listData: List<AppLabelData>) {
        DebugLog.d(TAG, "setUserData..." + listData.map { it.text }.toString())
        mUserList.runSafely {
            setUserData2(listData)
        }
    }

    private fun setWindowInsetsAnimationCallback() {
        // DISPATCH_MODE_STOP keeps these animation callbacks from being dispatched to the root
        // view's children.
        rootView.setWindowInsetsAnimationCallback(object: WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
            override fun onProgress(insets: WindowInsets, runningAnimations: List<WindowInsetsAnimation>): WindowInsets {

                // Only a weak reference is kept, so onEnd must allow for the insets having been
                // collected. The reference is replaced only when a different insets object
                // arrives.
                if (insets != lastImeWindowInsets?.get()) {
                    lastImeWindowInsets = WeakReference(insets)
                }

                val imeHeight = StatusBarUtils.getInputMethodHeightByWindowInsets(insets)

                // While the list is shrunk for the keyboard, a keyboard height lower than the last
                // one restores the full height during the animation. It does not wait for onEnd.
                if (isImeShowing) {
                    if (imeHeight < lastImeHeight) {
                        isImeShowing = false
                        lastImeHeight = 0

                        val userListHeight = getMaxPanelHeight()
                        if (mUserListPanel.mListHeight != userListHeight) {
                            DebugLog.d(TAG, "onIMEChanged reset quickly")
                            mUserListPanel.mListHeight = userListHeight
                            mUserListPanel.mUserList.apply {
                                layoutParams = layoutParams.also {
                                    it.height = userListHeight
                                }
                            }
                        }
                    }
                }
                return insets
            }

            override fun onEnd(animation: WindowInsetsAnimation) {
                super.onEnd(animation)
                val stateProvider = mUserListPanel.stateProvider
                if (stateProvider?.isInEditState() == true) {
                    if (lastImeWindowInsets?.get() == null) {
                        DebugLog.d(TAG, "onIMEChanged onEnd return case insets is null")
                        return
                    }
                    val imeHeight = StatusBarUtils.getInputMethodHeightByWindowInsets(lastImeWindowInsets!!.get())
                    DebugLog.d(TAG, "onIMEChanged onEnd $imeHeight $lastImeHeight")
                    // onEnd acts only when the keyboard height changed, so repeated ends at the
                    // same height leave the list alone.
                    if (lastImeHeight != imeHeight) {
                        lastImeHeight = imeHeight
                        // The list shrinks only when it is not already shrunk and the keyboard is
                        // taller than 100. Otherwise, if shrunk, it is reset below.
                        if (!isImeShowing && lastImeHeight > 100) {
                            val realHeight =
                                WindowUtil.getRealHeight()
                            val padding = if (ResourceUtil.isPhoneLayout()) {
                                0
                            } else {
                                ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height)
                            }
                            // bottom is this view's bottom edge in its parent's coordinates.
                            // Tablet layouts also reserve the edit panel title height.
                            val limitHeight = bottom - padding
                            val menuHeight = realHeight - imeHeight
                            // This is the overlap between the panel bottom and the top of the
                            // keyboard. For example, bottom 2000, padding 0, real height 2400 and
                            // keyboard 900 give menuHeight 1500 and overlap 500, so the list
                            // becomes max height minus 500.
                            val userListHeight = limitHeight - menuHeight
                            if (userListHeight > 0) {
                                val listHeight = getMaxPanelHeight() - userListHeight
                                if (mUserListPanel.mListHeight != listHeight) {
                                    DebugLog.d(TAG, "onIMEChanged $limitHeight $menuHeight $userListHeight")
                                    isImeShowing = true
                                    mUserListPanel.mListHeight = listHeight
                                    mUserListPanel.mUserList.apply {
                                        layoutParams = layoutParams.also {
                                            it.height = listHeight
                                        }
                                    }
                                }
                            }
                        } else if (isImeShowing ) {
                            isImeShowing = false
                            val userListHeight = getMaxPanelHeight()
                            if (mUserListPanel.mListHeight != userListHeight) {
                                DebugLog.d(TAG, "onIMEChanged reset")
                                mUserListPanel.mListHeight = userListHeight
                                mUserListPanel.mUserList.apply {
                                    layoutParams = layoutParams.also {
                                        it.height = userListHeight
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun startEditStrag(viewHolder: RecyclerView.ViewHolder) {
        // A new drag is ignored while one is already running.
        if (mItemTouchHelper.isDragging) {
            DebugLog.d(TAG, "start edit is in isDragging")
            return
        }
        mItemTouchHelper.startDrag(viewHolder)

        viewHolder.itemView.apply {
            // After the drag starts, the item view is shifted by (-2, 2) and its scale is reset to
            // 1.
            val animationDy = 2
            val animationDx = -2
            scrollBy(animationDx, animationDy)
            scaleX = 1.0f
            scaleY = 1.0f
            invalidate()
        }
    }
}

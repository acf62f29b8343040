package com.oplus.view.calvovo.userpanel

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.PathInterpolator
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.PanelMainView
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneAdapter
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.utils.performAddAnim
import com.oplus.view.utils.ResourceUtil
import java.lang.reflect.Field
import java.lang.reflect.Method
import ka.r_2
import kotlin.math.ceil

class UserPanelView(
   context: Context,
   attrs: AttributeSet?,
   defStyleAttr: Int,
   defStyleRes: Int,
   touchHandlerEnable: Boolean
) : BaseViewGroup<com.oplus.view.calvovo.userpanel.UserPanelView.UserPanelViewTouchHandler?>(context, attrs, defStyleAttr, defStyleRes, touchHandlerEnable),
   IEditStateSensitiveChild,
   IAddStateProvider {
    /**
     * These reflection handles must be set before playUserListChangeAnimation or
     * resetUserListPositionTop runs. Being lateinit, they throw otherwise.
     */
    private lateinit var mCachedViewsField: Field
    private lateinit var mRecyclerField: Field
    private lateinit var mOverScrollMethod: Method
    private lateinit var mRecentViewData: AppLabelData
    private lateinit var mScenePanelData: AppLabelData
    private lateinit var mSceneAskData: AppLabelData
    private lateinit var mUserData: ArrayList<AppLabelData>
    private lateinit var mPanelData: ArrayList<AppLabelData>
    private lateinit var mSceneDataShowing: ArrayList<SceneLabelData>
    private lateinit var mRecentDataShowing: List<AppLabelData>
    private lateinit var mSettingValue: ArrayList<Boolean>
    private lateinit var mSceneLoadingState: com.oplus.view.calvovo.userpanel.UserPanelView.SceneLoadingState
    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mUserDataBinder: IUserListDataHandler? = null
    private var mIsSceneAnimEnable: Boolean = false
    private lateinit var mSceneAdapter: SceneAdapter

    /**
     * Cleared and nulled by resetUserListPositionTop.
     */
    internal var mAnimator: ValueAnimator? = null
    private var isCollapseAnimating = false
    private var isExpandAnimating = false
    private var isSceneListExpanding = false
    private var isSceneCollapsedTop = false
    lateinit var mItemAnimator: RecyclerView.ItemAnimator
    lateinit var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView

    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE,
        STATE_TWO,
        STATE_THREE;
    }

    /**
     * Moves by removing the item by equality and re-inserting it, so with equal duplicates the
     * first equal entry is the one taken out. Both indices are checked against the size before
     * removal, so toIndex == size - 1 still works: for size 5, moving 1 to 4 leaves 4 items and
     * the add at 4 appends.
     */
    private fun movePanelListData(fromIndex: Int, toIndex: Int) {
        val panelSize: Int = this.mPanelData.size
        if (fromIndex >= 0 && fromIndex < panelSize && toIndex >= 0 && toIndex < panelSize) {
            val item: AppLabelData = this.mPanelData.get(fromIndex)
            this.mPanelData.remove(item)
            this.mPanelData.add(toIndex, item)
        } else {
            DebugLog.w("UserPanelView", "the index of item in panel data list is null:" + fromIndex)
        }
    }

    /**
     * Same reorder as movePanelListData, but on the user list, and the binder is told the item's
     * new index after the move.
     */
    private fun moveUserListData(fromIndex: Int, toIndex: Int) {
        val size: Int = this.mUserData.size
        if (fromIndex >= 0 && fromIndex < size && toIndex >= 0 && toIndex < size) {
            val item: AppLabelData = this.mUserData.get(fromIndex)
            this.mUserData.remove(item)
            this.mUserData.add(toIndex, item)
            if (this.mUserDataBinder != null) {
                mUserDataBinder!!.onPositionChange(item, toIndex)
            }
        } else {
            DebugLog.w("UserPanelView", "the index of item in user list is null:" + fromIndex)
        }
    }

    internal fun notifyParentEditButtonClicked() {
        if (!this.isAnimating) {
            val provider: IEditStateProvider? = this.stateProvider
            if (provider != null) {
                provider.onEdit()
            }
        }
    }

    internal fun onItemClick(position: Int, clickType: Int) {
        if (position >= 0 && position < this.mPanelData.size && !this.isAnimating) {
            DebugLog.i("UserPanelView", "clickType $clickType")
            val item: AppLabelData = this.mPanelData.get(position)
            val key = item.key
            val provider: IEditStateProvider? = this.stateProvider
            val isInEdit: Boolean = provider?.isInEditState() ?: false
            // In edit state a click removes the item from both lists. The adapter is notified at
            // the clicked position, which was its index in mPanelData. The binder is still called
            // afterwards with isInEdit true.
            if (isInEdit) {
                this.mUserData.remove(item)
                this.mPanelData.remove(item)
                val adapter = this.mUserList.adapter
                if (adapter != null) {
                    adapter.notifyItemRemoved(position)
                }

                this.notifyRemoved(key)
            }

            item.entryBean?.clickType = clickType
            // The panel closes only outside edit state and only when the binder reports the click
            // as handled.
            if (this.mUserDataBinder != null && mUserDataBinder!!.onItemClick(item, isInEdit) && !isInEdit && provider != null) {
                provider.closePanelImmediately(1)
            }
        }
    }

    internal fun onItemLongClick(holder: RecyclerView.ViewHolder) {
        val position: Int = holder.absoluteAdapterPosition
        if (position >= 0 && position < this.mPanelData.size && !this.isAnimating) {
            val stateProvider: IEditStateProvider? = this.stateProvider
            // In edit state a long press starts dragging. Outside it, only user apps the binder
            // accepts go to split screen.
            if (stateProvider != null && stateProvider.isInEditState()) {
                this.startEditStrag(holder)
            } else {
                val info: AppLabelData = this.mPanelData.get(position)
                if (info.viewType == ViewType.USER_APP && this.mUserDataBinder != null && mUserDataBinder!!.canSplitScreen(holder.itemView, info)) {
                    this.startSplitScreen(holder.itemView, info)
                }
            }
        }
    }

    internal fun onRecentItemClick(position: Int) {
        if (!this.isAnimating) {
            // Recent clicks act only when exactly two recent items are showing.
            if (this.mRecentDataShowing.size == 2) {
                val recentDataBinder: IRecentDataHandler? = this.mRecentDataBinder
                val handled: Boolean = if (recentDataBinder == null) {
                    false
                } else {
                    val data: AppLabelData = this.mRecentDataShowing.get(position)
                    // A null state provider counts as edit state here, unlike onItemClick, where
                    // null means not editing.
                    recentDataBinder.onItemClick(data, this.stateProvider?.isInEditState() != false)
                }
                if (handled) {
                    val provider: IEditStateProvider? = this.stateProvider
                    if (provider != null) {
                        provider.closePanelImmediately()
                    }
                }
            }
        }
    }

    internal fun onRecentItemLongClick(position: Int, view: View) {
        val builder = StringBuilder()
        builder.append("isAnimating() ")
        builder.append(this.isAnimating)
        DebugLog.d("UserPanelView", builder.toString())
        if (!this.isAnimating) {
            val provider: IEditStateProvider? = this.stateProvider
            // Split screen from a recent item is offered only outside edit state.
            if ((provider == null || !provider.isInEditState()) && position < this.mRecentDataShowing.size) {
                val userDataBinder: IUserListDataHandler? = this.mUserDataBinder
                if (userDataBinder != null && userDataBinder.canSplitScreen(view, this.mRecentDataShowing.get(position))) {
                    this.startSplitScreen(view, this.mRecentDataShowing.get(position))
                }
            }
        }
    }

    private fun performAddAnimation(panelView: UserPanelView, position: Int) {
        val holder: RecyclerView.ViewHolder? = panelView.mUserList.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            val view: View = holder.itemView
            if (view != null) {
                val addAnimator: ValueAnimator? = view.performAddAnim()
                if (addAnimator != null) {
                    val itemAnimator: RecyclerView.ItemAnimator? = panelView.mUserList.getItemAnimator()
                    val duration: Long
                    if (itemAnimator == null) {
                        duration = 0L
                    } else {
                        duration = itemAnimator.getAddDuration()
                    }

                    val timedAnimator: ValueAnimator? = addAnimator.setDuration(duration)
                    if (timedAnimator != null) {
                        timedAnimator.start()
                    }
                }
            }
        }
    }

    /**
     * The edit button fades only when the user list is empty. Showing fades it from 0 to 1, hiding
     * from 1 to 0.
     */
    private fun playEmptyListAnimation(show: Boolean) {
        if (show && mUserData.isEmpty()) {
            this.animateEditButtonAlpha(0.0f, 1.0f, show, 100L)
        }

        if (!show && mUserData.isEmpty()) {
            this.animateEditButtonAlpha(1.0f, 0.0f, show)
        }
    }

    private fun playUserListChangeAnimation(show: Boolean) {
        val size: Int = mPanelData.size
        var index = 0

        // Covers only holders currently attached at adapter positions 0 to size - 1.
        while (index < size) {
            val position = index++
            val holder: UserDataViewHolder? = this.mUserList.findViewHolderForAdapterPosition(position) as? UserDataViewHolder
            if (holder != null) {
                holder.notifyStateChange(show, this.isShowAppLabel)
            }
        }

        // Holders kept in the recycler's cache are not found by adapter position, so reach them by reflection.
        val recycler = this.mRecyclerField.get(this.mUserList) as RecyclerView.Recycler
        val cachedViews = this.mCachedViewsField.get(recycler) as List<*>
        for (cached in cachedViews) {
            val holder: UserDataViewHolder = (cached as? UserDataViewHolder) ?: continue
            holder.notifyStateChange(show, this.isShowAppLabel)
        }
        // The folder holder is rebound with the panel data and settings instead of only being
        // notified of the state change.
        val folderHolder: UserDataViewHolder? = this.findViewHolder(ViewType.APP_FOLDER)
        if (folderHolder != null) {
            folderHolder.bindAppFolderData(mPanelData, mSettingValue, show)
        }
    }

    private fun refreshDataHolderForUserPanelAction(panelView: UserPanelView) {
        runSafely(panelView.mUserList) {
            panelView.mUserList.adapter?.notifyDataSetChanged()
        }
    }

    internal fun refreshRecentDataZone() {
        DebugLog.d("UserPanelView", "refreshRecentDataZone...")
        val stateProvider = this.stateProvider
        // Both insertion and removal are skipped in edit state or while animating, so the list is
        // never restructured mid-edit or mid-animation.
        if ((stateProvider == null || !stateProvider.isInEditState()) && !this.isAnimating) {
            val includeRecentData = isShowRecentData
            // The recent entry goes right after the scene panel if present, else right after the
            // scene ask item, else at 0. With the scene panel at 0, it lands at 1.
            if (includeRecentData && !this.mPanelData.contains(this.mRecentViewData)) {
                val scenePanelIndex = mPanelData.indexOf(this.mScenePanelData)
                val sceneAskIndex = mPanelData.indexOf(this.mSceneAskData)
                var newIndex = 0
                if (scenePanelIndex >= 0) {
                    newIndex = scenePanelIndex + 1
                } else if (sceneAskIndex >= 0) {
                    newIndex = sceneAskIndex + 1
                }
                this.mPanelData.add(newIndex, this.mRecentViewData)
                val adapter = this.mUserList.adapter
                adapter?.notifyItemInserted(newIndex)
            } else {
                val oldRecentIndex = this.mPanelData.indexOf(this.mRecentViewData)
                if (!this.isShowRecentData && oldRecentIndex >= 0) {
                    this.mPanelData.removeAt(oldRecentIndex)
                    val adapter = this.mUserList.adapter
                    adapter?.notifyItemRemoved(oldRecentIndex)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun refreshSceneList() {
        var needRefresh = false
        val stateProvider = this.stateProvider
        val isInEditState = stateProvider?.isInEditState() ?: false
        val sceneAskFunction = SceneCommonUtil.checkSceneAskFunction()
        val builder = StringBuilder()
        builder.append("refreshSceneList inEdit ")
        builder.append(isInEditState)
        builder.append(" isAnimating ")
        builder.append(this.isAnimating)
        builder.append(" showScene ")
        builder.append(this.isShowSceneData)
        builder.append(" sceneAskFunction ")
        builder.append(sceneAskFunction)
        DebugLog.d("UserPanelView", builder.toString())
        if (!isInEditState && !this.isAnimating) {
            // The scene panel is dropped whenever scene data is hidden or the ask function is on,
            // and the panel view is hidden as well.
            if (!this.isShowSceneData || sceneAskFunction) {
                if (this.mPanelData.contains(this.mScenePanelData)) {
                    this.mPanelData.remove(this.mScenePanelData)
                    val adapter = this.mUserList.adapter
                    adapter?.notifyDataSetChanged()
                }
                this.mUserListPanel.setScenePanelVisibility(View.GONE)
                return
            }
            // Both indices are read before any removal. scenePanelIndex is only compared with -1,
            // so the shift caused by removing the ask item does not matter.
            val sceneAskIndex = mPanelData.indexOf(this.mSceneAskData)
            val scenePanelIndex = mPanelData.indexOf(this.mScenePanelData)
            if (sceneAskIndex >= 0) {
                this.mPanelData.removeAt(sceneAskIndex)
                needRefresh = true
            }
            if (scenePanelIndex == -1) {
                this.mPanelData.add(0, this.mScenePanelData)
                needRefresh = true
            }
            // Items may have been removed and inserted at different places, so the whole list is
            // refreshed. With no structural change, the existing scene holder is just rebound in
            // place.
            if (needRefresh) {
                val adapter = this.mUserList.adapter
                adapter?.notifyDataSetChanged()
            } else {
                val holder = findViewHolder(ViewType.SCENE_PANEL)
                val holderLog = StringBuilder()
                holderLog.append("refreshSceneList findViewHolder ")
                holderLog.append(holder?.viewType)
                holderLog.append(' ')
                holderLog.append(holder)
                holderLog.append(' ')
                DebugLog.d("UserPanelView", holderLog.toString())
                holder?.bindScenePanelData(App.sContext, this.mSceneAdapter)
            }
            this.refreshScenePanel()
            if (!this.mIsSceneAnimEnable) {
                return
            }
            // The flag is cleared before the call, so the scene guide animation is requested at
            // most once each time it is enabled.
            this.mIsSceneAnimEnable = false
            val provider = this.stateProvider
            val hasScene = !this.mSceneDataShowing.isNullOrEmpty()
            provider?.reallyPlaySceneGuideAnimation(hasScene)
        }
    }

    internal fun refreshScenePanel() {
        if (!SceneCommonUtil.sceneTitleAvailable() || this.mSceneDataShowing.size == 0) {
            this.mUserListPanel.setScenePanelVisibility(View.GONE)
            return
        }

        // While visible, the panel is opaque only when the scene list is collapsed to the top, and
        // transparent otherwise.
        this.mUserListPanel.setSceneThumbData(mSceneDataShowing)
        this.mUserListPanel.setScenePanelVisibility(View.VISIBLE)
        if (this.isSceneCollapsedTop) {
            this.mUserListPanel.setScenePanelAlpha(1.0F)
            return
        }

        this.mUserListPanel.setScenePanelAlpha(0.0F)
    }

    internal fun refreshUserListHeight() {
        DebugLog.d("UserPanelView", "refreshUserListHeight isSceneCollapsedTop " + this.isSceneCollapsedTop)
        if (!this.isSceneCollapsedTop) {
            val itemTotalHeight = SizeUtil.getItemTotalHeight()
            val maxPanelHeight = this.maxPanelHeight
            val sHeight = this.calculateSuitableHeight(itemTotalHeight, maxPanelHeight)
            val sizeLog = StringBuilder()
            sizeLog.append("refreshUserListHeight userData.size ")
            sizeLog.append(this.mUserData.size)
            sizeLog.append(" recentData.size ")
            sizeLog.append(this.mRecentDataShowing.size)
            sizeLog.append(" sceneData.size ")
            sizeLog.append(this.mSceneDataShowing.size)
            DebugLog.d("UserPanelView", sizeLog.toString())
            val heightLog = StringBuilder()
            heightLog.append("refreshUserListHeight itemTotalHeight ")
            heightLog.append(itemTotalHeight)
            heightLog.append(" maxHeight ")
            heightLog.append(maxPanelHeight)
            heightLog.append(" suitableHeight ")
            heightLog.append(sHeight)
            heightLog.append(" mUserListPanel.height ")
            heightLog.append(this.mUserListPanel.height)
            DebugLog.d("UserPanelView", heightLog.toString())
            // Layout params change only when the height differs, which avoids an extra layout
            // request.
            if (sHeight != this.mUserListPanel.height) {
                val panel: View = this.mUserListPanel
                panel.updateLayoutParams {
                    height = sHeight
                }
            }

            // The parent must be a PanelMainView, or this cast throws. The scene list is collapsed
            // only while the panel is preparing to drag or dragging.
            val panelMainView = getParent() as PanelMainView
            if (panelMainView.mState == PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING || panelMainView.mState == PanelMainView.State.EDGE_PANEL_DRAGGING) {
                this.collapseSceneListIfNeed()
            }
        }
    }

    private fun resetAnimateFlags() {
        this.isCollapseAnimating = false
        this.isExpandAnimating = false
        this.isSceneListExpanding = false
    }

    private fun resetSceneLoadingState() {
        val builder = StringBuilder()
        builder.append("resetSceneLoadingState showSceneData ")
        builder.append(this.isShowSceneData)
        builder.append(" viewTypes ")
        val viewTypes = this.mPanelData.map { it.viewType }
        builder.append(r_2.l(viewTypes))
        DebugLog.d("UserPanelView", builder.toString())
        val holder: UserDataViewHolder? = this.findViewHolder(ViewType.SCENE_LOADING)
        if (holder != null) {
            holder.stopSceneLoading()
        }

        if (holder != null) {
            holder.removeLoadingRunnable()
        }

        // The adapter refresh runs only after the loading holder has stopped and lost its pending
        // runnable. The state returns to UNDEFINE last.
        runSafely(this.mUserList) {
            this.mUserList.adapter?.notifyDataSetChanged()
        }
        this.mSceneLoadingState = com.oplus.view.calvovo.userpanel.UserPanelView.SceneLoadingState.UNDEFINE
    }

    private fun resetUserListPositionTop() {
        DebugLog.d("UserPanelView", "resetUserListPositionTop")
        // Listeners are removed after cancel, so no update or end callbacks fire from the
        // discarded animator.
        if (this.mAnimator != null) {
            DebugLog.d("UserPanelView", "resetUserListPositionTop mCollapseAnimator cancel")
            this.mAnimator?.cancel()
            this.mAnimator?.removeAllListeners()
            this.mAnimator?.removeAllUpdateListeners()
            this.mAnimator = null
        }

        this.mUserList.itemAnimator = this.mItemAnimator
        try {
            this.mUserList.stopScroll()
            // Any failure of the reflected call or the scroll is logged, not thrown.
            this.mOverScrollMethod.invoke(this.mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
            val itemTotalHeight = SizeUtil.getItemTotalHeight()
            // Scrolls up by the full item height, which RecyclerView stops at the top of the list.
            this.mUserList.scrollBy(0, -itemTotalHeight)
        } catch (e: Exception) {
            DebugLog.e("UserPanelView", "resetUserListPositionTop " + e.message)
        }
    }

    private fun scrollToEnd() {
        val itemHeight = ResourceUtil.getDimension(R.dimen.user_item_height).toInt()
        val layoutManager = this.mUserList.layoutManager as GridLayoutManager
        val lastVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition()
        // Counts the items after the last completely visible one. The list is scrolled two items
        // per row. For example, with 10 items and position 5 last visible, 4 are hidden, which is
        // 2 rows, so it scrolls 2 * itemHeight. If nothing is completely visible, the position is
        // -1 and every item counts as hidden.
        val lastHiddenPos = mPanelData.size - lastVisiblePos - 1
        if (lastHiddenPos > 0) {
            val rows = ceil(lastHiddenPos / 2.0f).toInt()
            val allHeight = itemHeight * rows
            var lastDistance = 0
            val animator = ValueAnimator()
            animator.setIntValues(0, allHeight)
            // The animated value is the total distance so far, so only the difference from the
            // previous frame is scrolled.
            animator.addUpdateListener { updatedAnimator ->
                val distance = updatedAnimator.animatedValue as Int
                this.mUserList.scrollBy(0, distance - lastDistance)
                lastDistance = distance
            }
            val itemAnimator = mUserList.itemAnimator
            val duration = if (itemAnimator == null) 0L else itemAnimator.moveDuration
            animator.setDuration(duration)
            animator.setInterpolator(AccelerateDecelerateInterpolator())
            animator.start()
        }
    }

    companion object {
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.5F, 0.2F, 0.2F, 1.0F)
    }
}

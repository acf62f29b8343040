package com.oplus.view.calvovo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.data.LabelDataManager
import com.oplus.utils.postOnMainThread
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator

class UserPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attrs), LabelDataManager.DataListener,
        IAddStateProvider, IEditStateSensitiveChild, ImageDataHandlerGetter {

    /** 分屏中标志位 **/
    private var isSplittingScreen = false

    private val mSceneData = ArrayList<SceneLabelData>()
    private val mSceneDataShowing = ArrayList<SceneLabelData>()
    private val mRecentData = ArrayList<AppLabelData>()
    val mUserData = ArrayList<AppLabelData>()
    val mRecentDataShowing = ArrayList<AppLabelData>()
    lateinit var mPanelCell: PanelNestedScrollView
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentDivider: View
    val mSettingValue = arrayOf(false, false, false)

    var mUserList: RecyclerView? = null
        private set
    var mUserDataBinder: IUserListDataHandler? = null

    private var mIsSceneAnimEnable = false
    private var mHasPhysicsInited = false

    private var mIsPanelScaling = false

    // item drag listener
    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    // scene list status
    private var isCollapsed = false
    private var mPanelWidth = 0
    private var mSplitPosition = 0

    /**
     * edge panel show guide tips
     * @param list scene tips data
     */
    fun setSceneData(list: List<SceneLabelData>) {
        mSceneList.visibility = View.VISIBLE
        mSceneData.clear()
        mSceneData.addAll(list)
        // In edit state the data is stored but not filtered or shown, and the guide animation flag
        // stays unchanged.
        if (getStateProvider()?.isInEditState() == true) {
            DebugLog.d(TAG, "setSceneData in edit state")
            return
        }
        mIsSceneAnimEnable = true
        filterSceneData()
        refreshSceneList()
    }

    private fun filterSceneData() {
        mSceneDataShowing.clear()
        if (mSceneData.isNotEmpty()) {
            // With no user labels there is nothing to deduplicate against, so every scene is
            // shown.
            if (mUserData.isEmpty()) {
                DebugLog.w(TAG, "filterSceneData mUserData empty")
                mSceneDataShowing.addAll(mSceneData)
                return
            }
            val sceneId = mSceneData.map { it.text }
            val userLabels = mUserData.map { it.text }
            var filter = true
            // add one scene at a time, then recalculate how many user labels still fit
            loop@ while (filter) {
                val maxCellHeight = getMaxCellHeight()
                val showCount = calculateUserListShowCount(maxCellHeight)
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "filterSceneData showCount=$showCount")
                }
                // A negative showCount is treated as "no limit", so the whole user list is matched
                // and subList is never called with a negative end.
                val userFilter = if (userLabels.size > showCount && showCount >= 0) {
                    userLabels.subList(0, showCount)
                } else {
                    userLabels
                }
                val sceneShowLabelList = mSceneDataShowing.map { it.text }
                var removeUserLabel: Boolean
                for (i in sceneId.indices) {
                    val sceneLabel = sceneId[i]
                    if (!sceneShowLabelList.contains(sceneLabel)) {
                        removeUserLabel = false
                        for (labelMixed in userFilter) {
                            if (sceneLabel == labelMixed) {
                                removeUserLabel = true
                                break
                            }
                        }
                        if (!removeUserLabel) {
                            mSceneDataShowing.add(mSceneData[i])
                            continue@loop
                        }
                    }
                }

                filter = false
            }
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "filterSceneData result $mSceneDataShowing")
        }
    }

    private fun refreshSceneList() {
        // While the panel is scaling or physics is active, the refresh is dropped rather than
        // queued.
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshSceneList() panel is in drag state")
            return
        }
        postOnMainThread {
            if (isShowSceneData) {
                mSceneList.recycledViewPool.clear()
                val sceneAdapter = mSceneList.adapter as SceneAdapter
                val totalHeight = sceneAdapter.getItemTotalHeight()
                adaptSceneListSize(totalHeight)
                mSceneList.adapter!!.notifyDataSetChanged()
            } else {
                mSceneList.visibility = View.GONE
            }
        }
    }

    /**
     * mSettingValue holds three flags, read as scene data, recent data and app label, by index 0,
     * 1 and 2.
     */
    val isShowSceneData: Boolean
        get() = mSettingValue[0]

    val isShowRecentData: Boolean
        get() = mSettingValue[1]

    val isShowAppLabel: Boolean
        get() = mSettingValue[2]

    private fun adaptSceneListSize(height: Int) {
        // In portrait the scene list changes height. In landscape only the collapsed width is
        // reapplied, without animation.
        if (isPortrait) {
            changeSceneListHeight(height)
        } else {
            DebugLog.d(TAG, "adaptSceneListSize isCollapsed $isCollapsed")
            if (isCollapsed) {
                val sceneAdapter = mSceneList.adapter as SceneAdapter
                val itemCollapseWidth = sceneAdapter.getItemCollapseWidth()
                changeSceneListWidth(itemCollapseWidth, false)
            }
            if (mIsSceneAnimEnable) {
                mIsSceneAnimEnable = false
                getStateProvider()?.reallyPlaySceneGuideAnimation(mSceneDataShowing.isNullOrEmpty().not())
            }
        }
    }

    val isPortrait: Boolean
        get() = ResourceUtil.isCompatPortrait()

    fun collapseIfNeeded() {
        DebugLog.d(TAG, "collapseIfNeeded isCollapsed $isCollapsed isPortrait $isPortrait")
        // A repeated call does nothing. In portrait only the flag changes; the width is applied
        // later by adaptSceneListSize.
        if (isCollapsed) {
            return
        }
        isCollapsed = true
        if (!isPortrait) {
            val sceneAdapter = mSceneList.adapter as SceneAdapter
            val width = sceneAdapter.getItemCollapseWidth()
            changeSceneListWidth(width)
        }
    }

    private fun changeSceneListWidth(width: Int, withAnim: Boolean = true) {
        val childCount = mSceneList.childCount
        for (i in 0 until childCount) {
            // Each item starts 20 ms after the one before it, giving a staggered animation.
            // Holders not bound at a position are skipped.
            val holder = mSceneList.findViewHolderForAdapterPosition(i) as? SceneHolder
            holder?.changeWidth(
                i * 20L, width, getStateProvider()?.isLeftSide() == true, withAnim
            )
        }
    }

    private fun changeSceneListHeight(height: Int) {
        val animator = mSceneList.getCommonAnimator()!!
        // Listeners are removed before cancel() so that the previous run's end listener cannot
        // fire and overwrite the height or play the guide animation again.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(mSceneList.measuredHeight, height)
        animator.addUpdateListener { valueAnimator ->
            mSceneList.updateLayoutParams {
                this.height = valueAnimator.animatedValue as Int
            }
        }
        // On end the exact target height is applied and the guide animation plays at most once per
        // setSceneData. It only plays when the list has height and scenes.
        animator.addListener(doLast = {
            mSceneList.updateLayoutParams { this.height = height }
            if (mIsSceneAnimEnable) {
                mIsSceneAnimEnable = false
                getStateProvider()?.reallyPlaySceneGuideAnimation(
                    height > 0 && mSceneDataShowing.isNullOrEmpty().not()
                )
            }
            mSceneList.setCommonAnimator(null)
        })
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.duration = 400
        animator.start()
    }

    private fun changeSceneListHeightWithNoAnimation(height: Int) {
        mSceneList.updateLayoutParams { this.height = height }
    }

    fun expandIfNeeded() {
        DebugLog.d(TAG, "expandIfNeeded isCollapsed $isCollapsed isPortrait $isPortrait")
        // This runs only after a collapse, and it restores the width to mPanelWidth in landscape.
        if (!isCollapsed) {
            return
        }
        isCollapsed = false
        if (!isPortrait) {
            changeSceneListWidth(mPanelWidth)
        }
    }

    /**
     * edge panel show recent data
     */
    private fun setRecentData(list: List<AppLabelData>) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "setRecentData " + list.joinToString())
        }
        if (getStateProvider()?.isInEditState() == true) {
            return
        }
        mRecentData.clear()
        mRecentData.addAll(list)

        // The recent zone is filtered first, because scene filtering afterwards depends on the
        // space the user list now takes.
        filterRecentData()

        refreshEditBtnText()
        if (mUserData.isNullOrEmpty() || mRecentDataShowing.isNullOrEmpty()) {
            mRecentDivider.visibility = GONE
        }
        refreshRecentDataZone()
        refreshUserListDataZoneHeight()
        filterSceneData()
        refreshSceneList()
    }

    private fun filterRecentData() {
        mRecentDataShowing.clear()
        // Recent items are shown only in pairs, taken from items not already visible in the user
        // list. Fewer than two leaves the zone empty.
        if (mRecentData.size > 1) { // recent need 2 icon at least
            val adapter = mUserList?.adapter as? UserListAdapter
            // An item height of 0 or less, or no adapter, leaves the recent zone empty because the
            // fitting count cannot be computed.
            if ((adapter?.itemHeight ?: -1) > 0) {
                val showCount = calculateUserListShowCount(getMaxCellHeight())
                val filteredData = if (mUserData.size < showCount) {
                    mUserData
                } else {
                    mUserData.subList(0, showCount)
                }

                for (item in mRecentData) {
                    if (!filteredData.contains(item)) {
                        mRecentDataShowing.add(item)
                    }
                    // At most two recent items are ever shown.
                    if (mRecentDataShowing.size == 2) {
                        break
                    }
                }
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "mRecentDataShowing filter-size = $showCount ")
                }
                if (mRecentDataShowing.size < 2) {
                    mRecentDataShowing.clear()
                }
            }
        }
    }

    private fun refreshRecentDataZone(delay: Boolean = false) {
        DebugLog.d(TAG, "refreshRecentDataZone")
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshRecentDataZone() panel is in drag state")
            return
        }
        val run = Runnable {
            mUserList?.adapter?.notifyDataSetChanged()
            refreshUserListDataZoneHeight(delay)
        }
        // With delay set to true the refresh runs at once on the calling thread; otherwise it is
        // posted to the main thread.
        if (delay) {
            run.run()
        } else {
            postOnMainThread { run.run() }
        }
    }

    /**
     * Refreshes of the scene list and the recent zone are skipped while this is true.
     */
    val isDraggingPanel: Boolean
        get() = mIsPanelScaling || mHasPhysicsInited

    private fun initUserList(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mPanelCell.setMTouchHelper(mItemTouchHelper)
        mUserList?.itemAnimator = CalvoVoItemAnimator()
        mUserList?.setHasFixedSize(true)
        mUserList?.setItemViewCacheSize(20)
        mUserList?.isDrawingCacheEnabled = true
        mUserList?.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        val mOpenSplitClickListener = { holder: RecyclerView.ViewHolder ->
            if (!isDraggingPanel) {
                if (getStateProvider()?.isInEditState() == true) {
                    // start drag in edit mode
                    startEditStrag(holder)
                } else {
                    // Taps on positions beyond mUserData, such as recent items, do not start a
                    // split.
                    if (holder.adapterPosition < mUserData.size) {
                        // check is allowed open split screen
                        val data = mUserDataBinder
                        if (data != null && data.canSplitScreen(mUserData[holder.adapterPosition])) {
                            // remember the clicked position
                            mSplitPosition = 1 or (holder.adapterPosition shl 1)
                            // start split screen
                            startSplitScreen(holder.itemView, mUserData[holder.adapterPosition])
                        }
                    }
                }
            }
        }
        val adapter = UserListAdapter(
            mUserData,
            mRecentDataShowing,
            mSettingValue,
            this,
            this,
            { holder: RecyclerView.ViewHolder ->
                if (!isDraggingPanel && holder.adapterPosition in mUserData.indices) {
                    mUserDataBinder?.onItemClick(holder.itemView, mUserData[holder.adapterPosition])
                }
            },
            mOpenSplitClickListener
        )
        mUserList?.adapter = adapter
        mItemTouchHelper.attachToRecyclerView(mUserList)
        //set mLayoutManager
        mUserList?.layoutManager = object : GridLayoutManager(context, 2) {
            // Predictive item animations are turned off for this two-column grid.
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
    }

    private fun startEditStrag(holder: RecyclerView.ViewHolder) {
        // A second drag is not started while one is in progress.
        if (mItemTouchHelper.isDragging) {
            DebugLog.d(TAG, "start edit is in isDragging")
            return
        }
        mItemTouchHelper.startDrag(holder)
        val userView = holder.itemView
        // The offset is 5% of the width. For example, a 200px item gives extra = 10, and
        // scrollBy(-10, 10) is applied while the scale is reset to 1.
        val extra = (userView.width * (1.1f - 1f) / 2f).toInt()
        userView.scrollBy(-extra, extra)
        userView.scaleX = 1f
        userView.scaleY = 1f
        userView.invalidate()
    }

    fun isSplittingScreen(): Boolean = isSplittingScreen

    companion object {
        private const val TAG = "UserPanelView"
        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.38f, 1.25f, 0.2f, 1f)
    }


}

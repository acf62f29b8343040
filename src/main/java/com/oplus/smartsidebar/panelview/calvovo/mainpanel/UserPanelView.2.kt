package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.animation.PathInterpolator
import androidx.core.animation.addListener
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.StrokeAnimManager
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.HoverMoveUtil
import com.oplus.smartsidebar.utils.getCommonAnimator
import com.oplus.smartsidebar.utils.setScaledElevation
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

class UserPanelView(context: Context) : COUICardView(context), IAddStateProvider, PanelSetting {
    companion object {
        private const val TAG = "UserPanelView"
        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }

    val mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView
    var mPanelLayoutTop = 0
    private var mOverScrollMethod: Method
    
    private var isTouched = false

    private var isShowAppLabel = false
    
    private var mRecentAppData: AppLabelData
    private var mAllIconData: AppLabelData
    private var mEditIconData: AppLabelData
    private var mRecentFileData: AppLabelData
    private var mPriviVexData: AppLabelData
    private var mEditOccupancyData: AppLabelData
    
    private var mPanelData: ArrayList<TitleLabelData>

    /**
     * Linear blend of each ARGB channel from colorStart to colorEnd, clamped to 0..255. toInt
     * truncates, so channels 0 and 255 at fraction 0.5 give 127.
     */
    private fun computeGradientColor(colorStart: Int, colorEnd: Int, fraction: Float): Int {
        val sr = Color.red(colorStart)
        val sg = Color.green(colorStart)
        val sb = Color.blue(colorStart)
        val sa = Color.alpha(colorStart)
        val er = Color.red(colorEnd)
        val eg = Color.green(colorEnd)
        val eb = Color.blue(colorEnd)
        val ea = Color.alpha(colorEnd)
        val dr = (sr + (er - sr) * fraction).toInt().coerceIn(0, 255)
        val dg = (sg + (eg - sg) * fraction).toInt().coerceIn(0, 255)
        val db = (sb + (eb - sb) * fraction).toInt().coerceIn(0, 255)
        val da = (sa + (ea - sa) * fraction).toInt().coerceIn(0, 255)
        return Color.argb(da, dr, dg, db)
    }
    
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    /**
     * Ends a touch; if a drag is in progress, the dragged item is restored into mUserList.
     */
    private fun doActionUpCancel() {
        isTouched = false
        if (mItemTouchHelper.isDragging()) {
            mItemTouchHelper.restore(mUserList)
        }
    }
    
    var isExpandAnimating = false

    /**
     * Switches the list to edit layout: removes the entry items, pads with placeholders, then
     * animates the panel to its maximum height over 400 ms.
     */
    private fun expandUserList() {
        DebugLog.d(TAG, "expandUserList ...")
        isExpandAnimating = true
        val priviVexHolder = findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        val recentFileHolder = findViewHolder(ViewType.RECENT_FILE_ENTER)
        val recentAppHolder = findViewHolder(ViewType.RECENT_APP)
        val viewTypes = mPanelData.map { it.viewType }
        val manager = mUserList.layoutManager as EditGridLayoutManager
        manager.changEditState(false)
        val firstVisiblePos = manager.findFirstVisibleItemPosition()
        val marginViewPos = viewTypes.indexOf(ViewType.MARGIN)
        // The margin item's top is used only while that item is on or below the first visible
        // position. A negative top is clamped to 0.
        val removeViewHeight = if (marginViewPos >= firstVisiblePos) {
            max(manager.findViewByPosition(marginViewPos)?.top ?: 0, 0)
        } else {
            0
        }
        DebugLog.d(
            TAG,
            "firstVisiblePos $firstVisiblePos marginViewPos $marginViewPos removeViewHeight $removeViewHeight"
        )
        // With no item animator, the removals and placeholder inserts below take effect without
        // their own animations. doLast puts mItemAnimator back.
        mUserList.itemAnimator = null
        // Each index is looked up again after the previous removal, so every notifyItemRemoved
        // call gets the position the item holds right now.
        val priviVexIndex = mPanelData.indexOf(mPriviVexData)
        if (priviVexIndex >= 0) {
            mPanelData.removeAt(priviVexIndex)
            mUserList.adapter?.notifyItemRemoved(priviVexIndex)
        }
        val recentFileIndex = mPanelData.indexOf(mRecentFileData)
        if (recentFileIndex >= 0) {
            mPanelData.removeAt(recentFileIndex)
            mUserList.adapter?.notifyItemRemoved(recentFileIndex)
        }
        val recentAppIndex = mPanelData.indexOf(mRecentAppData)
        if (recentAppIndex >= 0) {
            mPanelData.removeAt(recentAppIndex)
            mUserList.adapter?.notifyItemRemoved(recentAppIndex)
        }
        val allIconIndex = mPanelData.indexOf(mAllIconData)
        if (allIconIndex >= 0) {
            mPanelData.removeAt(allIconIndex)
            mUserList.adapter?.notifyItemRemoved(allIconIndex)
        }
        val editIconIndex = mPanelData.indexOf(mEditIconData)
        if (editIconIndex >= 0) {
            mPanelData.removeAt(editIconIndex)
            mUserList.adapter?.notifyItemRemoved(editIconIndex)
        }
        // Pad the list with occupancy placeholders up to 21 items
        val occupancyCount = 21 - mPanelData.size
        // If the list already holds 21 or more items, nothing is added. For example, 15 items get
        // 6 placeholders, announced as a range starting at 15.
        if (occupancyCount > 0) {
            for (i in 0 until occupancyCount) {
                mPanelData.add(mEditOccupancyData)
            }
            mUserList.adapter?.notifyItemRangeInserted(mPanelData.size - occupancyCount, occupancyCount)
        }
        val panelLayoutTopStart = mPanelLayoutTop
        val panelLayoutTopInEdit = getPanelLayoutTopInEdit()
        val panelLayoutTopDis = panelLayoutTopInEdit - panelLayoutTopStart
        val userListHeight = mUserListPanel.measuredHeight
        val maxPanelHeight = getMaxPanelHeight()
        val userListHeightDis = maxPanelHeight - userListHeight
        // When the full edit list is taller than the panel can grow, each frame scrolls to
        // lastItemPosition to keep it in view.
        val scrollToPos = MainPanelSizeHelper.getUserListHeight(true, true) > maxPanelHeight
        // Held in an IntRef so every frame of the update listener reads the same shared value.
        val lastItemPosition = Ref.IntRef()
        // Scroll target is the first placeholder, or the last item when no placeholder was added.
        lastItemPosition.element = mPanelData.indexOf(mEditOccupancyData)
        if (lastItemPosition.element < 0) {
            lastItemPosition.element = mPanelData.size - 1
        }
        mUserListPanel.setMListMarginTop(removeViewHeight)
        mUserListPanel.setMListHeight(userListHeight)
        mUserListPanel.layoutParams =
            mUserListPanel.layoutParams.apply { height = userListHeight }
        mStrokeAnimManager.setColumnEditEnable(true)
        val isPortrait = isPortrait()
        val isHoverMove = HoverMoveUtil.isHoverMove()
        val commonAnimator = getCommonAnimator(mUserListPanel)!!
        // Listeners are removed before cancel(), so a previous run's end or cancel handler cannot
        // fire and overwrite the state set here.
        commonAnimator.removeAllUpdateListeners()
        commonAnimator.removeAllListeners()
        commonAnimator.cancel()
        commonAnimator.setIntValues(userListHeight, maxPanelHeight)
        commonAnimator.addUpdateListener {
            expandUserListAnimUpdate(
                isPortrait, isHoverMove, this, panelLayoutTopStart, panelLayoutTopDis,
                userListHeight, userListHeightDis, removeViewHeight, removeViewHeight,
                priviVexHolder, recentFileHolder, recentAppHolder,
                scrollToPos, lastItemPosition, it
            )
        }
        val endMarginTop = panelLayoutTopInEdit
        val userPanelEndHeight = maxPanelHeight
        val userListEndMarginTop = 0
        // Runs on both end and cancel, so the final heights, alphas and elevation are applied even
        // if the animation is interrupted. It also detaches its listeners so the shared animator
        // does not keep them.
        val doLast: (Animator) -> Unit = {
            if (isPortrait() || isHoverMove) {
                mPanelLayoutTop = endMarginTop
            }
            mUserListPanel.setMListHeight(userPanelEndHeight)
            mUserListPanel.setMListMarginTop(userListEndMarginTop)
            mUserListPanel.layoutParams =
                mUserListPanel.layoutParams.apply { height = userPanelEndHeight }
            priviVexHolder?.itemView?.setAlpha(0f)
            recentFileHolder?.itemView?.setAlpha(0f)
            recentAppHolder?.itemView?.setAlpha(0f)
            setScaledElevation(this, 0f)
            mUserList.itemAnimator = mItemAnimator
            if (!isShowAppLabel()) {
                setAllItemLabelAlpha(1f)
            }
            mStrokeAnimManager.setStrokeAlpha(1f)
            isExpandAnimating = false
            commonAnimator.removeAllUpdateListeners()
            commonAnimator.removeAllListeners()
        }
        commonAnimator.addListener(onEnd = doLast, onCancel = doLast)
        commonAnimator.duration = 400L
        commonAnimator.interpolator = ENTER_EDIT_INTERPOLATOR
        commonAnimator.start()
        playUserListChangeAnimation(true)
    }
    
    /**
     * Per-frame expand step: panel height grows toward the max, the margin shrinks toward 0, and
     * the three entry holders fade out. Stroke alpha rises from 0 to 1 and elevation falls from 1
     * to 0.
     */
    private fun expandUserListAnimUpdate(isPortrait: Boolean, isHoverMove: Boolean,
                                         panel: UserPanelView, 
                                         mPanelLayoutTopStart: Int, panelLayoutTopDis: Int,
                                         userListHeight: Int, userListHeightDis: Int,
                                         marginHeight: Int, marginHeightDis: Int,
                                         priviVexHolder: BaseUserViewHolder?,
                                         recentFileHolder: BaseUserViewHolder?,
                                         recentAppHolder: BaseUserViewHolder?,
                                         scrollToPos: Boolean, lastItemPosition: Ref.IntRef,
                                         it2: ValueAnimator) {
        // The panel's top offset only moves in portrait or hover-move. Otherwise it keeps its
        // value.
        if (isPortrait || isHoverMove) {
            panel.mPanelLayoutTop =
                (mPanelLayoutTopStart + panelLayoutTopDis *
                        it2.animatedFraction).roundToInt()
        }
        panel.mUserListPanel.setMListHeight(
            (userListHeight + userListHeightDis * it2.animatedFraction)
                .roundToInt()
        )
        // removeViewHeight is passed as both start and distance, so the margin goes from that
        // height to 0. The clamp keeps rounding from going below 0.
        panel.mUserListPanel.setMListMarginTop(
            (marginHeight - marginHeightDis * it2.animatedFraction)
                .roundToInt().coerceAtLeast(0)
        )
        priviVexHolder?.itemView?.setAlpha(1 - it2.animatedFraction)
        recentFileHolder?.itemView?.setAlpha(1 - it2.animatedFraction)
        recentAppHolder?.itemView?.setAlpha(1 - it2.animatedFraction)
        if (scrollToPos) {
            panel.mUserList.scrollToPosition(lastItemPosition.element)
        }
        panel.mUserListPanel.layoutParams =
            panel.mUserListPanel.layoutParams.apply { height = it2.animatedValue as Int }
        if (!panel.isShowAppLabel()) {
            panel.setAllItemLabelAlpha(it2.animatedFraction)
        }
        panel.mStrokeAnimManager.setStrokeAlpha(it2.animatedFraction)

        setScaledElevation(panel, 1 - it2.animatedFraction)
    }

    /**
     * Per-frame collapse step, the reverse of the expand step. Entry holders fade in, stroke alpha
     * falls and elevation rises. The list is also scrolled by this frame's share of needScrollY.
     */
    private fun collapseUserListAnimUpdate(updateCount: Ref.IntRef,
                                           isPortrait: Boolean, isHoverMove: Boolean,
                                           panel: UserPanelView,
                                           mPanelLayoutTopStart: Int, panelLayoutTopDis: Int,
                                           priviVexHolder: BaseUserViewHolder?,
                                           recentFileHolder: BaseUserViewHolder?,
                                           recentAppHolder: BaseUserViewHolder?,
                                           lastFraction: Ref.FloatRef,
                                           needScrollY: Ref.FloatRef,
                                           marginTop: Int, marginView: Int, userListHeight: Int,
                                           userListHeightDis: Int, marginHeight: Int,
                                           marginHeightDis: Int,
                                           it2: ValueAnimator) {
        updateCount.element += 1
        if (isPortrait || isHoverMove) {
            panel.mPanelLayoutTop =
                (mPanelLayoutTopStart - panelLayoutTopDis *
                        it2.animatedFraction).roundToInt()
        }
        priviVexHolder?.itemView?.setAlpha(it2.animatedFraction)
        recentFileHolder?.itemView?.setAlpha(it2.animatedFraction)
        recentAppHolder?.itemView?.setAlpha(it2.animatedFraction)
        // Scrolls only the part of needScrollY covered since the previous frame, negated and
        // rounded up. For example, fraction 0.2 to 0.3 with needScrollY 500 gives -ceil(50) = -50.
        val iterationScrollRange = -ceil(
            (it2.animatedFraction - lastFraction.element) * needScrollY.element
        )
        lastFraction.element = it2.animatedFraction
        // Scrolling only happens when marginTop is greater than marginView.
        if (marginTop > marginView) {
            try {
                panel.mUserList.stopScroll()
                // Reset the list's over-scroll state through reflection before scrolling
                panel.mOverScrollMethod.invoke(
                    panel.mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false
                )
                panel.mUserList.scrollBy(0, iterationScrollRange.roundToInt())
            } catch (e: Exception) {
                DebugLog.e(TAG, "collapseUserList scrollBy ${e.localizedMessage}")
            }
        }
        panel.mUserListPanel.setMListHeight(
            (userListHeight - userListHeightDis * it2.animatedFraction)
                .roundToInt()
        )
        panel.mUserListPanel.setMListMarginTop(
            (marginHeight + marginHeightDis * it2.animatedFraction)
                .roundToInt().coerceAtLeast(0))
        panel.mUserListPanel.layoutParams =
            panel.mUserListPanel.layoutParams.apply {
                height = it2.animatedValue as Int
            }
        panel.mStrokeAnimManager.setStrokeAlpha(1 - it2.animatedFraction)

        setScaledElevation(panel, it2.animatedFraction)
    }

    internal lateinit var mItemAnimator: RecyclerView.ItemAnimator
    val mStrokeAnimManager: StrokeAnimManager
}

/*
 * Hosts the user list RecyclerView and, on demand, a recent-file panel or a transfer (PriviVex)
 * panel that is added beneath it at child index 0. Entering a panel snapshots the list's attached
 * children as CloneView objects placed around the entry item. It then wires callbacks through
 * which the panel resizes this view and queries the parent UserPanelView, hides the list, and
 * starts the panel's entry; entering one panel removes the other if it is attached. Exiting
 * destroys the panel, shows the list again and resets this view's height. Measure and layout
 * follow the edit state from a provider cached from the grandparent and the parent's animation
 * flags, and both auto-close checks share one timestamp.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.get
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IViewEditStateChildFinder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.filebag.view.RecentFilePanel
import com.oplus.smartsidebar.panelview.filebag.view.custom.CloneView
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexPanel
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.performCancelAnim
import com.oplus.smartsidebar.utils.performPressAnim
import kotlin.math.abs
import kotlin.math.ceil

/**
 * 放用户区Panel中的自定义控件
 */
@SuppressLint("ClickableViewAccessibility")
class UserListPanel(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs), View.OnTouchListener,
    IEditStateSensitiveChild {
    companion object {
        const val TAG = "UserListPanel"

        // 文件中转站自动关闭时长为5分钟，当该时段内再次“滑动”至对应的Page时，保持展开状态。
        private const val AUTO_CLOSE_FILE_PANEL_DURATION = 300 * 1000
    }

    /**
     * Fixed list height used while the parent runs its expand animation (edit state) or collapse
     * animation (non-edit state), or while the IME is showing, so the list does not track the
     * parent's changing height during those phases.
     */
    var mListHeight: Int = 0
    /**
     * Created in initUserList during init, before any measure or layout touches it.
     */
    lateinit var mUserList: COUIRecyclerView

    /**
     * Vertical offset at which onLayout places the top of the list.
     */
    var mListMarginTop = 0
    /**
     * Non-null only while a recent-file panel has been created; every exit path sets it back to
     * null.
     */
    var mRecentFilePanel: RecentFilePanel? = null
    var mPriviVexPanel: PriviVexPanel? = null
    /**
     * Shared by both auto-close checks; 0 means no slide-in has been recorded yet, and the
     * time-based close is then skipped.
     */
    private var lastFilePanelCloseBySlideTime = 0L
    /**
     * Cached edit-state provider, filled either by getStateProvider or by the first
     * onEditStateChange.
     */
    private var mProvider: IEditStateProvider? = null
    /**
     * Left edge of the list captured when a panel is entered; it is added to horizontal
     * coordinates so clone rectangles are in this view's space rather than the list's.
     */
    private var enterFilePanelLeft = 0

    /**
     * initUserList must run before addView because mUserList is lateinit.
     */
    init {
        DebugLog.d(TAG, "uiMode " + App.sContext.resources.configuration.uiMode)
        initUserList()
        addView(mUserList)
    }

    /**
     *  获取用户区列表中，CloneView的列表
     */
    private fun getCloneViewList(anchorView: View?): ArrayList<CloneView> {
        // With a null anchor every coordinate falls back to 0, so the anchor rect is empty and
        // only the else branch below is used.
        val enterLeft = enterFilePanelLeft
        val left = (anchorView?.left ?: 0) + enterLeft
        val top = anchorView?.top ?: 0
        val right = (anchorView?.right ?: 0) + enterLeft
        val bottom = anchorView?.bottom ?: 0
        val anchorLoc = Rect(left, top, right, bottom)
        val result = ArrayList<CloneView>()
        val listHeight = mUserList.measuredHeight
        // Only the RecyclerView's attached children are cloned, so items scrolled out of view get
        // no clone.
        for (i in 0 until mUserList.childCount) {
            val subView: View = mUserList[i]
            val cloneView = CloneView(context)
            cloneView.setSrcView(subView)

            val subLeft = subView.left + enterLeft
            val subTop = subView.top
            val subRight = subView.right + enterLeft
            val subBottom = subView.bottom
            val subViewLoc = Rect(subLeft, subTop, subRight, subBottom)
            // Worked example: with the anchor at top 200 and bottom 300, a child with bottom 180
            // becomes UP at distance 20, and a child with top 320 becomes DOWN at distance 20. A
            // child that matches the anchor rect exactly becomes ANCHOR; one that only partly
            // overlaps keeps CloneView's default region.
            if (anchorView != null) {
                if (anchorLoc == subViewLoc) {
                    cloneView.viewRegion = CloneView.ViewRegion.ANCHOR
                }

                // 位置位于上方
                if (subViewLoc.bottom <= anchorLoc.top) {
                    cloneView.viewRegion = CloneView.ViewRegion.UP
                    cloneView.anchorDistance = anchorView.top - subViewLoc.bottom
                }

                // 位置位于下方
                if (subViewLoc.top >= anchorLoc.bottom) {
                    cloneView.viewRegion = CloneView.ViewRegion.DOWN
                    cloneView.anchorDistance = subViewLoc.top - anchorView.bottom
                }
            } else {
                // Without an anchor every child is treated as above, measured from the list
                // bottom. For example, a list height of 800 and a child bottom of 600 give a
                // distance of 200.
                cloneView.viewRegion = CloneView.ViewRegion.UP
                cloneView.anchorDistance = listHeight - subViewLoc.bottom
            }
            // Both the starting and current rectangles begin at the child's position, so the panel
            // animates each clone from where the item sits now.
            cloneView.initLoc.set(subViewLoc)
            cloneView.loc.set(subViewLoc)
            result.add(cloneView)
        }
        return result
    }

    /**
     * 获取父布局中的UserPanelView
     */
    private fun getUserPanelView(): UserPanelView? {
        // Returns null when this view is not directly inside a UserPanelView; every caller then
        // falls back to 0, false or a no-op.
        return parent as? UserPanelView
    }

    private fun initUserList() {
        mUserList = LayoutInflater.from(App.sContext)
            .inflate(R.layout.layout_user_list, this, false) as COUIRecyclerView
        // Swallows touches on the list while the parent expands or collapses, so scrolling or
        // clicks cannot interfere with the animation; otherwise it returns false and the list
        // handles the event normally.
        mUserList.setOnTouchListener { _, _ ->
            // 动画过程中消费触摸事件
            val userView = getUserPanelView()
            if (userView != null && userView.isAnimating()) {
                DebugLog.d(TAG, "consume event, ${userView.isCollapseAnimating} ${userView.isExpandAnimating}")
                true
            } else {
                false
            }
        }
    }

    /**
     * [RecentFilePanel]的空界面是否正在显示中
     */
    private fun isRecentFileEmptyShowing(): Boolean {
        // Reports false when no recent-file panel exists.
        return mRecentFilePanel?.isAllEmpty() ?: false
    }

    /**
     * [PriviVexPanel]的空界面是否正在显示中
     */
    private fun isPriviVexEmptyShowing(): Boolean {
        return mPriviVexPanel?.isEmptyPageShowing() ?: false
    }

    /**
     * 设置文件列表面板的回调
     */
    private fun setRecentFilePanelCallback() {
        // The panel's own exit detaches it and shows the list. Unlike exitRecentPanel, it does not
        // call onDestroy, reset the height or change the panel width.
        mRecentFilePanel?.let {
            it.onExit = {
                removeView(mRecentFilePanel)
                mRecentFilePanel = null
                mUserList.visibility = View.VISIBLE
            }
            // Reassigning layoutParams to this view makes Android request a new layout, so the new
            // height takes effect. The panel top is stored on the parent first.
            it.onPanelHeightChanged = { _, _, height, top ->
                getUserPanelView()?.mPanelLayoutTop = top
                (layoutParams as ViewGroup.LayoutParams).let { lastParams ->
                    lastParams.height = height
                    layoutParams = lastParams
                }
            }
            it.onAlphaChanged = { _, _ ->
            }
            // Both height queries return 0 when there is no UserPanelView parent.
            it.getHeightCallback = {
                getUserPanelView()?.panelSuitableHeight ?: 0
            }
            it.getMaxHeightCallback = {
                getUserPanelView()?.maxPanelHeight ?: 0
            }
            // The entry item is looked up without cache; if it is not found, the clones fall into
            // the no-anchor branch of getCloneViewList.
            it.getCloneViewsCallback = {
                val holder = getUserPanelView()?.findViewHolderWithoutCache(ViewType.RECENT_FILE_ENTER)
                val itemView = holder?.itemView
                getCloneViewList(itemView)
            }
            // Returns the parent's current panel top paired with the top it computes for the
            // requested value, with 0 for either when there is no parent.
            it.getPanelLayoutTopCallback = { top ->
                val userPanelView = getUserPanelView()
                Pair(userPanelView?.mPanelLayoutTop ?: 0, userPanelView?.calculatePanelLayoutTop(top) ?: 0)
            }
        }
    }

    /**
     * 设置文件中转站面板的回调
     */
    private fun setTransferPanelCallback() {
        mPriviVexPanel?.let {
            it.onExit = {
                removeView(mPriviVexPanel)
                mPriviVexPanel = null
                mUserList.visibility = View.VISIBLE
            }
            it.onPanelHeightChanged = { _, _, height, top ->
                getUserPanelView()?.mPanelLayoutTop = top
                (layoutParams as ViewGroup.LayoutParams).let { lastParams ->
                    lastParams.height = height
                    layoutParams = lastParams
                }
            }
            it.onAlphaChanged = { _, _ ->
            }
            it.getHeightCallback = {
                getUserPanelView()?.panelSuitableHeight ?: 0
            }
            it.getMaxHeightCallback = {
                getUserPanelView()?.maxPanelHeight ?: 0
            }
            // Closes the whole user panel through the main view and skips the close animation when
            // the transfer panel reports that it is already animating.
            it.closePanelCallback = { transferAnimating ->
                ViewDataHandlerImpl.mPanelMainView?.closeUserPanel(needAnim = !transferAnimating)
            }
            // Screen position of the parent panel; the array stays at 0,0 when there is no parent.
            it.getPanelLocCallback = {
                val array = IntArray(2)
                getUserPanelView()?.getLocationOnScreen(array)
                array
            }
            it.getCloneViewsCallback = {
                val holder = getUserPanelView()?.findViewHolderWithoutCache(ViewType.TRANSFER_DOCK_ENTER)
                val itemView = holder?.itemView
                getCloneViewList(itemView)
            }
            // Prefers the main view's side flag and otherwise derives the side from the float bar
            // setting.
            it.getIsLeftCallback = {
                ViewDataHandlerImpl.mPanelMainView?.mIsLeft
                    ?: ResourceUtil.isLeftAligned(FloatBarUtil.getFloatBarIsLeft())
            }
            it.getPanelLayoutTopCallback = { top ->
                val userPanelView = getUserPanelView()
                Pair(userPanelView?.mPanelLayoutTop ?: 0, userPanelView?.calculatePanelLayoutTop(top) ?: 0)
            }
        }
    }

    /**
     * 检查是否自动关闭文件列表
     * @param fromSlideInNotEmpty 是否从滑动进入有文件区域
     */
    fun checkAutoCloseRecentFilePanel(fromSlideInNotEmpty: Boolean) {
        // Acts only while the recent-file panel is attached and not exiting.
        if (!showRecentFile()) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // A slide-in stamps the time and closes the panel only if its empty page is showing. Any
        // other call closes it once more than 300000 ms have passed since the last stamp. For
        // example, a stamp at 1,000,000 and a check at 1,400,000 give 400,000, so the panel exits.
        // Because of abs, a clock moved backward also counts by its size.
        if (fromSlideInNotEmpty) {
            // 如果是从滑动出现自动关闭，且文件列表显示的是空界面，则自动关闭
            lastFilePanelCloseBySlideTime = currentTime
            if (isRecentFileEmptyShowing()) {
                DebugLog.d(TAG, "checkAutoCloseRecentFilePanel auto close case show empty")
                exitRecentPanel()
            }
        } else {
            // 上一次从滑动出现自动关闭，是否在设置的时间内，超过了就关闭，没有超越则不处理
            val lastTime = lastFilePanelCloseBySlideTime
            if (lastTime > 0 && abs(currentTime - lastTime) > AUTO_CLOSE_FILE_PANEL_DURATION) {
                exitRecentPanel()
            } else {
                DebugLog.d(TAG, "checkAutoCloseRecentFilePanel failed case shorter than five minutes")
            }
        }
    }

    /**
     * 检查是否自动关闭文件中转面板
     * @param fromSlideInNotEmpty 是否从滑动进入有文件区域
     */
    fun checkAutoCloseTransferPanel(fromSlideInNotEmpty: Boolean) {
        // Same rules as checkAutoCloseRecentFilePanel, and the same timestamp, so a slide-in stamp
        // recorded for one panel also times the other.
        if (!showPriviVex()) {
            return
        }

        val currentTime = System.currentTimeMillis()
        if (fromSlideInNotEmpty) {
            // 如果是从滑动出现自动关闭，且文件列表显示的是空界面，则自动关闭
            lastFilePanelCloseBySlideTime = currentTime
            if (isPriviVexEmptyShowing()) {
                DebugLog.d(TAG, "checkAutoCloseTransferPanel auto close case show empty")
                exitTransferPanel()
            }
        } else {
            // 上一次从滑动出现自动关闭，是否在设置的时间内，超过了就关闭，没有超越则不处理
            val lastTime = lastFilePanelCloseBySlideTime
            if (lastTime > 0 && abs(currentTime - lastTime) > AUTO_CLOSE_FILE_PANEL_DURATION) {
                exitTransferPanel()
            } else {
                DebugLog.d(TAG, "checkAutoCloseTransferPanel failed case shorter than five minutes")
            }
        }
    }

    /**
     * 检查用户列表的可见性
     */
    fun checkListViewVisibility() {
        // INVISIBLE rather than GONE keeps the list measured and laid out, so its children still
        // have positions when clones are built.
        if (showRecentFile() || showPriviVex()) {
            // 显示文件面板时隐藏用户列表
            mUserList.visibility = View.INVISIBLE
            return
        }
        mUserList.visibility = View.VISIBLE
    }

    /**
     * 进入到文件列表
     */
    fun enterRecentPanel() {
        // The panel object is created before the showing check, so it can exist without being
        // attached if the method returns early below.
        if (mRecentFilePanel == null) {
            mRecentFilePanel = RecentFilePanel(context)
        }
        if (showRecentFile()) {
            DebugLog.d(TAG, "enterRecentPanel return case is showing")
            return
        }
        setRecentFilePanelCallback()
        val viewHolder = getUserPanelView()?.findViewHolder(ViewType.RECENT_FILE_ENTER)
        val recentFileView = viewHolder?.itemView
        DebugLog.d(TAG, " recentFileView is null ${recentFileView == null} ; mRecentFilePanel is null ${mRecentFilePanel == null}")
        // Without the entry item there are no positions to animate from, so entry stops here and
        // the new panel stays detached.
        recentFileView ?: return
        // Must be set before getCloneViewList, which reads it.
        enterFilePanelLeft = mUserList.left
        val cloneViewList = getCloneViewList(recentFileView)
        mRecentFilePanel?.cloneViewList?.apply {
            clear()
            addAll(cloneViewList)
        }
        // Only one file panel is kept: an attached transfer panel is removed and dropped.
        mPriviVexPanel?.let {
            if (indexOfChild(it) != -1) {
                removeView(mPriviVexPanel)
                mPriviVexPanel = null
            }
        }
        // Assigned at the start of this method and not cleared along this path.
        val recentFilePanel = mRecentFilePanel!!
        // Skipped when the panel is still attached, for example while it is exiting, because
        // showRecentFile is false then but the child is present. Index 0 draws the panel before
        // the list.
        if (indexOfChild(recentFilePanel) == -1) {
            addView(recentFilePanel, 0)
            mUserList.visibility = View.INVISIBLE
            // Resets the hidden list to its first item so it reappears from the top.
            mUserList.scrollToPosition(0)
            mRecentFilePanel?.collapseWithAnimation()
            // Records the file-bag start and its initial tab for statistics, only when the panel
            // is newly attached.
            StatisticsHelper.onFileBagStart(App.sContext.packageName)
            StatisticsHelper.onFileBagTabSwitch("pic", "0", "0")
        }
    }

    /**
     * 进入文件中转站
     */
    fun enterPriviVexPanel(skipAnim: Boolean = false, callback: ((Boolean, Float) -> Unit)? = null) {
        // Logged on every call, including calls that return because the panel is already showing.
        StatisticsHelper.onPriviVexActionSet("transfer_dock_entrance")
        if (mPriviVexPanel == null) {
            mPriviVexPanel = PriviVexPanel(context)
        }
        if (showPriviVex()) {
            DebugLog.d(TAG, "enterPriviVexPanel return case is showing")
            return
        }
        setTransferPanelCallback()
        val viewHolder = getUserPanelView()?.findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        val priviVexView = viewHolder?.itemView
        DebugLog.d(
            TAG,
            " priviVexView  is null ${priviVexView == null} ; mRecentFilePanel is null ${mPriviVexPanel == null}"
        )
        // Without the entry item, entry stops unless skipAnim is set; with skipAnim the panel is
        // still attached, but no clone list is filled.
        priviVexView ?: if (skipAnim.not()) {
            return
        } else {
            null
        }
        priviVexView?.let {
            enterFilePanelLeft = mUserList.left
            val cloneViewList = getCloneViewList(priviVexView)
            mPriviVexPanel?.cloneViewList?.apply {
                clear()
                addAll(cloneViewList)
            }
        }
        mRecentFilePanel?.let {
            if (indexOfChild(it) != -1) {
                removeView(mRecentFilePanel)
                mRecentFilePanel = null
            }
        }
        val priviVexPanel = mPriviVexPanel!!
        if (indexOfChild(priviVexPanel) == -1) {
            addView(priviVexPanel, 0)
            mUserList.visibility = View.INVISIBLE
            mUserList.scrollToPosition(0)
            // Animates the entry only when skipAnim is false and passes the caller's callback
            // through.
            mPriviVexPanel?.enter(skipAnim.not(), callback)
        }
    }

    /**
     * 退出文件列表
     */
    fun exitRecentPanel() {
        // Does nothing unless the panel is attached. onDestroy runs before removal, then the
        // height returns to the parent's suitable height (0 without a parent) and the parent width
        // is changed with animation.
        DebugLog.d(TAG, "exitRecentPanel")
        mRecentFilePanel?.let { recentFilePanel ->
            if (indexOfChild(recentFilePanel) != -1) {
                recentFilePanel.onDestroy()
                removeView(mRecentFilePanel)
                mRecentFilePanel = null
                mUserList.visibility = View.VISIBLE
                (layoutParams as ViewGroup.LayoutParams).let {
                    it.height = getUserPanelView()?.panelSuitableHeight ?: 0
                    layoutParams = it
                }
                getUserPanelView()?.changePanelWidth(true, withAnim = true)
            }
        }
    }

    /**
     * 退出文件中转站
     */
    fun exitTransferPanel() {
        // Same teardown as exitRecentPanel, applied to the transfer panel.
        DebugLog.d(TAG, "exitTransferPanel")
        mPriviVexPanel?.let { priviVexPanel ->
            if (indexOfChild(priviVexPanel) != -1) {
                priviVexPanel.onDestroy()
                removeView(mPriviVexPanel)
                mPriviVexPanel = null
                mUserList.visibility = View.VISIBLE
                (layoutParams as ViewGroup.LayoutParams).let {
                    it.height = getUserPanelView()?.panelSuitableHeight ?: 0
                    layoutParams = it
                }
                getUserPanelView()?.changePanelWidth(true, withAnim = true)
            }
        }
    }

    /**
     * 获取状态提供者
     *
     */
    override fun getStateProvider(): IEditStateProvider? {
        // A cached provider is returned at once. A null lookup is not remembered in effect,
        // because the cache check fails again and the grandparent is queried on the next call.
        mProvider?.let { return it }
        val grandParent: ViewParent? = parent.parent
        val provider = when (grandParent) {
            is IEditStateSensitiveChild -> grandParent.getStateProvider()
            is IViewEditStateChildFinder -> grandParent.getStateProvider()
            else -> null
        }
        mProvider = provider
        return provider
    }

    /**
     * 是否在文件列表动画中
     */
    fun isPanelAnimating(): Boolean {
        val recentAnim = mRecentFilePanel?.isPanelAnimating ?: false
        val transferAnim = mPriviVexPanel?.isPanelAnimating ?: false
        return recentAnim || transferAnim
    }

    /**
     * 编辑状态改变回调
     *
     * @param provider 状态提供者
     * @param isInEdit 是否进入编辑态
     */
    override fun onEditStateChange(provider: IEditStateProvider, isInEdit: Boolean) {
        // Only the first provider is cached, but every state change is forwarded to the parent
        // panel.
        if (mProvider == null) {
            mProvider = provider
        }
        getUserPanelView()?.onEditStateChange(isInEdit)
    }

    /**
     * 处理双态变化
     */
    fun onHoverModeChanged() {
        // The edit state and collapse flag are only logged; the panels just reset their title
        // margins.
        val isInEdit = getStateProvider()?.isInEditState() ?: false
        val panelView = getUserPanelView()
        val panelCollapsing = panelView?.isCollapseAnimating ?: false
        DebugLog.d(TAG, "onHoverModeChanged inEdit $isInEdit collapsing $panelCollapsing")
        mRecentFilePanel?.resetTitleMargin()
        mPriviVexPanel?.resetTitleMargin()
    }

    /**
     * 布局流程
     *
     * @param changed 是否变化
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 下
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The log is skipped during parent animations to avoid a line on every animated layout.
        val userView = getUserPanelView()
        if (userView != null && !userView.isAnimating()) {
            DebugLog.d(TAG, "onLayout... listMarginTop ${mListMarginTop}")
        }
        var startX: Int
        // In edit state the list is centred within the helper's user panel width. For example, a
        // panel width of 300 and a list width of 260 give startX 20. Otherwise it is centred by
        // measured widths.
        if (getStateProvider()?.isInEditState() ?: false) {
            startX = (MainPanelSizeHelper.getUserPanelWidth()
                    - MainPanelSizeHelper.getUserListWidth(needAppLabelPadding = false)) / 2
        } else {
            startX = (measuredWidth - mUserList.measuredWidth) / 2
        }
        mUserList.layout(
            startX,
            mListMarginTop,
            startX + mUserList.measuredWidth,
            mListMarginTop + mUserList.measuredHeight
        )
        // Both file panels fill this view from its top-left corner.
        mRecentFilePanel?.let {
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
        mPriviVexPanel?.let {
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec 宽度输入参数
     * @param heightMeasureSpec 高度输入参数
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In edit state the list takes the full height, or mListHeight during expand or IME
        // animations. In non-edit state it takes mListHeight during collapse or IME animations,
        // and otherwise the height minus the top margin. For example, a height of 900 and a margin
        // of 40 give 860. Label padding widens the list only in edit state, and this view always
        // takes the spec sizes.
        val parent = getUserPanelView()
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        val isInEditState = getStateProvider()?.isInEditState() ?: false
        val parentExpandAnimating = parent?.isExpandAnimating ?: false
        val parentCollapseAnimating = parent?.isCollapseAnimating ?: false
        val parentShowImeAnimating = parent?.isImeShowing ?: false
        // 根据上层状态变化动态修改宽和高
        var listWidth = MainPanelSizeHelper.getUserListWidth(needAppLabelPadding = isInEditState)
        var widthSpec = MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY)
        if (isInEditState) {
            if (parentExpandAnimating || parentShowImeAnimating) {
                // 展开动画或输入法显示时使用指定高度
                var heightSpec = MeasureSpec.makeMeasureSpec(mListHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthSpec, heightSpec)
            } else {
                var heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthSpec, heightSpec)
            }
        } else {
            // 非编辑态下，高度跟随上级
            if (parentCollapseAnimating || parentShowImeAnimating) {
                // 收起动画或输入法显示时使用指定高度
                var heightSpec = MeasureSpec.makeMeasureSpec(mListHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthSpec, heightSpec)
            } else {
                // 非动画状态，进行跟随
                val topMargin = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0
                var heightSpec = MeasureSpec.makeMeasureSpec(parentHeight - topMargin, MeasureSpec.EXACTLY)
                mUserList.measure(widthSpec, heightSpec)
            }
        }
        val widthSize = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY)
        val heightSize = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
        mRecentFilePanel?.measure(widthSize, heightSize)
        mPriviVexPanel?.measure(widthSize, heightSize)
        setMeasuredDimension(parentWidth, parentHeight)
    }

    /**
     * 桌面旋转变化回调
     */
    fun onOrientationChanged() {
        DebugLog.d(TAG, "onOrientationChanged")
        mRecentFilePanel?.resetTitleMargin()
        mRecentFilePanel?.resetCurrentPage()
        mPriviVexPanel?.resetTitleMargin()
    }

    fun onPanelClose() {
        mRecentFilePanel?.onPanelClose()
        mPriviVexPanel?.onPanelClose()
    }

    /**
     * 界面触摸
     *
     * @param v 触摸的view
     * @param event 触摸的事件
     * @return boolean
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Plays a press animation on down and a cancel animation on up or cancel. Returning false
        // leaves the event to the touched view's normal handling.
        DebugLog.d(TAG, "onTouch action ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.performPressAnim()?.start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.performCancelAnim()?.start()
            }
        }
        return false
    }

    /**
     * 滑动到沉底
     */
    fun scrollToEnd() {
        // Scrolls by whole item heights for half the remaining items, rounded up. For example, 10
        // items with the last fully visible at position 5 leave 4, giving 2 times itemHeight. When
        // no item is fully visible, the position is -1 and all items count as remaining.
        val itemHeight = ResourceUtil.getDimensionInt(R.dimen.user_panel_item_height)
        val gridManager = mUserList.layoutManager as LinearLayoutManager
        var lastSightPosition = (gridManager).findLastCompletelyVisibleItemPosition()
        DebugLog.e(TAG, "scrollToEnd itemCount = ${gridManager.itemCount}")
        val remainingItemNum = gridManager.itemCount - lastSightPosition - 1
        if (remainingItemNum > 0) {
            val scrollHeight = ceil(remainingItemNum / 2.0f).toInt() * itemHeight

            // 创建一个ValueAnimator
            val valueAnimator = ValueAnimator()
            // Holds the previous animated value so each frame scrolls only the delta, and the
            // deltas add up to exactly scrollHeight.
            var lastAnimValue = 0

            // 设置动画的范围，从0到scrollHeight
            valueAnimator.setIntValues(0, scrollHeight)

            // 添加一个AnimatorUpdateListener，在动画更新时改变滚动位置
            valueAnimator.addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Int
                // 使用scrollBy方法滚动RecyclerView，让效果平滑
                // 注意：这里需要计算实际需要滚动的距离，即当前动画的值减去上一次动画的值
                mUserList.scrollBy(0, animatedValue - lastAnimValue)
                lastAnimValue = animatedValue
            }

            // 设置动画的持续时间，这里使用列表item动画的移动时长
            valueAnimator.duration = mUserList.itemAnimator?.moveDuration ?: 0L

            // 设置动画的插值器，这里使用加速减速的插值器
            valueAnimator.interpolator = AccelerateDecelerateInterpolator()

            // 开始动画
            valueAnimator.start()
        }
    }

    /**
     * 是否显示【最近打开】列表
     */
    fun showRecentFile(): Boolean {
        // A panel that is attached but exiting counts as not shown; the final false is reached
        // only if the field became null after the check.
        val panel = mRecentFilePanel
        if (panel == null || indexOfChild(panel) == -1) {
            return false
        }
        // 正在退出的时候就不当作在展示
        mRecentFilePanel?.let { return it.isExiting.not() }
        return false
    }

    /**
     * 是否显示【文件中转】列表
     */
    fun showPriviVex(): Boolean {
        val panel = mPriviVexPanel
        if (panel == null || indexOfChild(panel) == -1) {
            return false
        }
         // 正在退出的时候就不当作在展示
        mPriviVexPanel?.let { return it.isExiting.not() }
        return false
    }

    /**
     * 按需更新【最近打开】列表
     */
    fun updateRecentFileIfNeeded() {
        // Refreshes the label data only while the recent-file panel is attached and not exiting.
        if (showRecentFile()) {
            mRecentFilePanel?.subscribeAllLabelData()
        }
    }

    /**
     * 按需更新【拖拽区】列表
     */
    fun updatePriviVexIfNeeded() {
        // Refreshes the label data and starts a cloud sync only while the transfer panel is shown.
        if (showPriviVex()) {
            DebugLog.d(TAG, "toUpdateAllLabelData for updatePriviVexIfNeeded")
            mPriviVexPanel?.toUpdateAllLabelData(true)
            mPriviVexPanel?.startCloudSync()
        }
    }
}

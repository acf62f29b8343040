/*
 * Hosts the side panel's user list and the views around it, and replaces the base class's scene
 * panel with its own scene thumbnail panel. It measures and lays out the drag bar, scene panel,
 * divider, list, completion button, the entry views stacked above the list, and the full-size
 * file-bag or PriviVex overlays that cover the list. handleSceneListScroll turns the list's scroll
 * offset into a scene index and fraction and hands them to the scene panel together with
 * titleAnimatorCallback. That callback routes to animateTitle, which fades the scene title while
 * scenePanelHeight scales the scene panel's height. onMeasure sets mListMarginTop and
 * isDragBarEnabled, and onLayout reads both, so each layout pass relies on the measure pass that
 * precedes it.
 */
package com.oplus.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.button.COUIButton
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IViewEditStateChildFinder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.ScrollDirection
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserListPanel
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.SceneTitleViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.filebag.view.RecentFilePanel
import com.oplus.smartsidebar.panelview.filebag.view.custom.CloneView
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexPanel
import com.oplus.smartsidebar.permanent.repository.datafusion.DataFusionPreferences
import com.oplus.smartsidebar.utils.SidebarSideHelper
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.scaleDown
import com.oplus.smartsidebar.utils.scaleRestore
import com.oplus.util.SceneThumbConfig
import com.oplus.util.SceneThumbPanelRealme
import kotlin.math.max
import kotlin.math.roundToInt
import res.R

/**
 * Subclass of UserListPanel that overrides measuring, layout, scene scrolling, edit-state handling
 * and overlay entry; all child views it positions are fields inherited from the base class.
 */
class UserListPanelRealme(
        context: Context, attrs: AttributeSet?) : UserListPanel(context, attrs) {

    companion object {
        private const val TAG = "UserListPanelRealme"
        /**
         * Duration in milliseconds of one scene-title fade run by titleAnimator.
         */
        private const val ANIMATE_DURATION_SCENE_LIST = 180L
        /**
         * Read from resources once, when the companion object is first loaded, and shared by every
         * instance; used as the drag bar's fixed height and in the scroll-offset math.
         */
        private val dragViewHeight = ResourceUtil.getDimen(R.dimen.user_panel_drag_view_height)
        /**
         * Cubic Bezier with control points (0.33, 0) and (0.67, 1), which is symmetric, so the
         * title fade starts and ends slowly.
         */
        private val panelInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1.0f)  // ease in out
    }

    /**
     * Cached provider, set by the first successful getStateProvider lookup or the first
     * onEditStateChange call, and never reset in this class; notifyEditComplete reaches only this
     * cached value.
     */
    private var editStateProvider: IEditStateProvider? = null

    /**
     * Full expanded height of the scene panel, from resetScenePanelHeight; animated heights are
     * this value times a fraction between 0 and 1.
     */
    private var scenePanelHeight = 0

    /**
     * True while titleAnimator runs a fade, so animateSceneTitle starts at most one at a time; the
     * end and cancel listeners set it back to false.
     */
    private var isTitleAnimating = false

    /**
     * Written in onMeasure and read by layoutDragBar; when false the drag bar is laid out outside
     * the visible window instead of at the top.
     */
    private var isDragBarEnabled = true

    /**
     * One animator reused for every title fade; its listeners are stripped after each run so
     * callbacks from earlier fades do not pile up.
     */
    private val titleAnimator = ValueAnimator()

    /**
     * Direction that checkRunnable passes to handleSceneListScroll when it runs.
     */
    private var scrollDirection = ScrollDirection.NONE

    /**
     * Passes the three arguments to animateTitle by position: the Boolean becomes disappear, the
     * Int becomes scrollYDiff and the Float becomes scrollYAccDis.
     */
    private var titleAnimatorCallback: (Boolean, Int, Float) -> Unit = {
        isTitleAnimating, scenePosition, progress ->
        animateTitle(isTitleAnimating, scenePosition, progress)
    }

    /**
     * Re-runs the scroll handling with the stored direction, so it can be posted to re-check the
     * scene panel after the list settles.
     */
    private val checkRunnable = Runnable {
        DebugLog.d(TAG, "handleSceneListScroll mCheckRunnable mDirection $scrollDirection")
        handleSceneListScroll(scrollDirection)
    }

    /**
     * Runs after the base constructor, so the base class's scene panel already exists and is a
     * child here when it is swapped out.
     */
    init {
        DebugLog.d(TAG, "uiMode ${App.sContext.resources.configuration.uiMode}")
        // Must come before initScenePanel reassigns mScenePanel; after that the old panel could no
        // longer be referenced and would stay attached.
        removeView(mScenePanel)
        initScenePanel()
        // Re-adding puts the new scene panel last in child order, so it draws above the list; the
        // overlays are later inserted at its index, below it.
        addView(mScenePanel)
        // Initial value only; onMeasure may set this to 0 or back to the helper's value depending
        // on sidebar mode.
        mListMarginTop = MainPanelSizeHelper.getUserListMarginTop()
    }

    /**
     * Builds EXACTLY specs for the completion button's box: width is the left margin plus right
     * margin plus button width, and height is a top margin plus button height plus bottom margin.
     * For example, margins of 8 and 8 with a width of 100 give a 116 px spec.
     */
    private fun getButtonMeasureSpec(): Pair<Int, Int> {
        var width = ResourceUtil.getDimen(R.dimen.edit_button_margin_left)
        width += ResourceUtil.getDimen(R.dimen.edit_button_margin_right)
        width += ResourceUtil.getDimen(R.dimen.edit_button_width)

        var height = ResourceUtil.getDimen(R.dimen.edit_button_margin_top_with_label)
        val marginTopWithoutLabel = ResourceUtil.getDimen(R.dimen.edit_button_margin_top_without_label)
        // A null user panel also counts as not showing labels, because `!= true` covers both false
        // and null, so the shorter top margin is used.
        if (userPanelView?.isShowAppLabel() != true) {
            height = marginTopWithoutLabel
        }
        height += ResourceUtil.getDimen(R.dimen.edit_button_height)
        height += ResourceUtil.getDimen(R.dimen.edit_button_margin_bottom)

        val widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        return Pair(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Opens the file-bag overlay only when the recent-file entry item is currently bound in the
     * list. It snapshots the list children as clone views, removes any PriviVex overlay, inserts
     * the file panel, and hides and rewinds the list. If the entry item cannot be found, the panel
     * is created and wired but not shown.
     */
    override fun enterRecentPanel() {
        if (mRecentFilePanel == null) {
            mRecentFilePanel = RecentFilePanel(context)
        }
        // Callbacks are rewired on every call, including when an existing panel instance is
        // reused.
        setRecentFilePanelCallback()
        var recyclerView = userPanelView?.findViewHolder(ViewType.RECENT_FILE_ENTER)
        // When both display flags are set, the entry is looked up under the alternate view type
        // instead.
        if (SceneThumbConfig.isHSpreadScreenDevice && SceneThumbConfig.isOpenPeperDisplayModel) {
            recyclerView = userPanelView?.findViewHolder(ViewType.RECENT_FILE_ENTER_H_S)
        }
        val recentFileView = recyclerView?.itemView
        DebugLog.d(TAG, " recentFileView is null ${recentFileView != null} ;" +
                " mRecentFilePanel is null ${mRecentFilePanel != null}")
        if (recentFileView != null) {
            /* Step.1 子view */
            val cloneViewList = getCloneViewList(recentFileView)
            /* Step.2 设置子view */
            mRecentFilePanel?.setCloneViewList(cloneViewList)

            /* Step.3   移除TransferDockPanel */
            if (mPriviVexPanel != null) {
                // Keeps at most one overlay attached; clearing the field makes enterPriviVexPanel
                // build a fresh instance next time.
                if (indexOfChild(mPriviVexPanel!!) != -1) {
                    removeView(mPriviVexPanel)
                    mPriviVexPanel = null
                }
            }
            /* Step.4 添加RecentFilePanel */
            if (indexOfChild(mRecentFilePanel!!) == -1) {
                // Inserting at the scene panel's index puts the overlay just below the scene panel
                // in drawing order, so the scene panel stays on top while it animates away.
                val index = indexOfChild(mScenePanel)
                DebugLog.d(TAG, "indexOfChild index $index")
                addView(mRecentFilePanel, index)
                // INVISIBLE keeps the list in layout passes while the overlay covers it; scrolling
                // to 0 makes the list start from the top when an exit callback shows it again.
                mUserList.visibility = View.INVISIBLE
                mUserList.scrollToPosition(0)
                (userPanelView?.findViewHolder(ViewType.SCENE_TITLE) as? SceneTitleViewHolder)?.resetSceneTitleState()
                // onEnter and the statistics events fire only when the panel is newly attached;
                // calling this again while it is attached just refreshes the clone views.
                mRecentFilePanel?.onEnter()
                StatisticsHelper.onFileBagStart(App.sContext.packageName)
                StatisticsHelper.onFileBagTabSwitch("pic", "0", "0")
            }
        }
    }

    /**
     * Opens the PriviVex overlay. Unlike the file-bag path, it proceeds when fromEnter is true
     * even if the entry item is not bound; the clone views are then left as they were. It removes
     * the file-bag overlay so only one overlay is attached at a time.
     */
    override fun enterPriviVexPanel(fromEnter: Boolean) {
        StatisticsHelper.onPriviVexActionSet("transfer_dock_entrance")
        if (mPriviVexPanel == null) {
            mPriviVexPanel = PriviVexPanel(context)
        }
        setTransferPanelCallback()
        (userPanelView?.findViewHolder(ViewType.SCENE_TITLE) as? SceneTitleViewHolder)?.resetSceneTitleState()
        var recyclerView = userPanelView?.findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        // Only the spread-screen flag is checked here, while the file-bag path also requires the
        // paper display flag.
        if (SceneThumbConfig.isHSpreadScreenDevice ) {
            recyclerView = userPanelView?.findViewHolder(ViewType.TRANSFER_DOCK_ENTER_H_S)
        }
        val priviVexView = recyclerView?.itemView
        DebugLog.d(TAG, " priviVexView  is null ${priviVexView != null} ;" +
                " mRecentFilePanel is null ${mPriviVexPanel != null}")
        // fromEnter lets the overlay open with no anchor item in the list.
        if (priviVexView != null || fromEnter) {
            if (priviVexView != null) {
                /* Step.1 子view */
                val cloneViewList = getCloneViewList(priviVexView)
                /* Step.2 设置子view */
                mPriviVexPanel?.setCloneViewList(cloneViewList)
            }

            /* Step.3   移除mRecentFilePanel */
            if (mRecentFilePanel != null) {
                // Same exclusivity rule as in enterRecentPanel, applied in the other direction.
                if (indexOfChild(mRecentFilePanel!!) != -1) {
                    removeView(mRecentFilePanel)
                    mRecentFilePanel = null
                }
            }
            /* Step.4 添加mPriviVexPanel */
            if (indexOfChild(mPriviVexPanel!!) == -1) {
                val index = indexOfChild(mScenePanel)
                DebugLog.d(TAG, "indexOfChild index $index")
                addView(mPriviVexPanel, index)
                mUserList.visibility = View.INVISIBLE
                mUserList.scrollToPosition(0)
                // Receives the negation of fromEnter, so an open triggered through the fromEnter
                // path passes false.
                mPriviVexPanel?.enter(!fromEnter)
            }
        }
    }

    /**
     * Wraps each currently attached list child in a CloneView and sorts it by its position against
     * the anchor view: an equal rectangle is ANCHOR, one wholly above is UP, and one wholly below
     * is DOWN, each with its pixel gap. For example, with the anchor at 300..400, a child at
     * 100..200 becomes UP with distance 100, and a child at 450..550 becomes DOWN with distance
     * 50.
     */
    private fun getCloneViewList(view: View?): ArrayList<CloneView> {
        val viewLoc = Rect(view?.left ?: 0, view?.top ?: 0, view?.right ?: 0,
                view?.bottom ?: 0)
        // Offset that moves list-local rectangles into this panel's coordinates, matching the
        // list's default top margin.
        val statusHeight = MainPanelSizeHelper.getUserListMarginTop()

        val cloneViewList = ArrayList<CloneView>()
        /* User List 高度 */
        val listHeight = mUserList.measuredHeight
        /* get all view */
        for (i in 0 until mUserList.childCount) {
            val childView = mUserList[i]
            val cloneView = CloneView(context)
            /* 设置源View */
            cloneView.setSrcView(childView)
            /* 区域确定 */
            val loc = Rect(childView.left, childView.top, childView.right,
                    childView.bottom)
            if (view != null) {
                // Rect equality compares all four edges, so only the anchor item itself matches.
                if (viewLoc == loc) {
                    cloneView.setViewRegion(CloneView.ViewRegion.ANCHOR)
                }
                if (loc.bottom <= viewLoc.top) {
                    cloneView.setViewRegion(CloneView.ViewRegion.UP)
                    cloneView.setAnchorDistance(view.top - loc.bottom)
                }
                // A child in the anchor's row but in another column overlaps it vertically and
                // equals none of these cases, so no region is set for it here.
                if (loc.top >= viewLoc.bottom) {
                    cloneView.setViewRegion(CloneView.ViewRegion.DOWN)
                    cloneView.setAnchorDistance(loc.top - view.bottom)
                }
            } else {
                cloneView.setViewRegion(CloneView.ViewRegion.UP)
                // With no anchor, every child is UP with its distance to the list bottom; for
                // example, a list height of 1000 and a child bottom of 700 give 300.
                cloneView.setAnchorDistance(listHeight - loc.bottom)
            }
            /* 显示位置 */
            loc.offset(0, statusHeight)
            // initLoc and loc start equal; loc is the copy that can later move.
            cloneView.initLoc.set(loc)
            cloneView.loc.set(loc)
            cloneViewList.add(cloneView)
        }

        return cloneViewList
    }

    /**
     * Returns the cached provider, or else asks the grandparent view if it implements either
     * edit-state interface. A null result is not cached, so the lookup runs again on the next
     * call.
     */
    override fun getStateProvider(): IEditStateProvider? {
        if (editStateProvider != null) return editStateProvider
        val viewParent = this.parent.parent
        editStateProvider = when (viewParent) {
            is IEditStateSensitiveChild -> viewParent.getStateProvider()
            is IViewEditStateChildFinder -> viewParent.getStateProvider()
            else -> null
        }
        return editStateProvider
    }

    /**
     * Computes how far the list has scrolled past the scene title and converts it into a scene
     * index plus fraction. For example, with scene height 200, marginTop 0, title 60, item 100,
     * first visible position 2 at top -30: top = 30+60+100 = 190, temp = 200+190-60 = 330, giving
     * index 3 and percent 0.3.
     */
    override fun handleSceneListScroll(direction: ScrollDirection) {
        // `== false` means a null user panel does not hide the scene panel; an attached overlay
        // always hides it.
        if (userPanelView?.isShowScene() == false || showRecentFile() || showPriviVex()) {
            setScenePanelVisibility(View.GONE)
            return
        } else {
            setScenePanelVisibility(View.VISIBLE)
        }
        // Requires the list to use a GridLayoutManager; the cast fails otherwise.
        val layoutManager: GridLayoutManager =
                mUserList.layoutManager as GridLayoutManager
        val visiblePosition = layoutManager.findFirstVisibleItemPosition()
        val visibleView = layoutManager.findViewByPosition(visiblePosition)
        // In immersive navigation mode the title's top margin counts as part of the title height.
        val sceneTitleTop = if (ResourceUtil.isImmersiveNavigationBarEnable) {
            ResourceUtil.getDimen(R.dimen.user_panel_scene_title_margin_top)
        } else {
            0
        }
        val sceneTitleHeight = MainPanelSizeHelper.measureSceneTitleHeight(
                SceneCommonUtil.sceneTitle) + sceneTitleTop
        val sceneHeight = scenePanelHeight
        val sceneSize = ResourceUtil.getDimen(R.dimen.scene_item_height) +
                ResourceUtil.getDimen(R.dimen.scene_item_margin_bottom)
        // Treats item 0 as the scene title, sceneTitleHeight tall, and every later item as one
        // scene row of sceneSize, so the scrolled distance can be summed without measuring each
        // row.
        val top = -(visibleView?.top ?: 0) +
                if (visiblePosition >= 1) {
                    sceneTitleHeight + sceneSize * (visiblePosition - 1)
                } else {
                    0
                }
        // Only in immersive mode: moves the origin by the drag bar height minus the image margin
        // and the list margin.
        val marginTop = if (ResourceUtil.isImmersiveNavigationBarEnable) {
            val buttonMarginTop = ResourceUtil.getDimen(R.dimen.scene_thumb_image_margin_top)
            dragViewHeight - buttonMarginTop - mListMarginTop
        } else {
            0
        }
        DebugLog.d(TAG, "handleSceneListScroll visiblePosition $visiblePosition " +
                "top ${visibleView?.top ?: 0} sceneSize ${mScenePanel.mSceneList.size}")
        // One extra sceneSize is subtracted when GtUtil.showGtView() is true and the video
        // assistant is unsupported.
        val temp = sceneHeight + marginTop + top - (sceneTitleHeight +
                if (GtUtil.showGtView() && !CommonFeatureOption.isSupportVideoAssistant()) sceneSize else 0)
        // Negative values clamp to 0, giving index 0 and percent 0.
        var index = ((max(temp, 0).toFloat()) * 1.0f / sceneSize).toInt()
        var percent = (max(temp, 0) * 1.0f / sceneSize) - index

        val statusEnable = DataFusionPreferences.getBoolean("video_assistant_status", false)
        val isAdd = DataFusionPreferences.getBoolean("first_add_video_assistant", false)
        // Reads two stored booleans on every scroll; when they match and row 1 is first visible,
        // the computed position is overridden to exactly index 1.
        if (CommonFeatureOption.isSupportVideoAssistant() && statusEnable && visiblePosition == 1 && !isAdd) {
            index = 1
            percent = 0f
        }
        DebugLog.d(TAG, "handleSceneListScroll index $index percent $percent")

        // True only when item 0 is first visible and exactly flush with the top.
        val toTop = top == 0 && visiblePosition == 0
        // An index at or past the scene count is clamped to the count with a fraction of 1 and
        // toTop false.
        if (index < mScenePanel.mSceneList.size) {
            mScenePanel.onSceneListScrolled(index, percent, direction, toTop, titleAnimatorCallback)
        } else {
            mScenePanel.onSceneListScrolled(mScenePanel.mSceneList.size, 1f,
                    direction, false, titleAnimatorCallback)
        }
        // Runs on every scroll that keeps the scene panel visible, so the divider alpha follows
        // the scroll.
        detectAndShowDivider()
    }

    /**
     * Builds the replacement scene panel. A click on it stops any fling, invokes the user panel's
     * over-scroll method on the list with zero values, then smooth-scrolls to the top. Clicks are
     * ignored while the user panel animates, and exceptions from these calls are logged and
     * dropped. It also inflates the divider, hides both views and computes scenePanelHeight.
     */
    private fun initScenePanel() {
        mScenePanel = SceneThumbPanelRealme(App.sContext)
        mScenePanel.setOnClickListener {
            val isUserPanelAnimating = userPanelView?.isAnimating() ?: false
            DebugLog.d(TAG, "userPanelAnimating $isUserPanelAnimating")
            if (!isUserPanelAnimating) {
                try {
                    mUserList.stopScroll()
                    userPanelView?.mOverScrollMethod?.invoke(mUserList, 0, 0,
                            0, 0, 0, 0, 0, 0, false)
                    mUserList.smoothScrollToPosition(0)
                } catch (e: Exception) {
                    DebugLog.e(TAG, "initScenePanel " + e.localizedMessage)
                }
            }
        }
        mScenePanel.setForceDarkAllowed(false)
        // Deferred with post because the panel has no layout params until init adds it; starting
        // at height 0 keeps it collapsed until the title animation expands it.
        mScenePanel.post {
            val layoutParams = mScenePanel.layoutParams
            layoutParams.height = 0
            mScenePanel.layoutParams = layoutParams
        }
        // 分隔线 初始化分割线
        val view = LayoutInflater.from(App.sContext).inflate(R.layout.layout_divider, this, false)
        mScenePanelDivider = view
        setScenePanelVisibility(GONE)
        // 初始化scene panel高度
        resetScenePanelHeight()

    }

    /**
     * Keeps the first provider it is given and forwards every state change to the user panel.
     */
    override fun onEditStateChange(provider: IEditStateProvider, isInEditState: Boolean) {
        if (editStateProvider == null) {
            editStateProvider = provider
        }
        userPanelView?.onEditStateChange(isInEditState)
    }

    /**
     * Applies a label and click handler to the button view and attaches it. An already attached
     * previous button is removed first only when the video assistant is supported and the table
     * spread flag is set. A null view returns after that optional removal.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onAddCompleteBtn(view: View?) {
        if (CommonFeatureOption.isSupportVideoAssistant() && SceneThumbConfig.isTableSpread
                && indexOfChild(mCompleteBtnView) != -1) {
            removeView(mCompleteBtnView)
        }
        if (view == null) return
        mCompleteBtnView = view
        // Routes button clicks to onClick on this panel.
        mCompleteBtnView?.findViewById<COUIButton>(R.id.edit_btn)?.setOnClickListener(this)
        mCompleteBtnView?.findViewById<COUIButton>(R.id.edit_btn)?.setText(R.string.coloros_ep_edit_button_complete)
        addView(mCompleteBtnView)
    }

    /**
     * Ignores clicks during the edit animation, and completes editing only when the search
     * helper's quick-click check returns true; a missing helper chain counts as false.
     */
    override fun onClick(view: View?) {
        if (userPanelView?.isEditAnimating() == true) {
            return
        }
        val isSearchAllow = ViewDataHandlerImpl.getMPanelMainView()?.getMEditPanel()?.
                getSearchHelper()?.checkQuickClick() ?: false
        if (isSearchAllow) {
            // Posted to the shared handler, so the provider is told after the current event
            // finishes.
            ThreadUtil.getHandler().post { notifyEditComplete() }
            StatisticsHelper.onOverlayEventComplete()
        }
    }

    /**
     * Scales the touched view down on press and back on release or cancel; returning false leaves
     * the event to the view's own click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        DebugLog.d(TAG, "mDragBar onTouch action ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.scaleDown().start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.scaleRestore().start()
            }
        }
        return false
    }

    /**
     * Adds only a log line; handling is left to the base class.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        DebugLog.d(TAG, "mDragBar onTouchEvent")
        return super.onTouchEvent(event)
    }

    /* --------------------------------------------------
     * 测量
     * -------------------------------------------------- */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures each child with EXACTLY specs and always takes the full size offered by the
        // parent. Along the way it decides mListMarginTop and isDragBarEnabled for the following
        // layout pass.
        val userPanel = userPanelView
        /* 获取尺寸信息 */
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val isInEditState = getStateProvider()?.isInEditState() ?: false
        val isExpanding = userPanel?.isExpandAnimating() ?: false
        val isCollapsing = userPanel?.isCollapseAnimating() ?: false

        val buttonHeight = userPanel?.getEditButtonHeight() ?: 0

        /* 编辑状态下 固定把手高度
        * 如果处于编辑状态，或者(不处于编辑状态但正处于收缩阶段) */
        val curDragBarHeight = mDragBar.layoutParams.height
        // Reads as `curDragBarHeight < 0 || (!isInEditState && !isCollapsing)`. A negative params
        // height, such as MATCH_PARENT or WRAP_CONTENT, or the normal state uses the fixed
        // dragViewHeight; editing or collapsing keeps whatever height the params currently hold.
        val dragbarHeightMeasureSpec = if (curDragBarHeight < 0 || !isInEditState && !isCollapsing) {
            MeasureSpec.makeMeasureSpec(dragViewHeight, MeasureSpec.EXACTLY)
        } else {
            MeasureSpec.makeMeasureSpec(curDragBarHeight, MeasureSpec.EXACTLY)
        }

        // Drag bar width is the panel width minus the left margin on both sides.
        val dragBarWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(width - ResourceUtil.getDimen(R.dimen.drag_bar_margin_left) * 2, MeasureSpec.EXACTLY)
        mDragBar.measure(dragBarWidthMeasureSpec, dragbarHeightMeasureSpec)
        /* 测量高度固定 自定义scene panel的宽度*/
        val scenePanelWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(width - ResourceUtil.getDimen(R.dimen.scene_thumb_panel_margin_left) * 2, MeasureSpec.EXACTLY)
        // The height comes straight from the layout params that the title animation writes, so a
        // height of 0 measures the scene panel as collapsed.
        val scenePanelHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(mScenePanel.layoutParams.height, MeasureSpec.EXACTLY)
        mScenePanel.measure(scenePanelWidthMeasureSpec, scenePanelHeightMeasureSpec)
        measureUserList(isInEditState, isExpanding, isCollapsing, widthMeasureSpec, buttonHeight)

        /* 测量编辑完成按钮 */
        if (mCompleteBtnView != null) {
            val buttonMeasureSpca = getButtonMeasureSpec()
            mCompleteBtnView?.measure(buttonMeasureSpca.first, buttonMeasureSpca.second)
        }
        /* 测量自定义分割线 */
        val scenePanelDividerHeightMeasureSpc =
                MeasureSpec.makeMeasureSpec(App.sContext.resources.getDimension(
                        R.dimen.divider_height).roundToInt(), MeasureSpec.EXACTLY)
        // The divider receives the parent's width spec unchanged, so it spans the full width.
        mScenePanelDivider.measure(widthMeasureSpec, scenePanelDividerHeightMeasureSpc)

        // Margin and drag bar mode are recomputed only in the resting state, so values chosen
        // earlier hold through editing and collapsing.
        if (!isInEditState && !isCollapsing) {
            when {
                ResourceUtil.isSidebarFullScreen() -> {
                    mListMarginTop = 0
                    isDragBarEnabled = false
                }
                ResourceUtil.isSceneThumbEnable -> {
                    mListMarginTop = 0
                    isDragBarEnabled = false
                }
                else -> {
                    mListMarginTop = MainPanelSizeHelper.getUserListMarginTop()
                    isDragBarEnabled = true
                }
            }
        }
        // In immersive mode the drag bar returns while collapsing, even if the resting state
        // disabled it.
        if (isCollapsing && ResourceUtil.isImmersiveNavigationBarEnable) {
            isDragBarEnabled = true
        }
        if (isInEditState) {
            // During editing the bar shows only while expanding in immersive mode; this overrides
            // the collapse rule above.
            isDragBarEnabled = isExpanding && ResourceUtil.isImmersiveNavigationBarEnable
        }
        val finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        // Overlays and the mask get the panel's full size, since onLayout places them at the
        // origin.
        mRecentFilePanel?.measure(finalWidthMeasureSpec, finalHeightMeasureSpec)
        mPriviVexPanel?.measure(finalWidthMeasureSpec, finalHeightMeasureSpec)
        maskView?.measure(finalWidthMeasureSpec, finalHeightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Picks the list height from the phase. Editing and not expanding uses height minus
     * buttonHeight. Editing while expanding uses height minus the top margin when there is no
     * completion button, or else mListHeight. Collapsing uses mListHeight, and the resting state
     * uses height minus the top margin. `height` is this view's size from the last layout; for
     * example, 1200 - 80 = 1120.
     */
    private fun measureUserList(isInEditState: Boolean, isExpanding: Boolean, isCollapsing: Boolean,
                                widthMeasureSpec: Int, buttonHeight: Int) {
        val panelTitleMarginTop = MainPanelSizeHelper.getUserListMarginTop()
        if (isInEditState) {
            if (!isExpanding) {
                val heightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(height - buttonHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightMeasureSpec)
            } else {
                val completeButtonHeight =
                        if (mCompleteBtnView == null) {
                            DebugLog.d(TAG, "mCompleteButton == null")
                            height - panelTitleMarginTop
                        } else {
                            mListHeight
                        }
                val heightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(completeButtonHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            if (isCollapsing) {
                val heightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(mListHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightMeasureSpec)
            } else {
                val heightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(height - panelTitleMarginTop, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }


    /* --------------------------------------------------
     * 布局
     * -------------------------------------------------- */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Positions children in order: drag bar, scene panel and divider, then the list at
        // mListMarginTop, the completion button, the entry views stacked upward from the list top,
        // the scene views stacked above those, and finally the overlays at the origin.
        val userPanel = userPanelView
        if (userPanel?.isAnimating() == false) {
            DebugLog.d(TAG, "onLayout... listMarginTop $mListMarginTop " +
                    "isDragBarEnable $isDragBarEnabled")
        }

        /* 手势条 */
        layoutDragBar(userPanel)
        // Needs the drag bar already measured, because the immersive scene panel top is derived
        // from its height.
        layoutScenePanel()
        /* 列表 */
        mUserList.layout(0, mListMarginTop,
                mUserList.measuredWidth, mListMarginTop + mUserList.measuredHeight)

        /* 完成编辑按钮 */
        layoutCompleteButton()
        // 手动补齐列表左边距
        layoutRecentAppView()
        layoutRecentFileView()
        layoutPriviVexEnterView()

        /* Scene view */
        if (mSceneViews.isNotEmpty()) {
            val recentAppViewHeight = mRecentAppView?.measuredHeight ?: 0
            val recentFileViewHeight = mRecentFileView?.measuredHeight ?: 0
            val priviVexViewHeight = mPriviVexEnterView?.measuredHeight ?: 0
            // Scene views start above the three stacked entry views; the result can be negative,
            // which places them above this panel's top edge.
            var top = mListMarginTop - recentAppViewHeight - recentFileViewHeight - priviVexViewHeight
            DebugLog.d(TAG, "layout-scene-view mListMarginTop $mListMarginTop top $top")
            val viewCount = mSceneViews.size
            // Walks from the last scene view to the first, so the last one sits nearest the list
            // and earlier ones stack above it.
            for (j in viewCount - 1 downTo 0) {
                val view: View = mSceneViews[j]
                val viewTop = top - view.measuredHeight
                // For example, with top 0, height 100 and bottom margin 10, the view occupies
                // -110..-10, and the next top becomes -110 minus its top margin.
                val viewBottom = viewTop - ((view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)

                // 手动补齐列表左边距
                val itemViewLeftStart =
                        ResourceUtil.getDimen(R.dimen.recycler_parent_padding_left) +
                                ((view.layoutParams as? MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)
                view.layout(itemViewLeftStart, viewBottom, itemViewLeftStart + view.measuredWidth, viewBottom + view.measuredHeight)
                top = viewBottom - ((view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
            }
        }
        /* 编辑状态下组件覆盖布局 */
        mRecentFilePanel?.layout(0, 0, mRecentFilePanel!!.measuredWidth, mRecentFilePanel!!.measuredHeight)
        // Overlays cover the panel from (0, 0) at their measured full size.
        mPriviVexPanel?.layout(0, 0, mPriviVexPanel!!.measuredWidth, mPriviVexPanel!!.measuredHeight)
        maskView?.layout(0, 0, maskView!!.measuredWidth, maskView!!.measuredHeight)
    }

    /**
     * When enabled, the bar is centered in the user panel if the video assistant is supported, or
     * else offset by the left margin, at the top edge. When disabled, its bottom-right corner goes
     * to the negated window position. For example, a window at (300, 500) puts the bar's right
     * edge at -300 and its bottom at -500, outside the window.
     */
    private fun layoutDragBar(userPanel: UserPanelView?) {
        if (isDragBarEnabled) {
            /*
            * 如果有视频助手，那么把手按照位于手势条视图的中心
            * */
            val dragBarLeft = if (CommonFeatureOption.isSupportVideoAssistant() && userPanel != null) {
                (userPanel.measuredWidth - mDragBar.measuredWidth) / 2
            } else {
                ResourceUtil.getDimen(R.dimen.drag_bar_margin_left)
            }

            mDragBar.layout(dragBarLeft, 0,
                    dragBarLeft + mDragBar.measuredWidth, mDragBar.measuredHeight)
        } else {
            /* 在窗口区域外 */
            val barLocation = WindowUtil.getWindowLocation()
            val left = -barLocation.first
            val top = -barLocation.second
            mDragBar.layout(left - mDragBar.measuredWidth,
                    top - mDragBar.measuredHeight, left, top)
        }
    }

    /**
     * In immersive mode the scene panel starts at the drag bar height minus the image top margin;
     * otherwise it starts at 0. In both modes the divider sits directly below it, starting at x 0.
     */
    private fun layoutScenePanel() {
        val scenePanelLeft = ResourceUtil.getDimen(R.dimen.scene_thumb_panel_margin_left)

        if (ResourceUtil.isImmersiveNavigationBarEnable) {
            val buttonMarginTop = ResourceUtil.getDimen(R.dimen.scene_thumb_image_margin_top)
            val scenePanelLayoutTop = mDragBar.measuredHeight - buttonMarginTop
            mScenePanel.layout(scenePanelLeft, scenePanelLayoutTop,
                    scenePanelLeft + mScenePanel.measuredWidth,
                    scenePanelLayoutTop + mScenePanel.measuredHeight)

            // 分割线不需要左边页边距，起始为0
            mScenePanelDivider.layout(0, scenePanelLayoutTop + mScenePanel.measuredHeight,
                    mScenePanelDivider.measuredWidth,
                    scenePanelLayoutTop + mScenePanel.measuredHeight + mScenePanelDivider.measuredHeight)
        } else {
            mScenePanel.layout(scenePanelLeft, 0, scenePanelLeft + mScenePanel.measuredWidth,
                    mScenePanel.measuredHeight)
            // 分割线不需要左边页边距，起始为0
            mScenePanelDivider.layout(0, mScenePanel.measuredHeight,
                    mScenePanelDivider.measuredWidth,
                    mScenePanel.measuredHeight + mScenePanelDivider.measuredHeight)
        }
    }

    /**
     * Places the button at the list's bottom or at the panel's bottom minus the button height,
     * whichever is lower. For example, a list ending at 900 in a 1200 panel with a 150 button
     * gives top 1050.
     */
    private fun layoutCompleteButton() {
        mCompleteBtnView?.let {
            val completeViewLeftStart = ResourceUtil.getDimen(R.dimen.complete_button_padding_left)
            /* 列表结尾与当前view结尾 再取大者 */
            val completeTop = max(
                    mListMarginTop + mUserList.measuredHeight,
                    measuredHeight - it.measuredHeight)
            it.layout(completeViewLeftStart, completeTop,
                    completeViewLeftStart + it.measuredWidth,
                    completeTop + it.measuredHeight)
        }
    }

    /**
     * The recent-app entry's top is one measured height above the list top.
     */
    private fun layoutRecentAppView() {
        mRecentAppView?.let {
            val recentAppViewTop: Int = mListMarginTop - it.measuredHeight
            val recentAppViewLeftStart = ResourceUtil.getDimen(R.dimen.recycler_parent_padding_left)
            it.layout(recentAppViewLeftStart, recentAppViewTop, recentAppViewLeftStart + it.measuredWidth,
                    mListMarginTop)
        }
    }

    /**
     * Stacked above the recent-app entry by subtracting that entry's height; an absent entry
     * contributes 0.
     */
    private fun layoutRecentFileView() {
        mRecentFileView?.let {
            val recentAppViewHeight = mRecentAppView?.measuredHeight ?: 0
            val recentFileViewTop: Int = mListMarginTop - recentAppViewHeight - it.measuredHeight
            val recentFileViewLeftStart = ResourceUtil.getDimen(R.dimen.recycler_parent_padding_left)
            it.layout(recentFileViewLeftStart, recentFileViewTop, recentFileViewLeftStart + it.measuredWidth,
                    mListMarginTop)
        }
    }

    /**
     * Stacked above both other entries; each absent entry contributes 0.
     */
    private fun layoutPriviVexEnterView() {
        mPriviVexEnterView?.let {
            val recentAppViewHeight = mRecentAppView?.measuredHeight ?: 0
            val recentFileViewHeight = mRecentFileView?.measuredHeight ?: 0
            val priviVexViewTop: Int = mListMarginTop - recentAppViewHeight - recentFileViewHeight - it.measuredHeight
            val priviVexViewLeftStart = ResourceUtil.getDimen(R.dimen.recycler_parent_padding_left)
            it.layout(priviVexViewLeftStart, priviVexViewTop, priviVexViewLeftStart + it.measuredWidth,
                    mListMarginTop)
        }
    }

    /**
     * Applies only when the user panel reports the list as scrollable. The divider is transparent
     * when item 0 is flush at the top and opaque otherwise; a list that is not scrollable keeps
     * its current alpha.
     */
    private fun detectAndShowDivider() {
        val userPanel = userPanelView
        val scrollable = userPanel?.checkScrollable() ?: false
        if (userPanel != null && scrollable) {
            val manager = mUserList.layoutManager
            val gridLayoutManager = manager as GridLayoutManager
            val position = gridLayoutManager.findFirstVisibleItemPosition()
            val viewByPosition = gridLayoutManager.findViewByPosition(position)
            if (position == 0 && viewByPosition?.top == 0) {
                mScenePanelDivider.alpha = 0f
            } else {
                mScenePanelDivider.alpha = 1f
            }
        }
    }

    /**
     * Starts a fade only when the title is not already at its target alpha. Once no fade is
     * running and the title has settled, it snaps the scene panel to full height (title hidden) or
     * to 0 (title shown). A missing title view skips both steps.
     */
    private fun animateTitle(disappear: Boolean, scrollYDiff: Int, scrollYAccDis: Float) {
        val titleView =
                userPanelView?.findViewHolder(ViewType.SCENE_TITLE)?.itemView
        val titleAlpha = titleView?.alpha
        val scenePanelAlpha = mScenePanel.alpha
        DebugLog.d(TAG, " disappear $disappear titleView.alpha $titleAlpha scenePanel.alpha $scenePanelAlpha isTitleAnimating ${isTitleAnimating}")

        if (disappear) {
            if (titleView != null && titleView.alpha != 0f) {
                animateSceneTitle(true, scrollYDiff, scrollYAccDis)
            }
            if (!isTitleAnimating && titleView?.alpha == 0f && mScenePanel.height != scenePanelHeight) {
                var layoutParams = mScenePanel.layoutParams
                layoutParams.height = scenePanelHeight
                mScenePanel.layoutParams = layoutParams
            }
        } else {
            if (titleView != null && titleView.alpha != 1f) {
                animateSceneTitle(false, scrollYDiff, scrollYAccDis)
            }
            if (!isTitleAnimating && titleView?.alpha == 1f && mScenePanel.height != 0) {
                val layoutParams = mScenePanel.layoutParams
                layoutParams.height = 0
                mScenePanel.layoutParams = layoutParams
            }
        }
    }

    /**
     * When idle, animates the title from its current alpha to 1 minus that alpha, and scales it
     * toward 0.8 when hiding or 1 when showing. The scene panel height follows 1 minus the alpha,
     * so it grows as the title fades. For example, from alpha 1 to 0, a value of 0.25 gives 75% of
     * scenePanelHeight.
     */
    private fun animateSceneTitle(disappear: Boolean, scrollYDiff: Int, scrollYAccDis: Float) {
        DebugLog.d(TAG, "animateSceneTitle..." + isTitleAnimating)
        val titleView =
                userPanelView?.findViewHolder(ViewType.SCENE_TITLE)?.itemView
        if (!isTitleAnimating) {
            isTitleAnimating = true
            val endScale = if (disappear) 0.8f else 1f
            // Without a title view, start values fall back to the fully shown or fully hidden
            // state for the direction.
            val startAlpha = titleView?.alpha ?: if (disappear) 1f else 0f
            val endAlpha = 1 - startAlpha
            val startScale = titleView?.scaleX ?: if (disappear) 1f else 0.8f
            val deltaScale = endScale - startScale
            // Old update listeners are removed before reuse, so only this run's title and target
            // values are written.
            titleAnimator.removeAllUpdateListeners()
            titleAnimator.cancel()
            titleAnimator.setFloatValues(startAlpha, endAlpha)
            titleAnimator.addUpdateListener {
                val animFraction = it.animatedFraction
                val animatedValue = it.animatedValue as Float
                titleView?.alpha = animatedValue
                titleView?.scaleX = startScale + deltaScale * animFraction
                titleView?.scaleY = startScale + deltaScale * animFraction
                // Height is tied inversely to title alpha, so the title and scene panel trade
                // space.
                val scenePanelFraction = 1 - animatedValue
                setScenePanelAnimateHeight(scenePanelFraction)
            }
            titleAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // Snaps to the exact target values, in case the last animated frame stopped short
                // of them.
                override fun onAnimationEnd(animation: Animator) {
                    isTitleAnimating = false
                    titleView?.alpha = endAlpha
                    titleView?.scaleX = endScale
                    titleView?.scaleY = endScale
                    val scenePanelFraction = 1 - endAlpha
                    setScenePanelAnimateHeight(scenePanelFraction)

                    // 每次用完之后需要移除监听器保证下次动画不受影响
                    titleAnimator.removeAllUpdateListeners()
                    // Clearing the listeners keeps this one-shot listener from firing again on the
                    // next run.
                    titleAnimator.removeAllListeners()
                }

                override fun onAnimationCancel(animation: Animator) {
                    // A cancel settles to the same end state as a normal finish, so the panel
                    // height never stays at an in-between value.
                    isTitleAnimating = false
                    titleView?.alpha = endAlpha
                    titleView?.scaleX = endScale
                    titleView?.scaleY = endScale
                    val scenePanelFraction = 1 - endAlpha
                    setScenePanelAnimateHeight(scenePanelFraction)

                    // 每次用完之后需要移除监听器保证下次动画不受影响
                    titleAnimator.removeAllUpdateListeners()
                    titleAnimator.removeAllListeners()
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            // Duration and interpolator are set on every run because the animator is shared.
            titleAnimator.duration = ANIMATE_DURATION_SCENE_LIST
            titleAnimator.interpolator = panelInterpolator
            titleAnimator.start()
        } else {
            // While a fade runs, a hide request with a positive scroll diff, or a zero diff with
            // accumulated distance at least 0.5, cancels it; the cancel listener then jumps to the
            // end values.
            if (disappear && (scrollYDiff > 0 || (scrollYDiff == 0 && scrollYAccDis >= 0.5f))) {
                titleAnimator.cancel()
                titleAnimator.removeAllListeners()
            }
        }
    }

    /**
     * Resizes only a visible panel, truncating the result; for example, 200 × 0.37 gives 74 px.
     * Assigning the layout params triggers a new measure, which reads this height.
     */
    private fun setScenePanelAnimateHeight(scenePanelFraction: Float) {
        if (mScenePanel.visibility == View.VISIBLE) {
            val layoutParams = mScenePanel.layoutParams
            layoutParams.height = (scenePanelHeight * scenePanelFraction).toInt()
            mScenePanel.layoutParams = layoutParams
        }
    }

    /**
     * Full height is the panel dimension, plus the image top margin only in immersive mode.
     */
    private fun resetScenePanelHeight() {
        val marginTop = ResourceUtil.getDimen(R.dimen.scene_thumb_image_margin_top)
        val topMargin = if (ResourceUtil.isImmersiveNavigationBarEnable) marginTop else 0
        scenePanelHeight = ResourceUtil.getDimen(R.dimen.scene_thumb_panel_height) + topMargin
    }

    /**
     * Alpha tracks visibility, 1 when visible and 0 otherwise; with the video assistant supported,
     * the divider is always GONE.
     */
    override fun setScenePanelVisibility(visibility: Int) {
        mScenePanel.alpha = if (visibility == View.VISIBLE) {
            1f
        } else {
            0f
        }
        mScenePanel.visibility = visibility
        mScenePanelDivider.visibility = visibility
        if (CommonFeatureOption.isSupportVideoAssistant()) {
            mScenePanelDivider.visibility = View.GONE
        }
    }

    /**
     * Wires the file-bag overlay. Exit detaches it and shows the list again. Height changes move
     * the user panel's layout top and resize this view. While the overlay fades in, the scene
     * panel and divider shrink with the progress, and at progress 1 the scene panel is reset and
     * hidden. The remaining callbacks supply heights, fresh clone views and layout tops.
     */
    private fun setRecentFilePanelCallback() {
        mRecentFilePanel?.setOnExit {
            removeView(mRecentFilePanel)
            mRecentFilePanel = null
            mUserList.visibility = View.VISIBLE
        }
        mRecentFilePanel?.setOnPanelHeightChanged { heightDelta, percent, height, panelLayoutTop ->
            userPanelView?.setMPanelLayoutTop(panelLayoutTop)
            // Reassigning layoutParams makes the view request a new layout with the new height.
            layoutParams.let {
                it.height = height
                layoutParams = it
            }
        }
        mRecentFilePanel?.setOnAlphaChanged { disappear, progress ->
            if (disappear) {
                setScenePanelAnimateHeight(1 - progress)
                mScenePanelDivider.alpha = 1 - progress
            }
            if (disappear && progress == 1f) {
                mScenePanel.onReset()
                mScenePanelDivider.alpha = 0f
                setScenePanelVisibility(View.GONE)
            }
        }
        // Falls back to 0 when there is no user panel.
        mRecentFilePanel?.setGetHeightCallback {
            userPanelView?.getPanelSuitableHeight() ?: 0
        }
        mRecentFilePanel?.setGetMaxHeightCallback {
            userPanelView?.getMaxPanelHeight() ?: 0
        }
        // Looks the entry up without the cache so the clone views reflect the current binding.
        mRecentFilePanel?.setGetCloneViewsCallback {
            val recentFileEnterItemView: View? =
                    userPanelView?.findViewHolderWithoutCache(ViewType.RECENT_FILE_ENTER)?.itemView
            getCloneViewList(recentFileEnterItemView)
        }
        // Returns the current layout top together with the top recalculated for the given side.
        mRecentFilePanel?.setGetPanelLayoutTopCallback { isLeft ->
            if (isLeft) {
                Pair(userPanelView?.mPanelLayoutTop ?: 0,
                        userPanelView?.calculatePanelLayoutTop(true) ?: 0)
            } else {
                Pair(userPanelView?.mPanelLayoutTop ?: 0,
                        userPanelView?.calculatePanelLayoutTop(false) ?: 0)
            }
        }
    }

    /**
     * Wires the PriviVex overlay with the same exit, height, alpha and clone-view handling as the
     * file-bag overlay. It adds callbacks to close the whole panel through the main view, report
     * the user panel's screen position, and report which side the sidebar is on.
     */
    private fun setTransferPanelCallback() {
        mPriviVexPanel?.setOnExit {
            removeView(mPriviVexPanel)
            mPriviVexPanel = null
            mUserList.visibility = View.VISIBLE
        }
        mPriviVexPanel?.setOnPanelHeightChanged { heightDelta, percent, height, panelLayoutTop ->
            userPanelView?.setMPanelLayoutTop(panelLayoutTop)
            layoutParams.let {
                it.height = height
                layoutParams = it
            }
        }
        mPriviVexPanel?.setOnAlphaChanged { disappear, progress ->
            if (disappear) {
                setScenePanelAnimateHeight(1 - progress)
                mScenePanelDivider.alpha = 1 - progress
            }
            if (disappear && progress == 1f) {
                mScenePanel.onReset()
                mScenePanelDivider.alpha = 0f
                setScenePanelVisibility(View.GONE)
            }
        }
        mPriviVexPanel?.setGetHeightCallback {
            userPanelView?.getPanelSuitableHeight() ?: 0
        }
        mPriviVexPanel?.setGetMaxHeightCallback {
            userPanelView?.getMaxPanelHeight() ?: 0
        }
        // Delegates to the main view's animated close; nothing happens when there is no main view.
        mPriviVexPanel?.setClosePanelCallback { transferLaunch ->
            ViewDataHandlerImpl.getMPanelMainView()?.closePanelWidthAnimation(transferLaunch = transferLaunch)
        }
        mPriviVexPanel?.setGetPanelLocCallback {
            val loc = IntArray(2)
            // With no user panel the array stays [0, 0].
            userPanelView?.getLocationOnScreen(loc)
            loc
        }
        mPriviVexPanel?.setGetCloneViewsCallback {
            val priviVexEnterItemView: View? =
                    userPanelView?.findViewHolderWithoutCache(ViewType.TRANSFER_DOCK_ENTER)?.itemView
            getCloneViewList(priviVexEnterItemView)
        }
        mPriviVexPanel?.setGetIsLeftCallback {
            // Falls back to the stored sidebar side when the main view is absent.
            ViewDataHandlerImpl.getMPanelMainView()?.getMIsLeft() ?: ResourceUtil.isLeftSide(
                    SidebarSideHelper.getSidebarSide())
        }
        mPriviVexPanel?.setGetPanelLayoutTopCallback { isLeft ->
            if (isLeft) {
                Pair(userPanelView?.mPanelLayoutTop ?: 0,
                        userPanelView?.calculatePanelLayoutTop(true) ?: 0)
            } else {
                Pair(userPanelView?.mPanelLayoutTop ?: 0,
                        userPanelView?.calculatePanelLayoutTop(false) ?: 0)
            }
        }
    }

    /**
     * Reaches only the provider cached in editStateProvider; if none was cached, nothing happens.
     */
    private fun notifyEditComplete() {
        editStateProvider?.onComplete()
    }

}

/*
 * Hosts the recent-files side panel: a non-swipeable ViewPager2 with an image page and a document
 * page, a tab bar, a title, a "more" button and a multi-select edit bar that swaps places with the
 * tab bar. The pager adapter gets refreshCallback, which pages call to enable or grey the "more"
 * button. Every click first resolves the visible page through getCurrentPage. That lookup searches
 * the pager's bound view holders, then the RecyclerView cache through reflection. Handlers do
 * nothing while the panel or the page is animating. setEditState hands the page callbacks that
 * cross-fade the edit and tab bars, and exitMultiSelectState restores the plain state at once.
 * onMeasure and onLayout use the animating fields to size and offset the panel during height
 * animations.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.res.ColorResources
import app.res.DrawableIds
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup
import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageViewHolder
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageViewPagerAdapter
import com.oplus.smartsidebar.panelview.filebag.view.custom.CloneView
import com.oplus.smartsidebar.panelview.filebag.view.operation.DataListCallback
import com.oplus.smartsidebar.panelview.filebag.view.operation.PopupMenuCallback
import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.filecommon.view.PanelSwitchAnim
import com.oplus.smartsidebar.utils.PixelDpUtil
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import popup.ListItem
import listener.SingleClickListener
import kotlin.math.abs

/**
 * Holds the inflated panelView as a child and draws clone views over it during panel animations;
 * page content lives in PageViewHolder/AbsPage instances that this class finds through the pager.
 */
class RecentFilePanel : BaseViewGroup<TouchHandler>, DataListCallback,
    PopupMenuCallback, PanelSwitchAnim {
    /**
     * While isPanelAnimating is true, onLayout uses this as the top edge of panelView.
     */
    override var animatingUpperViewBottom = 0
    /**
     * When not 0, onMeasure forces panelView to exactly this height; onDestroy resets it to 0.
     */
    override var animatingHeight = 0
    override var animatingUnderViewTop = 0
    /**
     * Blocks the tab, cancel, back and select-all controls while true, and switches onLayout to
     * its animated placement; onPanelClose and onDestroy set it back to false.
     */
    override var isPanelAnimating = false

    /**
     * Nothing in this class sets it back to false, so exit() starts the collapse animation at most
     * once per instance.
     */
    var isExiting: Boolean = false
    /**
     * Hooks supplied by the owner of the panel; onDestroy nulls the height, exit, alpha and
     * layout-query hooks.
     */
    override var onPanelHeightChanged: ((Boolean, Float, Int, Int) -> Unit)? = null
    override var onExit: (() -> Unit)? = null
    override var onAlphaChanged: ((Boolean, Float) -> Unit)? = null
    override var getHeightCallback: (() -> Int)? = null
    override var getMaxHeightCallback: (() -> Int)? = null
    override var getCloneViewsCallback: (() -> ArrayList<CloneView>)? = null
    override var getPanelLayoutTopCallback: ((Boolean) -> Pair<Int, Int>)? = null
    override var expandAnimEnd: (() -> Unit)? = null
    override var anchorView: CloneView? = null
    /**
     * During an animation onLayout places each entry at its own loc, so every entry must have a
     * non-null loc by then; onDestroy clears the list.
     */
    override val cloneViewList = ArrayList<CloneView>()
    override fun addChildView(view: View) {
        addView(view)
    }

    override fun removeChildView(view: View) {
        removeView(view)
    }

    /**
     * Inflated from the application context with no parent, so the layout root's own layout_
     * attributes are not applied; initView adds it as a child, and onMeasure/onLayout size and
     * place it.
     */
    override val panelView: View = LayoutInflater.from(App.sContext).inflate(
        R.layout.layout_file_bag_recent_panel, null
    )
    private val viewPager: ViewPager2 = panelView.findViewById(ViewIds.file_bag_viewpager)
    private val allSelectCheckBox: COUICheckBox = panelView.findViewById(ViewIds.multi_select_all_check_box)
    private val multiSelectCancel: View = panelView.findViewById(ViewIds.multi_select_cancel)
    private val editPanel: View = panelView.findViewById(ViewIds.recent_file_edit_panel)
    private val tabPanel: View = panelView.findViewById(ViewIds.recent_file_tab_panel)
    private val imageMenu: View = panelView.findViewById(ViewIds.image_menu)
    private val docMenu: View = panelView.findViewById(ViewIds.doc_menu)
    private val moreButton: ImageButton = panelView.findViewById(ViewIds.recent_file_more)
    private val titleView: TextView = panelView.findViewById(ViewIds.recent_file_title)
    /**
     * Order sets the adapter positions: IMAGE_PAGE at 0 and DOC_PAGE at 1, which switchTab's 0..1
     * bounds and the tab handlers rely on. An empty list makes getCurrentPage return null.
     */
    private val pageTypes = ArrayList<PageType>(3)
    /**
     * Time of the last accepted subscribeAllLabelData call, used to skip calls within 3 seconds;
     * starting at 0 lets the first call through.
     */
    private var lastSubscribeTime: Long = 0
    private var destroyed = false

    // 刷新更多按钮可用状态的回调
    private val refreshCallback: (Boolean, PageType) -> Unit = { editState: Boolean, pageType: PageType ->
        finishLoaded()

        val currentPage = getCurrentPage()
        if (currentPage?.pageType == pageType) {
            // editState true enables the button with the normal icon; false disables it and shows
            // the grey icon.
            if (editState) {
                moreButton.isEnabled = true
                moreButton.setImageResource(DrawableIds.ic_edit_menu)
            } else {
                moreButton.isEnabled = false
                moreButton.setImageResource(DrawableIds.ic_edit_menu_grey)
            }
        }
    }

    constructor(context: Context) : this(context, null)
    /**
     * Runs after the property initializers, so panelView and every view found by findViewById
     * already exist; each step only wires listeners, the adapter or layout values on those views.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initViewPager()
        initPopupWindow()
        initBtn()
        initMultiSelectPanel()
        resetTitleMargin()
        setupMenuClicks()
        initPanelTitle()
    }

    /**
     * The buttons are enabled only for a positive count: 0 disables both and 3 enables both. Both
     * are looked up by id on each call.
     */
    private fun setShareDeleteEnabled(selectSize: Int) {
        val shareBtn: ImageButton = panelView.findViewById(ViewIds.recent_file_share)
        val deleteBtn: ImageButton = panelView.findViewById(ViewIds.recent_file_delete)
        if (selectSize > 0) {
            shareBtn.isEnabled = true
            deleteBtn.isEnabled = true
        } else {
            shareBtn.isEnabled = false
            deleteBtn.isEnabled = false
        }
    }

    /**
     * Receives the selection count that the page reports through setOnMultiItemSelected: -1 or
     * less sets state 2, and 0 or any positive count sets state 0.
     */
    private fun onMultiItemSelected(size: Int) {
        DebugLog.d("FileBagPanelView", "onMultiItemSelected size $size")
        if (size <= -1) {
            allSelectCheckBox.setState(2)
        }
        if (size == 0) {
            allSelectCheckBox.setState(0)
        }
        if (size >= 1) {
            allSelectCheckBox.setState(0)
        }
    }

    /**
     * Looked up on each access; setEditState hands it, and titlePanel below, to the current page
     * through getAllSelectPanelCallback and getTitlePanelCallback.
     */
    private val allSelectPanel: View
        // 获取多选全选panel
        get() = panelView.findViewById(ViewIds.multi_select_panel)
    private val titlePanel: View
        get() = panelView.findViewById(ViewIds.recent_title_panel)

    private fun initMultiSelectPanel() {
        multiSelectCancel.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                val currentPage = getCurrentPage()
                // && binds tighter than ||, so this reads isPanelAnimating || (page != null &&
                // page.isAnimating); a missing page does not block the cancel.
                if (isPanelAnimating || currentPage != null && currentPage.isAnimating) {
                    DebugLog.d("SingleClickListener", "multi cancel click isHeightAnimating " + isPanelAnimating + " isAnimating " + currentPage?.isAnimating)
                } else {
                    setEditState(false)
                }
            }
        })
        // Returning true consumes the touch, so the checkbox never receives it and cannot change
        // state while an animation runs; false lets normal handling go on.
        allSelectCheckBox.setOnTouchListener(View.OnTouchListener { view: View?, event: MotionEvent? ->
            val currentPage = getCurrentPage()
            if (isPanelAnimating || currentPage != null && currentPage.isAnimating) {
                DebugLog.d("RecentFilePanel", "allSelectBox click isHeightAnimating " + isPanelAnimating + " isAnimating " + currentPage?.isAnimating)
                return@OnTouchListener true
            }
            false
        })
        allSelectCheckBox.setOnClickListener setOnClickListener@{ v: View? ->
            val state = allSelectCheckBox.state
            DebugLog.d("RecentFilePanel", "allSelectBox onClick state $state")
            // State 0 keeps the box at 0 and clears the page's selection; state 2 goes through
            // changeAllCheckBoxState(-1), which sets 2, and selects every item. Any other state
            // does nothing.
            if (state == 0) {
                changeAllCheckBoxState(0)
                getCurrentPage()?.selectAllItems(false)
            }
            if (state == 2) {
                changeAllCheckBoxState(-1)
                getCurrentPage()?.selectAllItems(true)
            }
        }
    }

    private fun initPopupWindow() {
        // The menu opens only while the main panel is in EDGE_PANEL_SHOWING and the visible page
        // has a non-empty list; a missing page also gives a null list and returns.
        moreButton.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                val state = ViewDataHandlerImpl.mPanelMainView?.mState
                if (state == PanelMainView.State.EDGE_PANEL_SHOWING) {
                    val pageViewHolderProxy = getCurrentPage()
                    val list = pageViewHolderProxy?.fileAdapter?.currentList
                    if (list == null || list.isEmpty()) {
                        return
                    }
                } else {
                    DebugLog.d(
                        "SingleClickListener",
                        "initPopupWindow onSingleClick mState " + ViewDataHandlerImpl.mPanelMainView?.mState
                    )
                    return
                }
                // A one-entry menu holding the edit item, anchored on moreButton.
                val itemArrayList = ArrayList<ListItem>()
                itemArrayList.add(
                    ListItem(
                        null,
                        ResourceUtil.getStringRes(
                            StringIds.coloros_ep_edit_button_edit
                        ), true
                    )
                )
                showPopupWindow(itemArrayList, moreButton)
            }
        })
    }

    /**
     * Resolves the holder of a page type in two steps. First it checks the attached holders at
     * adapter positions 0..pageTypes.size-1 of ViewPager2's internal RecyclerView, its first
     * child. Then it checks the Recycler's list of cached views. It returns null when the page is
     * in neither, for example before the pager has bound it.
     */
    private fun findPageProxy(pageType: PageType): PageViewHolder? {
        // 先在RecyclerView已绑定的页面中查找
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        for (i in pageTypes.indices) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            val pageViewHolder: PageViewHolder? =
                if (viewHolder is PageViewHolder) {
                    viewHolder
                } else {
                    null
                }
            if (pageViewHolder != null && pageViewHolder.pageType == pageType) {
                return pageViewHolder
            }
        }

        // 尝试去cache中找view
        // 最后一步，其他循环都找一遍，找到就返回
        // This is a field in Recyclerview.
        val recyclerField = RecyclerViewUtil.recyclerField
        // Reflective reads: the Recycler of this RecyclerView, then its cached holder list, where
        // a page that has left the screen but not gone to the recycled pool can still be found.
        val recycler = recyclerField[recyclerView] as RecyclerView.Recycler
        // This is a field in Recycler.
        val cachedViewsField = RecyclerViewUtil.cachedViewsField
        val cacheViewList = cachedViewsField[recycler] as List<*>
        for (i in cacheViewList) {
            val pageViewHolder = i as? PageViewHolder
            if (pageViewHolder != null && pageViewHolder.pageType == pageType) {
                return pageViewHolder
            }
        }
        return null
    }

    private fun initView() {
        // The listener runs only for touches that no child has handled, so the panel's own
        // controls still work while nothing passes through to views beneath.
        setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent? ->
            // 消费所有触摸事件
            true
        })
        addView(panelView)
        startLoaded()
    }

    private fun initViewPager() {
        pageTypes.clear()
        pageTypes.add(PageType.IMAGE_PAGE)
        pageTypes.add(PageType.DOC_PAGE)
        // Swiping is turned off below, so pages change only through switchTab.
        viewPager.setAdapter(
            PageViewPagerAdapter(
                pageTypes,
                1,
                refreshCallback
            )
        )
        // Posted so that the rebind runs on a later pass of the main-thread queue, after
        // construction has finished.
        post { viewPager.adapter?.notifyDataSetChanged() }
        viewPager.setUserInputEnabled(false)
    }

    /**
     * edit为是否是从 更多 模式进入多选模式
     */
    fun setEditState(edit: Boolean) {
        getCurrentPage()?.run {
            setOnMultiItemSelected { num: Int ->
                this@RecentFilePanel.onMultiItemSelected(
                    num
                )
            }
            // The argument is true when entering edit: share/delete start disabled and the edit
            // bar appears at alpha 0. When leaving, the tab bar appears at alpha 0.
            onEditPanelAnimationStart = {
                if (it) {
                    setShareDeleteEnabled(0)
                    editPanel.visibility = View.VISIBLE
                    editPanel.alpha = 0f
                } else {
                    tabPanel.visibility = View.VISIBLE
                    tabPanel.alpha = 0f
                }
            }
            // Cross-fade: entering edit at fraction 0.25 gives the edit bar alpha 0.25 and the tab
            // bar 0.75; leaving reverses the two.
            onEditPanelAnimationUpdate = { isEnterEdit: Boolean, fraction: Float ->
                if (isEnterEdit) {
                    editPanel.alpha = fraction
                    tabPanel.alpha = 1 - fraction
                } else {
                    editPanel.alpha = 1 - fraction
                    tabPanel.alpha = fraction
                }
            }
            // Final states. After leaving, the edit bar is GONE and the tab bar fully shown. After
            // entering, the tab bar is INVISIBLE and so still keeps its layout space.
            onEditPanelAnimationEnd = {
                if (!it) {
                    editPanel.visibility = View.GONE
                    editPanel.alpha = 0f
                    tabPanel.visibility = View.VISIBLE
                    tabPanel.alpha = 1f
                } else {
                    editPanel.alpha = 1f
                    editPanel.visibility = View.VISIBLE
                    tabPanel.visibility = View.INVISIBLE
                    tabPanel.alpha = 0f
                }
            }
            onRefreshEditPanelCallback = { size: Int ->
                setShareDeleteEnabled(
                    size
                )
            }
            getAllSelectPanelCallback = { this@RecentFilePanel.allSelectPanel }
            getTitlePanelCallback = { this@RecentFilePanel.titlePanel }
            changeEditState(edit, true, false)
        }
        // Runs even when no page was found, so leaving edit always asks every dialog to close.
        if (!edit) {
            AlertDialogUtil.postDismissAll()
        }
    }

    /**
     * Re-runs the visible page's attach handling; nothing happens when no page is bound or cached.
     */
    fun resetCurrentPage() {
        getCurrentPage()?.onPageAttached()
    }

    /**
     * 标签数据临时更新
     */
    fun subscribeAllLabelData() {
        if (abs(lastSubscribeTime - System.currentTimeMillis()) < 3 * 1000L) {
            DebugLog.d("RecentFilePanel", "subscribeAllLabelData update too frequent")
            return
        }
        DebugLog.d("RecentFilePanel", "subscribeAllLabelData update")
        lastSubscribeTime = System.currentTimeMillis()
        for (pageType in pageTypes) {
            getPageOf(pageType)?.updateDataList()
        }
    }

    //点击"全选"之后面板状态的修改
    fun changeAllCheckBoxState(size: Int) {
        DebugLog.d("RecentFilePanel", "onMultiItemSelected size $size")
        if (size <= -1) {
            allSelectCheckBox.setState(2)
        } else {
            allSelectCheckBox.setState(0)
        }
    }

    /**
     * Returns false as soon as one page has a non-empty list; a page that is not bound or cached
     * counts as empty, and an empty pageTypes gives true.
     */
    fun isAllEmpty() :Boolean{
        var isAllEmpty = true

        for (pageType in pageTypes) {
            val pageViewHolderProxy = findPageProxy(pageType)
            val selectList = pageViewHolderProxy?.page?.fileAdapter?.currentList
            isAllEmpty = selectList == null || selectList.size <= 0
            if (!isAllEmpty) break
        }
        return isAllEmpty
    }

    /**
     * Called from the popup menu's edit entry; on entering edit the select-all box also gets its
     * start margin from a dimension, and leaving does not change that margin.
     */
    override fun onEditMenuClick(isEnterEdit: Boolean) {
        DebugLog.d("RecentFilePanel", "lylog onEitMenuClick $isEnterEdit")
        setEditState(isEnterEdit)
        if (isEnterEdit) { //调整全选框边距
            PixelDpUtil.setMarginStart(
                allSelectCheckBox,
                ResourceUtil.getDimensionInt(R.dimen.recent_file_edit_panel_all_select_checkbox_margin)
            )
        }
    }

    /**
     * Without a current page this reports false.
     */
    fun checkInEditState(): Boolean {
        return getCurrentPage()?.checkInEditState() ?: false
    }

    fun collapseWithAnimation() {
        expandPanelAnimator(this)
    }

    /**
     * The isExiting guard keeps repeated calls, such as double taps on back, from starting a
     * second collapse.
     */
    fun exit() {
        if (!isExiting) {
            isExiting = true
            collapsePanelAnimator(this)
        }
    }

    val anchorIcon: View
        get() = moreButton

    /**
     * Back is ignored only while the panel animates; delete and share are ignored only while the
     * page animates. back is dereferenced with !!, so the layout must contain that id.
     */
    fun initBtn() {
        val back = panelView.findViewById<ImageButton>(ViewIds.recent_file_back)!!
        back.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                if (isPanelAnimating) {
                    DebugLog.d("RecentFilePanel", "isHeightAnimating $isPanelAnimating")
                    return
                }
                exit()
            }
        })

        panelView.findViewById<View>(ViewIds.recent_file_delete)?.setOnClickListener(object :
            SingleClickListener() {
            override fun onSingleClick() {
                val currentPage = getCurrentPage()
                if (currentPage != null && currentPage.isAnimating) {
                    DebugLog.d("SingleClickListener", "onMenuSingleClick isAnimating " + currentPage.isAnimating)
                    return
                }
                currentPage?.showFileBagDeleteDialog("0")
            }
        })

        panelView.findViewById<View>(ViewIds.recent_file_share)?.let {
            it.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick() {
                    val currentPage = getCurrentPage()
                    if (currentPage != null && currentPage.isAnimating) {
                        DebugLog.d("SingleClickListener", "onMenuSingleClick isAnimating " + currentPage.isAnimating)
                        return
                    }
                    currentPage?.showMultiShareDialog()
                }
            })
        }
    }

    /**
     * 根据地区调整标题字体大小
     */
    fun initPanelTitle(){
        // Read once at construction from the first locale of the application configuration, so a
        // later locale change does not resize the title here.
        val country = App.sContext.resources.configuration.getLocales()[0].country
        val inSpecialCase = country == "CN" || country == "TW" || country == "HK" ;
        val englishLong = country == "US" || country == "UK";

        DebugLog.d("RecentFilePanel", "init panel title country $country")

        // getDimension returns pixels, hence COMPLEX_UNIT_PX.
        if (inSpecialCase || englishLong){
            //CN、TW、HK、US、UK 使用大号字体
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                App.sContext.resources.getDimension(R.dimen.recent_file_title_size_big)
            )
        }else {
            //其他地区使用小号字体
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                App.sContext.resources.getDimension(R.dimen.recent_file_title_size_small)
            )
        }
    }

    // 点击切换page的入口
    fun switchTab(menuPos: Int) {
        if (menuPos < 0 || menuPos > 1) {
            DebugLog.d("RecentFilePanel", "return menuPos $menuPos")
            return
        }
        if (viewPager.getCurrentItem() == menuPos) {
            DebugLog.d(
                "RecentFilePanel",
                "currentItem " + viewPager.getCurrentItem() + " menuPos " + menuPos
            )
            return
        }
        // Jumps without smooth scrolling; the page is then resolved again so that its
        // postRefreshState can update the more button for the new tab.
        viewPager.setCurrentItem(menuPos, false)
        val currentPage = getCurrentPage()
        currentPage?.postRefreshState(refreshCallback)
        val imageMenuLabel: TextView = panelView.findViewById(ViewIds.image_menu_label)
        val imageMenuIcon: ImageView = panelView.findViewById(ViewIds.image_menu_icon)
        val docMenuLabel: TextView = panelView.findViewById(ViewIds.doc_menu_label)
        val docMenuIcon: ImageView = panelView.findViewById(ViewIds.doc_menu_icon)
        // Highlights the chosen tab, greys the other one and sets the title to match.
        if (menuPos == 0) {
            imageMenuLabel.setTextColor(ResourceUtil.getColorRes(ColorResources.label_text_color))
            imageMenuIcon.setImageResource(DrawableIds.ic_img_menu_icon)
            docMenuLabel.setTextColor(ResourceUtil.getColorRes(ColorResources.file_bag_text_disable_color))
            docMenuIcon.setImageResource(DrawableIds.ic_doc_menu_icon_disable)
            titleView.setText(StringIds.file_bag_tab_img)
        }
        if (menuPos == 1) {
            imageMenuLabel.setTextColor(ResourceUtil.getColorRes(ColorResources.file_bag_text_disable_color))
            imageMenuIcon.setImageResource(DrawableIds.ic_img_menu_icon_disable)
            docMenuLabel.setTextColor(ResourceUtil.getColorRes(ColorResources.label_text_color))
            docMenuIcon.setImageResource(DrawableIds.ic_doc_menu_icon)
            titleView.setText(StringIds.file_bag_tab_doc)
        }
        StatisticsHelper.onFileBagTabSwitch(if (menuPos == 0) "pic" else "file", "1", "0")
    }

    /**
     * Restores the plain view at once, without animation: tab bar and title fully visible, edit
     * bar gone, select-all panel hidden, checkbox back to 0. The visible page then resets its own
     * edit state and alpha.
     */
    fun exitMultiSelectState() {
        DebugLog.d("RecentFilePanel", "exitMultiSelectState")
        allSelectPanel.visibility = View.INVISIBLE
        titlePanel.visibility = View.VISIBLE
        titlePanel.alpha = 1f
        tabPanel.visibility = View.VISIBLE
        tabPanel.alpha = 1f
        editPanel.visibility = View.GONE
        allSelectCheckBox.setState(0)
        val currentPage = getCurrentPage()
        currentPage?.resetEditStateIfNeed()
        currentPage?.resetViewAlpha()
    }

    /**
     * Clearing isPanelAnimating here keeps a closed panel from ignoring clicks after it is shown
     * again.
     */
    fun onPanelClose() {
        DebugLog.d("RecentFilePanel", "onPanelClose")
        exitMultiSelectState()
        isPanelAnimating = false
    }

    /**
     * exitMultiSelectState must run before pageTypes is cleared, because it needs getCurrentPage
     * to find the page. Once the list is empty, getCurrentPage returns null.
     */
    override fun onDestroy() {
        exitMultiSelectState()
        pageTypes.clear()
        val adapter = viewPager.adapter
        adapter?.notifyDataSetChanged()
        cloneViewList.clear()
        animatingUpperViewBottom = 0
        animatingHeight = 0
        onExit = null
        onPanelHeightChanged = null
        onAlphaChanged = null
        getHeightCallback = null
        getMaxHeightCallback = null
        getCloneViewsCallback = null
        getPanelLayoutTopCallback = null
        destroyed = false
        isPanelAnimating = false
    }

    /**
     * Maps the pager's current index to its page type, for example 1 to DOC_PAGE, then to that
     * page's AbsPage. It returns null when there are no types, the index is out of range, or the
     * holder is neither bound nor cached.
     */
    fun getCurrentPage(): AbsPage? {
        if (pageTypes.size == 0) {
            return null
        }
        if (!(viewPager.getCurrentItem() >= 0 &&
                    viewPager.getCurrentItem() < pageTypes.size)
        ) {
            return null
        }
        val pageType = pageTypes[viewPager.getCurrentItem()]
        val page = findPageProxy(pageType)?.page
        DebugLog.d(
            "RecentFilePanel",
            "findCurrentPageProxy position " + viewPager.getCurrentItem()
        )
        return page
    }

    fun getPageOf(pageType: PageType): AbsPage? {
        val pageViewHolderProxy = findPageProxy(pageType)
        return pageViewHolderProxy?.page
    }

    /**
     * Large-screen layouts take the portrait top margin, others the landscape one. The cast
     * requires titlePanel's parent to be a ConstraintLayout, and assigning layoutParams again
     * requests a new layout.
     */
    fun resetTitleMargin() {
        val titlePanel: View = titlePanel
        val topMargin: Int = if (ResourceUtil.isLargeScreenLayout()) {
            ResourceUtil.getDimensionInt(R.dimen.recent_file_title_margin_top_portrait)
        } else {
            ResourceUtil.getDimensionInt(R.dimen.recent_file_title_margin_top_landscape)
        }
        val layoutParams: MarginLayoutParams =
            titlePanel.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = topMargin
        titlePanel.layoutParams = layoutParams
    }

    /**
     * Same animation guard as the other controls; the image tab maps to position 0 and the
     * document tab to 1, matching pageTypes.
     */
    private fun setupMenuClicks() {
        imageMenu.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                val currentPage = getCurrentPage()
                if (isPanelAnimating || currentPage != null && currentPage.isAnimating) {
                    DebugLog.d("SingleClickListener", "imgMenu.setOnClickListener " + isPanelAnimating + " isAnimating " + currentPage?.isAnimating)
                    return
                }
                switchTab(0)
            }
        })

        docMenu.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                val currentPage = getCurrentPage()
                if (isPanelAnimating || currentPage != null && currentPage.isAnimating) {
                    DebugLog.d("SingleClickListener", "docMenu.setOnClickListener " + isPanelAnimating + " isAnimating " + currentPage?.isAnimating)
                    return
                }
                switchTab(1)
            }
        })
    }

    protected override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // With animatingUpperViewBottom 120 and measured height 800, the panel spans 120 to 920;
        // clone views are placed only in this branch.
        if (isPanelAnimating) {
            val upperViewBottom: Int = animatingUpperViewBottom
            panelView.layout(
                0, upperViewBottom,
                panelView.measuredWidth,
                upperViewBottom + panelView.measuredHeight
            )
            for (i in cloneViewList.indices) {
                val cloneView = cloneViewList[i]
                val loc = cloneView.loc
                cloneView.layout(loc!!.left, loc.top, loc.right, loc.bottom)
            }
        } else {
            panelView.layout(
                0, 0,
                panelView.measuredWidth,
                panelView.measuredHeight
            )
        }
    }

    /**
     * This view always takes the full sizes from its specs. While animatingHeight is non-zero (for
     * example 600), panelView is measured exactly 600 tall whatever the parent allows.
     */
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (animatingHeight != 0) {
            val heightLimitedPanelSpec =
                MeasureSpec.makeMeasureSpec(animatingHeight, MeasureSpec.EXACTLY)
            panelView.measure(widthMeasureSpec, heightLimitedPanelSpec)
        } else {
            panelView.measure(widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Selects the item at an adapter position of the visible page only if its holder is bound, is
     * an AbsItemViewHolder and has a checkbox in state 0. Otherwise it does nothing. On success
     * the holder is marked first, then the page is told.
     */
    fun setPressItemSelected(selectPos: Int) {
        val currentPage = getCurrentPage()
        val pageRecycler = currentPage?.getPageRecycler()
        val viewHolder = pageRecycler?.findViewHolderForAdapterPosition(selectPos)
        val conventionViewHolder = viewHolder as? AbsItemViewHolder
        if (conventionViewHolder == null || conventionViewHolder.checkbox?.state != 0) {
            return
        }
        conventionViewHolder.onSelected(true)
        currentPage?.handleItemSelected(selectPos, true)
    }

    companion object
}

package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.CalvoVoItemAnimator
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ElevationUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.view.ViewRootManager
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max

class UserPanelView(
    context: Context
) : COUICardView(context), IAddStateProvider, PanelSetting {

    /**
     * Bounds of the all-app panel in pixels, set together by initAllPanelSize according to the
     * current layout mode.
     */
    private var allAppPanelHeight = 0
    private var allAppPanelMarginStart = 0
    private var allAppPanelMarginTop = 0
    private var allAppPanelWidth = 0
    private var blurBgView: COUICardView? = null
    private var lastClickTime = 0L
    private var mBlurDrawableManager: ViewRootManager? = null
    internal lateinit var mItemAnimator: RecyclerView.ItemAnimator
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var isShowRecentAppData = false
    private val panelWeight: Float
    private var mUserData: ArrayList<AppLabelData>
    private var mPanelData: ArrayList<TitleLabelData>
    private var mRecentData: ArrayList<AppLabelData>
    private val userPanelBgColor: Int
    private var mRecentAppDataControl: RecentAppDataControl
    private val reSizeAnimCallbackDelegate: Lazy<(Int, Int) -> Unit>
    private val reArrangeCallbackDelegate: Lazy<(Boolean) -> Unit>
    private var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView

    private fun getEditButtonRelativeLocation(): IntArray {
        // Both coordinates stay Int.MIN_VALUE if the edit button is not found
        val relativeLocation = intArrayOf(Int.MIN_VALUE, Int.MIN_VALUE)
        val userListPosition = IntArray(2)
        val recyclerViewPosition = IntArray(2)
        val findViewHolder = findViewHolder(ViewType.EDIT_BUTTON)
        if (findViewHolder != null) {
            val view = findViewHolder.itemView
            view.getLocationOnScreen(userListPosition)
            mUserList.getLocationOnScreen(recyclerViewPosition)
            // Offset of the edit button inside mUserList. For example, an item at screen (40, 900)
            // in a list at (20, 600) gives (20, 300).
            relativeLocation[0] = userListPosition[0] - recyclerViewPosition[0]
            relativeLocation[1] = userListPosition[1] - recyclerViewPosition[1]
        }
        return relativeLocation
    }

    private fun getMaxPanelHeightHoverMode(
        showLog: Boolean = showLog()
    ): Int {
        var maxPanelHeight: Int
        // Calculate maxPanelHeight.
        maxPanelHeight = WindowUtil.getDisplayHeight(showLog()) / 2
        maxPanelHeight -= StatusBarUtils.getStatusBarHeight(App.sContext)
        // Bottom unavailable height.
        var bottomHeight =
            StatusBarUtils.getNavigationBarHeightByWindowInsets()
        if (!ResourceUtil.isPhoneInPortrait()) {
            bottomHeight = max(
                bottomHeight,
                ResourceUtil.getDimensionInt(
                    R.dimen.mini_task_bar_height
                )
            )
        }
        // The universal margin is a floor on the bottom reserve, even when the navigation bar and
        // task bar heights are smaller or zero.
        bottomHeight = max(
            bottomHeight,
            ResourceUtil.getDimensionInt(
                R.dimen.user_panel_universal_margin
            )
        )
        // For example, a 2400 display gives 1200; minus a 100 status bar is 1100; minus max(48,
        // 24) at the bottom gives 1052.
        maxPanelHeight -= bottomHeight
        if (showLog) {
            DebugLog.d(
                "UserPanelView",
                "getMaxPanelHeightHoverMode maxHeight $maxPanelHeight"
            )
        }
        return maxPanelHeight
    }

    private fun getMaxPanelHeightLandscape(): Int {
        // 1. Vertical start position of the panel in landscape.
        val startHeight =
            FloatBarUtil.getCompatLandScapeVerticalPos()
        // 2. Vertical margin in landscape mode.
        val subtractTopMaxHeight =
            ResourceUtil.getDimensionInt(
                R.dimen.user_panel_landscape_margin_vertical
            )
        // 3. Height from the start position to the bottom of the display.
        val landscapeMaxSize =
            WindowUtil.getDisplayHeight(showLog()) - startHeight
        // 4. Subtract the vertical margin.
        val normalLandScapeSize =
            landscapeMaxSize - subtractTopMaxHeight
        val maxPanelHeight =
            if (mUserListPanel.getStateProvider()?.isInEditState
                == true
            ) {
                // 5.1 Edit Mode: also limited by the edit margin.
                val editModeViewHeight =
                    landscapeMaxSize - FloatBarUtil.getEditMarginVertical(
                        true
                    )
                // In edit state the smaller of the two limits wins. With 1000 available, a 40
                // margin and a 120 edit margin, the result is 880 rather than 960.
                normalLandScapeSize.coerceAtMost(editModeViewHeight)
            } else {
                // 5.2 Not Edit Mode.
                normalLandScapeSize
            }
        return maxPanelHeight
    }

    private fun getPanelLayoutTopInEdit(): Int {
        val statusBarHeight =
            StatusBarUtils.getStatusBarHeight(App.sContext.applicationContext)
        // Top of the panel in edit state: below the status bar, the edit title and the search view
        // with its bottom margin.
        return statusBarHeight +
                ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height) +
                ResourceUtil.getDimensionInt(R.dimen.coui_search_view_height) +
                ResourceUtil.getDimensionInt(R.dimen.edit_panel_search_margin_bottom)
    }

    private fun initAllPanelSize() {
        val maxHeight =
            ResourceUtil.getDimensionInt(
                R.dimen.all_app_panel_max_height
            )
        val maxWidth =
            ResourceUtil.getDimensionInt(
                R.dimen.all_app_panel_max_width
            )
        val marginMax =
            ResourceUtil.getDimensionInt(
                R.dimen.all_app_panel_margin_max
            )
        val marginMin =
            ResourceUtil.getDimensionInt(
                R.dimen.all_app_panel_margin_min
            )
        val padding =
            MainPanelSizeHelper.getPanelGap()
        val displaySize = WindowUtil.getDisplaySize()
        val width = displaySize.first
        val height = displaySize.second
        // Hover mode is checked before phone layout and portrait, so it takes precedence when more
        // than one applies.
        if (ResourceUtil.isHoverMode(false)) {
            allAppPanelWidth =
                maxWidth.coerceAtMost(width - 2 * marginMin)
            // The panel fills the lower half of the display. With height 2400 and marginMin 24,
            // the top is 1224 and the height is 1152.
            allAppPanelMarginTop = height / 2 + marginMin
            allAppPanelHeight =
                height - marginMin - allAppPanelMarginTop
            val panelView =
                ViewDataHandlerImpl.mPanelMainView
            // The panel is aligned to the right edge only when a main panel view exists and is not
            // on the left. Otherwise it starts at padding. With width 1080, padding 24 and panel
            // width 900, the right-side start is 156.
            if (panelView != null && !panelView.mIsLeft) {
                allAppPanelMarginStart =
                    width - padding - allAppPanelWidth
            } else {
                allAppPanelMarginStart = padding
            }
        } else if (ResourceUtil.isPhoneLayout()) {
            allAppPanelWidth =
                maxWidth.coerceAtMost(width - 2 * marginMin)
            val panelView =
                ViewDataHandlerImpl.mPanelMainView
            if (panelView != null && !panelView.mIsLeft) {
                allAppPanelMarginStart =
                    width - padding - allAppPanelWidth
            } else {
                allAppPanelMarginStart = padding
            }
            allAppPanelMarginTop = marginMin
            allAppPanelHeight = height - marginMin - marginMin
        } else if (ResourceUtil.isPhoneInPortrait()) {
            val smallHeight =
                ResourceUtil.getDimensionInt(
                    R.dimen.all_app_panel_height_small_portrait
                )
            allAppPanelWidth =
                maxWidth.coerceAtMost(width - 2 * marginMin)
            val panelView =
                ViewDataHandlerImpl.mPanelMainView
            if (panelView != null && !panelView.mIsLeft) {
                allAppPanelMarginStart =
                    width - padding - allAppPanelWidth
            } else {
                allAppPanelMarginStart = padding
            }
            allAppPanelHeight = maxHeight.coerceAtMost(smallHeight)
            // Centres the panel vertically. Height 2400 with a 1600 panel gives a top of 400.
            allAppPanelMarginTop =
                (height - allAppPanelHeight) / 2
        } else {
            allAppPanelWidth =
                maxWidth.coerceAtMost(width - 2 * marginMin)
            val panelView =
                ViewDataHandlerImpl.mPanelMainView
            if (panelView != null && !panelView.mIsLeft) {
                allAppPanelMarginStart =
                    width - padding - allAppPanelWidth
            } else {
                allAppPanelMarginStart = padding
            }
            allAppPanelMarginTop = marginMax
            // Keeps marginMax free both above and below the panel.
            allAppPanelHeight =
                maxHeight.coerceAtMost(
                    height - marginMax - marginMax
                )
        }
    }

    private fun initBlurBackGround() {
        // A non-zero smooth type uses the radius-plus-weight corner style. Zero uses the plain
        // corner size.
        if (CommonFeatureOption.getSmoothType() != 0) {
            val panelRadiusSize =
                resources.getDimension(R.dimen.coui_round_corner_xl_radius)
            setRadius(panelRadiusSize)
            setWeight(panelWeight)
        } else {
            val roundDelta =
                resources.getDimension(R.dimen.coui_round_corner_xl)
            setRadius(roundDelta)
        }

        ElevationUtil.setZoomShadow(this)

        setPreventCornerOverlap(false)
        setUseCompatPadding(true)
        setMotionEventSplittingEnabled(false)
        setForceDarkAllowed(false)
        forceHasOverlappingRendering(false)
        // With blur enabled, a separate transparent card view carries the blurred background.
        if (BlurUtil.isBlurEnabled()) {
            // The card itself stays transparent so that only the blurred child shows as
            // background.
            setCardBackgroundColor(0)
            val bgView = COUICardView(context).apply {
                // Negative z keeps the blur layer behind sideBarIconView (z = -3) and the list
                // content.
                z = -5f
                setCardBackgroundColor(0)
                if (CommonFeatureOption.getSmoothType() != 0) {
                    val radius =
                        resources.getDimension(R.dimen.coui_round_corner_xl_radius)
                    setRadius(radius)
                    setWeight(panelWeight)
                } else {
                    val radius2 = resources.getDimension(R.dimen.coui_round_corner_xl)
                    setRadius(radius2)
                }
            }
            blurBgView = bgView
            addView(bgView)
            // Creating the blur drawable manager is deferred with post, so it runs after this
            // initialization on the UI thread.
            post {
                mBlurDrawableManager = BlurUtil.createBlurDrawableManager(blurBgView, true)
            }
        } else {
            setCardBackgroundColor(userPanelBgColor)
        }
        // Keeps a single sideBarIconView child when this runs again. Adding a view that already
        // has a parent throws IllegalStateException.
        if (indexOfChild(sideBarIconView) == -1) {
            sideBarIconView.z = -3f
            // The icon is added fully transparent.
            sideBarIconView.alpha = 0f
            addView(sideBarIconView)
        }
    }

    private fun initUserDataBySync() {
        val timeStart = System.currentTimeMillis()
        // The edge panel data is empty.
        if (mPanelData.isEmpty()) {
            val dataList =
                ViewDataHandlerImpl.mUserDataHandler?.getUserDataBySync()
            if (dataList != null) {
                updateUserData(dataList)
            }
        }
        if (isShowRecentAppData()) {
            val recentList =
                mRecentAppDataControl.recentDefaultListBySync
            if (recentList != null) {
                with(mRecentData) {
                    clear()
                    // Keeps the first two recent entries. recentList must hold at least two items,
                    // because subList(0, 2) throws otherwise.
                    addAll(recentList.subList(0, 2))
                }
            }
        }
        val timeGet = System.currentTimeMillis() - timeStart
        DebugLog.d("UserPanelView", "initUserDataBySync spendTime $timeGet")
    }

    @SuppressLint(value = ["ClickableViewAccessibility"])
    private fun initUserPanel(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mItemAnimator = CalvoVoItemAnimator()
        mUserList.setItemAnimator(mItemAnimator)
        mUserList.setHasFixedSize(true)
        // Keeps up to 20 off-screen item views bound, so they can return without rebinding.
        mUserList.setItemViewCacheSize(20)
        mUserList.setDrawingCacheEnabled(true)
        mUserList.drawingCacheQuality = RecyclerView.DRAWING_CACHE_QUALITY_HIGH
        UserListAdapter(
            mPanelData, mUserData, mRecentData, this, mUserListPanel
        ).run {
            setOnItemClick { index, childPosition, isDockItem ->
                // Begin time of click event.
                val timeStart = System.currentTimeMillis()
                // Diff time of clicking events twice in a row.
                val timeGap =
                    abs(timeStart - lastClickTime)
                // Clicks within 250 ms of the last accepted click are dropped. lastClickTime moves
                // only on accepted clicks, so clicks at 0, 200 and 300 ms run at 0 and 300. abs
                // keeps a backwards clock jump from blocking clicks.
                if (timeGap < 250L) {
                    DebugLog.d("UserPanelView", "click throttled, ignore fast click")
                } else {
                    lastClickTime = timeStart
                    this@UserPanelView.onItemClick(index, childPosition, isDockItem)
                }
            }
            setOnItemLongClick { viewHolder ->
                this@UserPanelView.onItemLongClick(viewHolder)
            }
            setOnRecentItemClick { position ->
                this@UserPanelView.onRecentItemClick(position)
            }
            setOnRecentItemLongClick { longPressView, position ->
                this@UserPanelView.onRecentItemLongClick(position, longPressView)
            }
            setOnEditButtonClick {
                notifyParentEditButtonClicked()
            }
            setOnAllAppClick {
                val isEditState =
                    mUserListPanel.getStateProvider()?.isInEditState == true
                // While the panel is animating or in edit state the click is ignored without
                // logging.
                if (!isAnimating() && !isEditState) {
                    val panelState =
                        ViewDataHandlerImpl.mPanelMainView?.mState
                    // The all-app panel is entered only from EDGE_PANEL_SHOWING. Any running scale
                    // animation of the main panel is cancelled first.
                    if (panelState == PanelMainView.State.EDGE_PANEL_SHOWING) {
                        ViewDataHandlerImpl.mPanelMainView
                            ?.cancelPanelScaleAnimByForce()
                        startEnterAllAppPanelAnimation()
                        return@setOnAllAppClick
                    }
                    val logText =
                        ViewDataHandlerImpl.mPanelMainView?.mState
                    DebugLog.d(
                        "UserPanelView",
                        "onAllAppClick return ,stete is $logText"
                    )
                }
            }
            setOnRecentFileClick {
                if (isAnimating()) {
                    DebugLog.d(
                        "UserPanelView",
                        "onRecentFileClick return ,isAnimating = ${isAnimating()} "
                    )
                    return@setOnRecentFileClick
                }
                val pageJumpCallback = StorageAsqPageJumpCallback(this@UserPanelView)
                // The recent panel opens only when showPermissionDialog returns true. Failures
                // while entering it are logged and swallowed.
                if (PermissionUtils.showPermissionDialog(pageJumpCallback, StringIds.coloros_ep_recent_all_file_permission_desc)) {
                    try {
                        mUserListPanel.enterRecentPanel()
                    } catch (e: Exception) {
                        DebugLog.e("UserPanelView", "enterRecentPanel $e")
                    }
                }
            }
            setOnPriviVexClick {
                val isDuplicateClick =
                    CommonUtils.isDuplicateClick(500L)
                if (isAnimating() || isDuplicateClick) {
                    DebugLog.d(
                        "UserPanelView",
                        "onRecentFileClick return ,isAnimating = ${isAnimating()} ,isDuplicateClick = $isDuplicateClick"
                    )
                } else {
                    toShowTransferPanel()
                }
            }
            mUserList.adapter = this
            mItemTouchHelper.attachToRecyclerView(mUserList)
            setLayoutManager(context, this)
        }
    }

    /**
     * Resolved from the lazy delegate on first access. Later reads return the same function.
     */
    private val reSizeAnimCallback: (Int, Int) -> Unit
        get() = reSizeAnimCallbackDelegate.value

    private val reArrangeCallback: (Boolean) -> Unit
        get() = reArrangeCallbackDelegate.value

    private fun isNeedResetUserData(): Boolean {
        // An empty user list triggers a new subscription and reports no reset. The comparison
        // waits for data.
        if (mUserData.size == 0) {
            // No user data yet, subscribe to it again.
            DebugLog.d(
                "UserPanelView",
                "isNeedResetUserData userdata is empty need pull return false"
            )
            subscribeUserList()
            return false
        }

        // Filter UserApp
        val filterPanelDataList = ArrayList<AppLabelData>()
        val panelDataAliasText = ArrayList<String?>(mPanelData.size)
        val userDataAliasText = ArrayList<String?>(mUserData.size)
        // Only USER_APP entries take part in the comparison. All panel entries are still logged.
        for (i in mPanelData) {
            if (i.viewType == ViewType.USER_APP && i is AppLabelData) {
                filterPanelDataList.add(i)
            }
            panelDataAliasText.add(i.text)
        }
        for (j in mUserData) {
            userDataAliasText.add(j.text)
        }
        DebugLog.d(
            "UserPanelView",
            "isNeedResetUserData $panelDataAliasText, $userDataAliasText"
        )

        // A different count of user apps always requires a reset.
        if (filterPanelDataList.size != mUserData.size) {
            // The size is different, need reset.
            DebugLog.d(
                "UserPanelView",
                "isNeedResetUserData size is not same return true"
            )
            return true
        }

        with(filterPanelDataList) {
            val size = this.size
            for (position in 0 until size) {
                // Order matters: panel [A, B] against user data [B, A] returns true. Two null
                // aliases count as equal.
                if (get(position).entryBean?.alias != mUserData[position].entryBean?.alias) {
                    DebugLog.e(
                        "UserPanelView",
                        "isNeedResetUserData i = $position object not same return true"
                    )
                    return true
                }
            }
        }

        return false
    }
}

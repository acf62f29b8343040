package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.PathInterpolator
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import anim.PanelAnimation
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AllAppPanelView
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.ResizeFrameManager
import com.oplus.smartsidebar.panelview.calvovo.custom.StrokeAnimManager
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.view.ViewRootManager
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import kotlin.math.roundToInt
import observer.DataObserver
import app.res.ViewIds
import theme.ThemeColorUtil
import tips.TipsStore

class UserPanelView(context: Context, attrs: AttributeSet?) : COUICardView(context, attrs), IAddStateProvider,
    PanelSetting {
    companion object {
        private const val TAG = "UserPanelView"

        const val MAX_USER_DATA_SIZE = 20

        /**
         * Edit mode enter animation duration
         */
        const val ENTER_EDIT_DURATION = 400L

        /**
         * Edit mode enter animation interpolator
         */
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1.0f)

        /**
         * Panel expand animation interpolator
         */
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.31f, 1.0f)

        /**
         * Levels rise from background (-5) to mask (-4) to mask icon (-3) to default (0).
         */
        const val VIEW_LAYER_LEVEL_BACKGROUND_MASK = -4.0f

        private const val VIEW_LAYER_LEVEL_BACKGROUND = -5.0f
        private const val VIEW_LAYER_LEVEL_BACKGROUND_MASK_ICON = -3.0f
        private const val VIEW_LAYER_LEVEL_DEFAULT = 0.0f
        private const val ALL_ICON_DATA_CODE = "all_icon_data_view"
        private const val EDIT_BUTTON_DATA_CODE = "all_button_data_view"
        private const val EDIT_ICON_DATA_CODE = "edit_icon_data_view"
        private const val EDIT_OCCUPANCY = "edit_occupancy_view"
        private const val FILE_BAG_CODE = "file_bag_view"
        private const val RECENT_DATA_CODE = "recent_data_view"
        private const val TRANSFER_DOCK_CODE = "transfer_dock_view"
        private const val ANIM_FINAL_SCALE = 0.3f
        private const val COLOR_MAX = 255
        private const val COLUMN_CHANGE_START_INDEX = 2
        private const val DELETE_SCROLL_DURATION = 150
        private const val DELETE_SPEED_PIXEL = 0.6f
        private const val IME_HEIGHT_LIMIT = 100
        private const val LIST_CHANGE_DURATION = 250L
        private const val TWO_FRAME = 16L
    }

    /**
     * getDeclaredMethod looks only at COUIRecyclerView itself, not its superclasses, so
     * constructing this view throws NoSuchMethodException unless that class declares overScrollBy
     * with exactly these nine parameters. isAccessible lifts the access check so a non-public
     * declaration can still be invoked.
     */
    private var mOverScrollMethod: Method = COUIRecyclerView::class.java.getDeclaredMethod(
        "overScrollBy",
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType
    ).apply {
        isAccessible = true
    }
    private var onNotifyRemoved: (String) -> Unit = {}
    private var onNotifyRefresh: () -> Unit = {}
    private var isShowRecentAppData = true
    private var isShowAppLabel = true
    private var isShowPriviVexEnter = true
    private var isDualColumnStyle = true

    private var mMaxPanelHeight = ResourceUtil.getDimensionInt(R.dimen.user_panel_height)

    /**
     * For Displaying Content In The Editing Mode
     */
    private var mPanelHeightInEdit = ResourceUtil.getDimensionInt(R.dimen.user_panel_height_edit)

    /**
     * Panel corner radius weight
     */
    private val panelWeight =
        if (CommonFeatureOption.getSmoothType() != 0) {
            resources.getFloat(R.dimen.coui_round_corner_xl_weight)
        } else {
            0f
        }

    private var mAllAppPanel: AllAppPanelView? = null

    private var mAllBtnView: View? = null

    /**
     * All app View Enter Animation
     */
    private lateinit var enterAllPanelAnimation: PanelAnimation

    /**
     * All app View Enter Alpha
     */
    private lateinit var enterAllPanelAlphaAnimation: PanelAnimation

    /**
     * User List Exit to Home floating window scale
     */
    private lateinit var exit2FloatBarScaleAnimation: PanelAnimation

    /**
     * User List Exit to Home floating window alpha
     */
    private lateinit var exit2FloatBarAlphaAnimation: PanelAnimation

    /**
     * Exit to User List
     */
    private lateinit var exit2UserPanelAnimation: PanelAnimation

    /**
     * User List Exit To User List Alpha
     */
    private lateinit var exit2UserPanelAlphaAnimation: PanelAnimation
    private val sideBarIconView: SideBarIconView by lazy { SideBarIconView(context, this) }

    /**
     * Recent Enter|Recent File enter|transfer dock enter
     */
    private var mRecentAppData = AppLabelData("RecentApp", RECENT_DATA_CODE).apply {
        viewType = ViewType.RECENT_APP
    }
    private var mEditBtnData = AppLabelData("EditBtn", EDIT_BUTTON_DATA_CODE).apply {
        viewType = ViewType.EDIT_BUTTON
    }
    private var mAllIconData = AppLabelData("AllIcon", ALL_ICON_DATA_CODE).apply {
        viewType = ViewType.ALL_ICON
    }
    private var mEditIconData = AppLabelData("EditIcon", EDIT_ICON_DATA_CODE).apply {
        viewType = ViewType.EDIT_ICON
    }
    private var mRecentFileData = AppLabelData("RecentFile", FILE_BAG_CODE).apply {
        viewType = ViewType.RECENT_FILE_ENTER
    }
    private var mPriviVexData = AppLabelData("PriviVex", TRANSFER_DOCK_CODE).apply {
        viewType = ViewType.TRANSFER_DOCK_ENTER
    }
    private var mEditOccupancyData = AppLabelData("EditOccupancy", EDIT_OCCUPANCY).apply {
        viewType = ViewType.EDIT_OCCUPANCY
    }

    lateinit var mUserList: COUIRecyclerView
    private var mUserListPanel: UserListPanel

    private var mUserData = ArrayList<AppLabelData>()

    /**
     * Data Actually Displayed On The Panel
     */
    private var mPanelData = ArrayList<TitleLabelData>()

    /**
     * Recent usage Data
     */
    private var mRecentData = ArrayList<AppLabelData>()
    private var endHeight = 0
    private var endWidth = 0
    private var startHeight = 0
    private var startWidth = 0
    private var backupHeight = 0
    private var backupWidth = 0
    private var lastImeHeight = 0 //IME Height
    private var mPanelWidth = 0
    private var mPanelHeight = 0

    private var mPanelLayoutTop = 0

    /**
     * User List Display Height
     */
    private var mUserListHeight = 0

    lateinit var mAnimator: ValueAnimator

    private var mStrokeAnimManager: StrokeAnimManager
    private var mResizeFrameManager: ResizeFrameManager
    private var mSplitHandler: SplitScreenHandler
    private var maskView: COUICardView? = null
    private var blurBgView: COUICardView? = null

    /**
     * Last Moving Offset
     */
    private var lastTranlationX = 0f

    /**
     * Switch page Back Up offset
     */
    private var backupTranlationX = 0f
    private var backupTranlationY = 0f
    private var backupUserTranlationX = 0f
    private var mItemTouchHelper: CustomItemTouchHelper? = null
    private var mBlurDrawableManager: ViewRootManager? = null
    /**
     * Held weakly so the insets can be collected once nothing else references them.
     */
    private var lastImeWindowInsets: WeakReference<WindowInsets>? = null
    private var startPanelX = 0f
    private var startPanelY = 0f
    private var endPanelX = 0f
    private var endPanelY = 0f
    private var lastClickTime = 0L

    /**
     * All app panel width
     */
    private var allAppPanelWidth = 0

    /**
     * All app View Height
     */
    private var allAppPanelHeight = 0
    private var allAppPanelMarginTop = 0
    private var allAppPanelMarginStart = 0
    private var isAllAppAnimRunning = false
    private var hasShowSplitScreenTips = false
    private var hasShowGTSceneTips = false
    private var isShowRecentFileEnter = false
    private var isExpandAnimating = false
    private var isCollapseAnimating = false
    private var isSlideOutByGesture = false
    private var hasShowRecentTips = false
    private var hasShowPanelDragTips = false
    private var isImeShowing = false
    private var isTouched = false
    var mItemAnimator: RecyclerView.ItemAnimator? = null

    private var canHandleTouchEvent = true

    /**
     * User List Background Color
     */
    private val userPanelBgColor = ThemeColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard)

    /**
     * Contents are replaced in place rather than by assigning a new list. MainPanelSizeHelper was
     * given this same instance in init, so it sees the update.
     */
    private var mUserDataObserver: DataObserver<List<AppLabelData>> = DataObserver { list ->
        mUserData.clear()
        mUserData.addAll(list)
    }

    private var mRecentAppDataControl: RecentAppDataControl =
        RecentAppDataControl { recentData: List<AppLabelData> -> setRecentData(recentData) }

    private val singleColumnUserPanelWidth = MainPanelSizeHelper.getUserPanelWidth(false)

    private val dualColumnUserPanelWidth = MainPanelSizeHelper.getUserPanelWidth(true)

    private val expansionAnimCallback: (expand: Boolean, animatedValue: Float) -> Unit = { expand, animatedValue ->
        if (!isDualColumnStyle()) {
            // Logs once per run, on the frame where the value reaches 1.
            if (animatedValue == 1f) {
                DebugLog.d(TAG, "expansionAnimCallback $expand")
            }
            // Example: with a single width of 200 and a dual width of 320, expanding at 0.25 gives
            // 230 and collapsing at 0.25 gives 290. Nothing changes while dual-column style is on.
            val param = singleColumnUserPanelWidth + (dualColumnUserPanelWidth - singleColumnUserPanelWidth) *
                    if (expand) animatedValue else 1 - animatedValue
            changePanelWidth(true, param.toInt())
        }
    }
    private val reSizeAnimCallback: (Int, Int) -> Unit by lazy { ReSizeAnimCallback(this) }
    private val reArrangeCallback: (Boolean) -> Unit by lazy { ReArrangeCallback(this, context) }

    init {
        initSetting()
        // Property initializers above have already run, so all three lists exist here. They are
        // shared from this point, so later changes must mutate them, not reassign them.
        MainPanelSizeHelper.init(mPanelData, this, mUserData, mRecentData)
        resetSize()
        initBlurBackGround()
        initUserDataBySync()
        // mUserListPanel and mUserList are assigned before initUserPanel and addView use the
        // panel.
        mUserListPanel = UserListPanel(App.sContext, null)
        mUserList = mUserListPanel.mUserList
        initUserPanel(App.sContext)
        addView(mUserListPanel)
        mSplitHandler = SplitScreenHandler()
        mStrokeAnimManager = StrokeAnimManager()
        mResizeFrameManager = ResizeFrameManager()
        // These lazy properties are first read here, which creates the callback objects bound to
        // this view.
        mResizeFrameManager.reSizeCallback = reSizeAnimCallback
        mResizeFrameManager.reArrangeCallback = reArrangeCallback
    }

    private fun addLabelAndScroll2Top(position: Int, data: AppLabelData, scrollToTop: Boolean = true) {
        // indexOf compares with equals, so a label already present is not inserted twice. The
        // scroll to the top still happens in that case.
        if (mPanelData.indexOf(data) < 0) {
            mPanelData.add(position, data)
            // No notification is sent when the adapter is not set yet, but the data is inserted
            // either way.
            mUserListPanel.mUserList.adapter?.notifyItemInserted(position)
        }
        if (scrollToTop) {
            mUserListPanel.mUserList.scrollToPosition(0)
        }
    }

    private fun addMarginItemData(index: Int = -1) {
        val data: TitleLabelData = AppLabelData("margin", "")
        data.viewType = ViewType.MARGIN
        // -1 appends at the end. Unlike addLabelAndScroll2Top, no adapter notification is sent
        // here.
        if (index != -1) {
            mPanelData.add(index, data)
        } else {
            mPanelData.add(data)
        }
    }

    private fun animalChangeHeight(fromHeight: Int, toHeight: Int) {
        val heightDiff = toHeight - fromHeight
        val startLayoutTop = mPanelLayoutTop
        // The layout top moves by the opposite of the height change
        val topDiff = startLayoutTop - heightDiff - startLayoutTop
        // The animator is shared, so the old listeners are removed before cancel() and do not
        // receive its callbacks; only this run's update listener remains. The !! throws if
        // getAddAnimator returns null.
        val animator = mUserListPanel.getAddAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0.0f, 1.0f)
        animator.addUpdateListener {
            // Height and top both follow the EXPAND_INTERPOLATOR fraction over 450 ms and are
            // rounded to whole pixels. Only height goes into the layout params; the top is just
            // stored.
            val height = (fromHeight + it.animatedFraction * heightDiff).roundToInt()
            mPanelLayoutTop = (startLayoutTop + topDiff * it.animatedFraction).roundToInt()
            (mUserListPanel as View).updateLayoutParams<ViewGroup.LayoutParams> {
                this.height = height
            }
        }
        animator.duration = 450L
        animator.interpolator = EXPAND_INTERPOLATOR
        animator.start()
    }

    private fun checkRefreshUserList(): Boolean {
        val size = mPanelData.size
        for (i in 0 until size) {
            // Only rows currently laid out can be checked. Off-screen rows, and rows lacking a
            // label tag or alias, never trigger a refresh. The first visible row whose tag differs
            // from its alias returns true.
            if (mPanelData[i].viewType == ViewType.USER_APP && mPanelData[i] is AppLabelData) {
                val data = mPanelData[i] as AppLabelData
                val view = mUserList.layoutManager?.findViewByPosition(i)
                val tag = view?.getTag(ViewIds.text_label)
                val alias = data.entryBean?.alias
                if (tag != null && alias != null && tag != alias) {
                    return true
                }
            }
        }
        return false
    }

    private fun checkTipsState() {
        // Only a stored state of 1 counts as shown; any other value leaves the flag false.
        hasShowPanelDragTips = TipsStore.getTipsState("TIPS_KEY_4") == 1
        hasShowRecentTips = TipsStore.getTipsState("TIPS_KEY_1") == 1
        hasShowSplitScreenTips = TipsStore.getTipsState("TIPS_KEY_2") == 1
        hasShowGTSceneTips = TipsStore.getTipsState("TIPS_KEY_3") == 1
    }
}

/*
 * Drives the edge panel's main card. The card has rounded corners and can carry a blurred
 * background. It hosts a UserListPanel whose RecyclerView shows one flat list, mPanelData. That
 * list holds the transfer dock, recent file and recent app entries, the scene rows, a margin row,
 * the user apps (mUserData), and the all and edit icons, in that order. Data comes from the
 * ViewDataHandlerImpl handlers, the recent and scene controls and the user-data observer, and
 * updateUserData rebuilds the list while its callers notify the adapter. expandUserList and
 * collapseUserList switch the list between its normal shape and an edit shape padded with
 * EDIT_OCCUPANCY placeholders, animating height, top and alphas through shared animators. Reusable
 * spring animations grow the card into the all-app panel and shrink it back, and they write the
 * mPanelWidth, mPanelHeight and isAllAppAnimRunning fields that onMeasure and onLayout read.
 */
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
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.view.ViewRootManager
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import kotlin.math.roundToInt
import io.reactivex.rxjava3.functions.Consumer as DataObserver
import app.res.ViewIds
import com.oplus.smartsidebar.utils.AttrColorUtil as ThemeColorUtil
import com.oplus.smartsidebar.utils.TipsStore
import android.animation.Animator
import android.graphics.Color
import androidx.core.animation.addListener
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.utils.HoverMoveUtil
import com.oplus.smartsidebar.utils.getCommonAnimator
import com.oplus.smartsidebar.utils.ElevationUtil.setScaledElevation
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max
import android.annotation.SuppressLint
import app.res.StringIds
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.CommonUtils
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.custom.CalvoVoItemAnimator
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ElevationUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.WindowUtil
import java.util.ArrayList
import kotlin.math.abs
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.UserViewHolder
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.view.inputmethod.OplusInputMethodManager
import kotlin.math.min
import android.view.WindowInsetsAnimation
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentFileViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.PriviVexViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.runNoAnimatorSafely
import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import physics.PhysicsAnimation
import physics.SpringConfig
import physics.SpringPhysicsAnimation
import android.animation.ValueAnimator.AnimatorUpdateListener
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runDelayed
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.IntRef
import android.graphics.Canvas
import android.view.MotionEvent
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.utils.CloudSyncAccountUtil
import com.oplus.smartsidebar.utils.ResourceUtil as HoverModeHelper
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.AppFolderViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.notifyItemChangedNoAnimateSafely
import android.graphics.Rect
import androidx.recyclerview.widget.ItemTouchHelper

/**
 * As IAddStateProvider it answers canAdd and isAdded and takes items through performAdd. As
 * PanelSetting, its display flags are set through the overrides near the end of the class, and the
 * onShow...Changed hooks defer their refreshes with runDelayed.
 */
class UserPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : COUICardView(context, attrs, defStyle), IAddStateProvider, PanelSetting {
    /**
     * The *_CODE strings become the keys of the fixed pseudo items created below, one key per item
     * kind.
     */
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
        /**
         * Limit checked by canAdd: once mUserData holds 20 user apps, no more can be added.
         */
        private const val ITEM_COUNT = 20
    }

    /**
     * Handle to COUIRecyclerView's overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
     * scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent), looked up once when the view is
     * constructed. It is invoked with all zeros right before the programmatic scrollBy calls in
     * resetUserListPositionTop and collapseUserListAnimUpdate.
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
        // overScrollBy is protected on View, so access checking is switched off once here for the
        // later invoke calls.
        isAccessible = true
    }
    /**
     * Callbacks required by IAddStateProvider; both start as no-ops until a caller assigns them.
     */
    override var onNotifyRemoved: (String) -> Unit = {}
    override var onNotifyRefresh: () -> Unit = {}
    /**
     * Display flags, written through the PanelSetting setters near the end. updateUserData and
     * collapseUserList consult them to decide which entry items go into mPanelData.
     * refreshUserListHeight uses the recent-file and transfer-dock flags to pick a full-height
     * list.
     */
    private var isShowRecentAppData = true
    private var isShowAppLabel = true
    private var isShowPriviVexEnter = true
    private var isDualColumnStyle = true

    /**
     * List height cap outside edit mode. It starts from a dimension; resetSize reloads it and, on
     * the new layout styles, lowers it to fit the smallest screen height minus the bar's minimum
     * position and the bottom reserve.
     */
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
            // A nonzero smooth type enables weighted corners. The same weight is applied to this
            // card, blurBgView and maskView so their outlines match; when the smooth type is off,
            // the weight is 0f and the else branches skip it.
            resources.getFloat(R.dimen.coui_round_corner_xl_weight)
        } else {
            0f
        }

    /**
     * Built on the first all-app click by startEnterAllAppPanelAnimation. removeAllAppPanelIfNeed
     * sets it back to null and also drops every spring, so the springs are rebuilt around the next
     * panel instance.
     */
    var mAllAppPanel: AllAppPanelView? = null

    private var mAllBtnView: View? = null

    /**
     * All app View Enter Animation
     */
    private var enterAllPanelAnimation: SpringPhysicsAnimation? = null

    /**
     * All app View Enter Alpha
     */
    private var enterAllPanelAlphaAnimation: SpringPhysicsAnimation? = null

    /**
     * User List Exit to Home floating window scale
     */
    private var exit2FloatBarScaleAnimation: SpringPhysicsAnimation? = null

    /**
     * User List Exit to Home floating window alpha
     */
    private var exit2FloatBarAlphaAnimation: SpringPhysicsAnimation? = null

    /**
     * Exit to User List
     */
    private var exit2UserPanelAnimation: SpringPhysicsAnimation? = null

    /**
     * User List Exit To User List Alpha
     */
    private var exit2UserPanelAlphaAnimation: SpringPhysicsAnimation? = null
    /**
     * Lazy because initBlurBackGround adds it as a child during init. It sits at z -3 with alpha
     * 0. refreshSideBarIconLayout centres it in the source rect in slide-out-by-gesture mode and
     * lays it out at zero size otherwise.
     */
    val sideBarIconView: SideBarIconView by lazy { SideBarIconView(context, this) }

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

    /**
     * The RecyclerView inside mUserListPanel; the code below reaches it both through this field
     * and through mUserListPanel.mUserList.
     */
    lateinit var mUserList: COUIRecyclerView
    var mUserListPanel: UserListPanel

    /**
     * User apps in display order. The user-data observer, updateUserData, edit-mode removals,
     * performAdd and drag moves all change this list object in place rather than assigning a new
     * one.
     */
    var mUserData = ArrayList<AppLabelData>()

    /**
     * Data Actually Displayed On The Panel
     */
    private var mPanelData = ArrayList<TitleLabelData>()

    /**
     * Recent usage Data
     */
    private var mRecentData = ArrayList<AppLabelData>()
    /**
     * Geometry of the current all-app transition. Each start function writes start* from the live
     * values and end* from the target before starting its spring, because the reused spring
     * listeners read these fields. The backup* values keep the user panel's translation and size
     * for the way back.
     */
    private var endHeight = 0
    private var endWidth = 0
    private var startHeight = 0
    private var startWidth = 0
    private var backupHeight = 0
    private var backupWidth = 0
    /**
     * IME height recorded at the last insets animation end in edit mode; onProgress treats a
     * smaller height as the keyboard closing.
     */
    private var lastImeHeight = 0 //IME Height
    /**
     * Width this view measures itself to. resetSize, changePanelWidth, the all-app springs and
     * removeAllAppPanelIfNeed write it; onMeasure only reads it.
     */
    var mPanelWidth = 0
    /**
     * Height this view measures itself to. onMeasure recomputes it, except while
     * isAllAppAnimRunning, when the springs interpolate it instead.
     */
    private var mPanelHeight = 0

    /**
     * Panel top within the parent. In stable states the panelLayoutTop getter recomputes it, while
     * the edit, collapse and search-height animations interpolate it frame by frame.
     */
    var mPanelLayoutTop = 0

    /**
     * User List Display Height
     */
    private var mUserListHeight = 0

    /**
     * The collapse animator started by collapseUserList, kept so resetUserListPositionTop can
     * cancel it and drop its listeners.
     */
    var mAnimator: ValueAnimator? = null

    /**
     * expandUserList switches column editing on here; while it is on, dispatchDraw skips the
     * capsule stroke.
     */
    var mStrokeAnimManager: StrokeAnimManager
    var mResizeFrameManager: ResizeFrameManager
    private var mSplitHandler: SplitScreenHandler? = null
    /**
     * Optional overlay card managed by onAddMaskView, onUpdateMaskViewAlpha and onRemoveMaskView;
     * it is measured and laid out to cover the whole card.
     */
    var maskView: COUICardView? = null
    /**
     * Transparent child card that carries the background blur. It is created only when BlurUtil
     * reports blur enabled, and mBlurDrawableManager is attached to it on a later main-thread
     * turn.
     */
    private var blurBgView: COUICardView? = null

    /**
     * Last Moving Offset
     */
    private var lastTranlationX = 0f

    /**
     * Switch page Back Up offset
     */
    private var backupTranlationX = 0f
    /**
     * Translations saved when the all-app panel opens; startExitAllApp2UserPanelAnimation uses
     * them as its end positions.
     */
    private var backupTranlationY = 0f
    /**
     * Written back to mUserListPanel.translationX by removeAllAppPanelIfNeed.
     */
    private var backupUserTranlationX = 0f
    /**
     * Created in initUserPanel and attached to mUserList there. Touch, long-click and edit-state
     * code start, stop and restore drags through it, so it has to exist before any of them run.
     */
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    var mBlurDrawableManager: ViewRootManager? = null
    /**
     * Held weakly. onProgress stores the latest insets here, and onEnd reads the IME height from
     * them, returning early when none are held.
     */
    private var lastImeWindowInsets: WeakReference<WindowInsets>? = null
    private var startPanelX = 0f
    private var startPanelY = 0f
    private var endPanelX = 0f
    private var endPanelY = 0f
    /**
     * Time of the last accepted user-item click, used by the 250 ms throttle in initUserPanel.
     */
    private var lastClickTime = 0L
    /**
     * The delayed scroll posted after an edit-mode removal. A new removal cancels the pending one,
     * so only the latest one runs.
     */
    private var pendingRemoveScroll: Runnable? = null

    /**
     * All app panel width
     */
    private var allAppPanelWidth = 0

    /**
     * All app View Height
     */
    private var allAppPanelHeight = 0
    /**
     * All-app panel top and start margin, filled by initAllPanelSize or the setters; endPanelY is
     * derived from the top.
     */
    private var allAppPanelMarginTop = 0
    private var allAppPanelMarginStart = 0
    /**
     * True while a transition between the user panel and the all-app panel runs. During it,
     * onMeasure stops overwriting mPanelHeight and keeps the list at its column width, and
     * onLayout pins the list to one edge.
     */
    var isAllAppAnimRunning = false
    private var hasShowSplitScreenTips = false
    private var hasShowGTSceneTips = false
    private var isShowRecentFileEnter = false
    /**
     * Set while expandUserList or collapseUserList runs. isAnimating and isEditAnimating read
     * these flags to block clicks, edit toggles and adds, and resetAnimateFlags clears both.
     */
    var isExpandAnimating = false
    var isCollapseAnimating = false
    /**
     * Set through setSlideOutByGesture. It changes where the panel top comes from, whether the
     * side-bar icon is shown and whether the capsule stroke is drawn.
     */
    private var isSlideOutByGesture = false
    private var hasShowRecentTips = false
    private var hasShowPanelDragTips = false
    /**
     * True while the list is shortened for the keyboard in edit mode; it is cleared when the IME
     * closes or by onReset.
     */
    var isImeShowing = false
    /**
     * Set on each dispatched touch and cleared on up or cancel.
     */
    private var isTouched = false
    /**
     * The list's normal item animator, kept so the edit transitions can detach it and put it back
     * afterwards.
     */
    var mItemAnimator: RecyclerView.ItemAnimator? = null

    /**
     * Gate checked first in dispatchTouchEvent, switched through setCanHandleTouchEvent.
     */
    private var canHandleTouchEvent = true

    /**
     * User List Background Color
     */
    val userPanelBgColor = ThemeColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard)

    /**
     * Each emission replaces the contents of mUserData instead of assigning a new list, so every
     * holder of that list object sees the new data. It does not touch mPanelData or the adapter.
     */
    private var mUserDataObserver: DataObserver<List<AppLabelData>> = DataObserver { list ->
        mUserData.clear()
        mUserData.addAll(list)
    }

    /**
     * Recent-app source; each delivery goes to setRecentData, which keeps only the first two apps.
     */
    private var mRecentAppDataControl: RecentAppDataControl =
        RecentAppDataControl { recentData: List<AppLabelData> -> setRecentData(recentData) }

    // The scene rows of the current page (title, suggestions, line), from the resident side's
    // scene rules.
    private val mScenePanelData = ArrayList<SceneLabelData>()
    /**
     * Built lazily on first use. Its callback runs setSceneData, which has the control refill
     * mScenePanelData and then rebuilds the panel list.
     */
    private val mSceneDataControl: SceneDataControl by lazy { SceneDataControl(this) { setSceneData() } }

    /**
     * Widths for one and two columns, fixed at construction. expansionAnimCallback interpolates
     * between them, and onMeasure sizes the list with them during all-app transitions.
     */
    private val singleColumnUserPanelWidth = MainPanelSizeHelper.getUserPanelWidth(false)

    private val dualColumnUserPanelWidth = MainPanelSizeHelper.getUserPanelWidth(true)

    /**
     * Passed to enterPriviVexPanel. In single-column style it widens or narrows the panel along
     * with the dock animation; dual-column style is left alone. For widths 300 and 500 and an
     * animated value of 0.25, expanding gives 300 + 200 × 0.25 = 350, and collapsing gives 300 +
     * 200 × 0.75 = 450.
     */
    private val expansionAnimCallback: (expand: Boolean, animatedValue: Float) -> Unit = { expand, animatedValue ->
        if (!isDualColumnStyle()) {
            if (animatedValue == 1f) {
                DebugLog.d(TAG, "expansionAnimCallback $expand")
            }
            val param = singleColumnUserPanelWidth + (dualColumnUserPanelWidth - singleColumnUserPanelWidth) *
                    if (expand) animatedValue else 1 - animatedValue
            changePanelWidth(true, param.toInt())
        }
    }
    /**
     * Both callbacks are built lazily and handed to mResizeFrameManager at the end of init.
     */
    private val reSizeAnimCallback: (Int, Int) -> Unit by lazy { PanelWidthChangeCallback(this) }
    private val reArrangeCallback: (Boolean) -> Unit by lazy { DualColumnStyleCallback(this, context) }

    /**
     * initUserDataBySync fills mPanelData before initUserPanel builds the adapter over it. The
     * split, stroke and resize managers are created only after the list panel has been added.
     */
    init {
        initSetting()
        // mUserListPanel and mUserList are assigned before resetSize (which asks the list panel
        // whether a dock is shown), initUserPanel and addView use the panel.
        mUserListPanel = UserListPanel(App.sContext, null)
        mUserList = mUserListPanel.mUserList
        // Hands the shared lists to MainPanelSizeHelper, whose height queries are used throughout
        // the measuring code below.
        MainPanelSizeHelper.init(mPanelData, this, mUserData, mRecentData)
        resetSize()
        // Sets up corners, shadow and background, and adds the blur and side-bar icon children
        // before the list panel is added.
        initBlurBackGround()
        initUserDataBySync()
        initUserPanel(App.sContext)
        addView(mUserListPanel)
        mSplitHandler = SplitScreenHandler()
        mStrokeAnimManager = StrokeAnimManager()
        mResizeFrameManager = ResizeFrameManager()
        mResizeFrameManager.reSizeCallback = reSizeAnimCallback
        mResizeFrameManager.reArrangeCallback = reArrangeCallback
    }

    /**
     * Inserts the entry only if it is absent, so repeated refreshes cannot duplicate it. It then
     * jumps to the top even when nothing was inserted, unless scrollToTop is false.
     */
    private fun addLabelAndScroll2Top(position: Int, data: AppLabelData, scrollToTop: Boolean = true) {
        if (mPanelData.indexOf(data) < 0) {
            mPanelData.add(position, data)
            mUserListPanel.mUserList.adapter?.notifyItemInserted(position)
        }
        if (scrollToTop) {
            mUserListPanel.mUserList.scrollToPosition(0)
        }
    }

    /**
     * Adds a new margin row at index, or at the end when index is -1. updateUserData places it
     * between the entry and scene rows and the user apps. expandUserList reads its top, and
     * DragHelper refuses it as a drop target.
     */
    private fun addMarginItemData(index: Int = -1) {
        val data: TitleLabelData = AppLabelData("margin", "")
        data.viewType = ViewType.MARGIN
        if (index != -1) {
            mPanelData.add(index, data)
        } else {
            mPanelData.add(data)
        }
    }

    /**
     * Animates the list panel height and moves the panel top by the same amount in the other
     * direction, keeping top plus height constant. Going from 800 to 900, at half time the height
     * is 850 and the top sits 50 above its start. The animator comes from getAddAnimator and is
     * shared, so old listeners are cleared and any running animation is cancelled first.
     */
    private fun animalChangeHeight(fromHeight: Int, toHeight: Int) {
        val heightDiff = toHeight - fromHeight
        val startLayoutTop = mPanelLayoutTop
        // The layout top moves by the opposite of the height change
        val topDiff = startLayoutTop - heightDiff - startLayoutTop
        val animator = mUserListPanel.getAddAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0.0f, 1.0f)
        animator.addUpdateListener {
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

    /**
     * Returns true when any bound user-app row shows a label (its text_label tag) that differs
     * from its entry's current alias. Rows with no view, tag or alias are skipped, so only bound,
     * laid-out rows count.
     */
    private fun checkRefreshUserList(): Boolean {
        val size = mPanelData.size
        for (i in 0 until size) {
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

    /**
     * Loads four shown-once flags from TipsStore; a stored value of 1 counts as shown.
     */
    private fun checkTipsState() {
        hasShowPanelDragTips = TipsStore.getTipsState("TIPS_KEY_4") == 1
        hasShowRecentTips = TipsStore.getTipsState("TIPS_KEY_1") == 1
        hasShowSplitScreenTips = TipsStore.getTipsState("TIPS_KEY_2") == 1
        hasShowGTSceneTips = TipsStore.getTipsState("TIPS_KEY_3") == 1
    }

    /**
     * Returns ResourceUtil.isLargeScreenLayout(). Callers use this result to pick height caps and
     * to decide whether edit animations move the panel top.
     */
    private fun isPortrait(): Boolean =
            ResourceUtil.isLargeScreenLayout()

    /**
     * Read-only views of internal state for outside callers. panelWidth and panelX come from the
     * last measure and layout, not from mPanelWidth.
     */
    val recentData: List<AppLabelData>
        get() = mRecentData

    val userListPanel: UserListPanel
        get() = mUserListPanel

    val panelWidth: Int
        get() = measuredWidth

    val panelX: Float
        get() = x

    /**
     * Cap for the list height, recomputed on every read. The checks run in order: outside
     * large-screen layout and hover mode, the landscape cap applies (it handles edit state
     * itself); then edit state uses mPanelHeightInEdit minus the navigation bar; then hover mode
     * uses its half-display cap; otherwise mMaxPanelHeight applies.
     */
    val maxPanelHeight: Int
        get() {
            val isInEditState = mUserListPanel.getStateProvider()?.isInEditState() ?: false
            val isHoverMode = HoverModeHelper.isHoverMode(showLog())
            return if (!isPortrait() && !isHoverMode) {
                getMaxPanelHeightLandscape()
            } else if (isInEditState) {
                mPanelHeightInEdit - StatusBarUtils.getNavigationBarHeightByWindowInsets()
            } else if (isHoverMode) {
                getMaxPanelHeightHoverMode()
            } else {
                mMaxPanelHeight
            }
        }

    val panelLayoutTop: Int
        get() {
            val isInEditState = mUserListPanel.getStateProvider()?.isInEditState() ?: false
            // Only recalculate while the panel is stable; otherwise keep the last position
            if (!isEditAnimating() && !isInEditState && !mUserListPanel.isPanelAnimating()) {
                mPanelLayoutTop = calculatePanelLayoutTop()
            }
            return mPanelLayoutTop
        }

    /**
     * Content height clipped to maxPanelHeight.
     */
    val panelSuitableHeight: Int
        get() = calculateSuitableHeight(MainPanelSizeHelper.getUserListHeight(), maxPanelHeight)

    /**
     * Interpolates each ARGB channel separately and clamps it to 0..255. For example, red going
     * from 200 to 100 at fraction 0.25 gives 200 + (−100 × 0.25) = 175.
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

    /**
     * Ends a touch: if a drag is still running when the finger lifts or the gesture is cancelled,
     * it is handed back to the touch helper, which restores the list.
     */
    private fun doActionUpCancel() {
        isTouched = false
        if (mItemTouchHelper.isDragging) {
            mItemTouchHelper.restore(mUserList)
        }
    }

    /**
     * Puts the list into its edit shape. Entries, scene rows and the all and edit icons leave
     * mPanelData, and placeholders pad it to 21 items. One 400 ms animator then grows the list to
     * maxPanelHeight while fading the entry views out, fading the stroke (and hidden labels) in
     * and removing elevation. isExpandAnimating stays true until the animator ends or is
     * cancelled.
     */
    private fun expandUserList() {
        DebugLog.d(TAG, "expandUserList ...")
        isExpandAnimating = true
        // The holders are captured before their items are removed, so their views can still be
        // faded during the animation frames.
        val priviVexHolder = findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        val recentFileHolder = findViewHolder(ViewType.RECENT_FILE_ENTER)
        val recentAppHolder = findViewHolder(ViewType.RECENT_APP)
        // View types and the first visible position are read before any removal, so marginViewPos
        // and firstVisiblePos describe the same layout.
        val viewTypes = mPanelData.map { it.viewType }
        val manager = mUserList.layoutManager as EditGridLayoutManager
        manager.changEditState(false)
        val firstVisiblePos = manager.findFirstVisibleItemPosition()
        val marginViewPos = viewTypes.indexOf(ViewType.MARGIN)
        // If the margin row is on screen, its top equals the height the removed rows occupied
        // above the user apps; mListMarginTop starts there and shrinks to 0. If the row has
        // already scrolled off, the value is 0. A negative top is clamped to 0.
        val removeViewHeight = if (marginViewPos >= firstVisiblePos) {
            max(manager.findViewByPosition(marginViewPos)?.top ?: 0, 0)
        } else {
            0
        }
        DebugLog.d(
            TAG,
            "firstVisiblePos $firstVisiblePos marginViewPos $marginViewPos removeViewHeight $removeViewHeight"
        )
        // No item animator while rows are removed and placeholders inserted, so the changes apply
        // at once; doLast puts mItemAnimator back.
        mUserList.itemAnimator = null
        // updateUserData adds the scene rows as one block, so the first index plus the count
        // describe a single contiguous range for the adapter.
        val sceneIndex = mPanelData.indexOfFirst { it is SceneLabelData }
        if (sceneIndex >= 0) {
            val sceneCount = mPanelData.count { it is SceneLabelData }
            mPanelData.removeAll { it is SceneLabelData }
            mUserList.adapter?.notifyItemRangeRemoved(sceneIndex, sceneCount)
        }
        // Each fixed item is removed and notified one at a time, so every index is looked up in
        // the list as it stands after the previous removal.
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
        // With 15 items left, 6 placeholders are appended and reported as one inserted range
        // starting at 15. With 21 or more items, nothing is added.
        if (occupancyCount > 0) {
            for (i in 0 until occupancyCount) {
                mPanelData.add(mEditOccupancyData)
            }
            mUserList.adapter?.notifyItemRangeInserted(mPanelData.size - occupancyCount, occupancyCount)
        }
        // The panel top moves from its current value to the edit top, and the list height from its
        // measured height to maxPanelHeight. The distances are computed once here and applied on
        // every frame.
        val panelLayoutTopStart = mPanelLayoutTop
        val panelLayoutTopInEdit = getPanelLayoutTopInEdit()
        val panelLayoutTopDis = panelLayoutTopInEdit - panelLayoutTopStart
        val userListHeight = mUserListPanel.measuredHeight
        val maxPanelHeight = maxPanelHeight
        val userListHeightDis = maxPanelHeight - userListHeight
        // True when the edit-shaped content is taller than the cap. In that case every frame
        // scrolls to lastItemPosition, which is the first placeholder, or the last row when there
        // is none.
        val scrollToPos = MainPanelSizeHelper.getUserListHeight(true, true) > maxPanelHeight
        val lastItemPosition = Ref.IntRef()
        lastItemPosition.element = mPanelData.indexOf(mEditOccupancyData)
        if (lastItemPosition.element < 0) {
            lastItemPosition.element = mPanelData.size - 1
        }
        // Starting values for the list panel, set before the animator runs so the first frame
        // begins from the current on-screen state.
        mUserListPanel.mListMarginTop = removeViewHeight
        mUserListPanel.mListHeight = userListHeight
        mUserListPanel.layoutParams =
            mUserListPanel.layoutParams.apply { height = userListHeight }
        // Column editing is switched on; from now on dispatchDraw no longer draws the capsule
        // stroke.
        mStrokeAnimManager.setColumnEditEnable(true)
        val isPortrait = isPortrait()
        val isHoverMove = HoverMoveUtil.isHoverMove()
        // getCommonAnimator returns a shared animator for the list panel, so its listeners are
        // cleared and any earlier run cancelled before it is reused.
        val commonAnimator = getCommonAnimator(mUserListPanel)!!
        commonAnimator.removeAllUpdateListeners()
        commonAnimator.removeAllListeners()
        commonAnimator.cancel()
        // Animates integer values from the current height to the cap; the update callback reads
        // animatedValue as the new layout height.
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
        // Runs on end and on cancel alike, so an interrupted expand still leaves final sizes,
        // hidden entry views, the restored item animator and a cleared flag. It also strips its
        // own listeners from the shared animator.
        val doLast: (Animator) -> Unit = {
            if (isPortrait() || isHoverMove) {
                mPanelLayoutTop = endMarginTop
            }
            mUserListPanel.mListHeight = userPanelEndHeight
            mUserListPanel.mListMarginTop = userListEndMarginTop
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
        // Tells the bound user-app holders, and those cached in the recycler, that the list is now
        // in its expanded state.
        playUserListChangeAnimation(true)
    }

    /**
     * One frame of the edit transition, with everything derived from the animated fraction f. The
     * panel top goes to start + dis × f, but only in large-screen layout or during hover move. The
     * list height goes to start + dis × f and the top margin shrinks to 0. Entry views fade to 1 −
     * f, the stroke and hidden labels fade in with f, and elevation falls to 1 − f.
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
                                         animator: ValueAnimator) {
        if (isPortrait || isHoverMove) {
            panel.mPanelLayoutTop =
                (mPanelLayoutTopStart + panelLayoutTopDis *
                        animator.animatedFraction).roundToInt()
        }
        panel.mUserListPanel.mListHeight =
            (userListHeight + userListHeightDis * animator.animatedFraction)
                .roundToInt()
        // expandUserList passes the same value as both start and distance, so the margin runs from
        // removeViewHeight down to 0; coerceAtLeast keeps rounding from going negative.
        panel.mUserListPanel.mListMarginTop =
            (marginHeight - marginHeightDis * animator.animatedFraction)
                .roundToInt().coerceAtLeast(0)
        priviVexHolder?.itemView?.setAlpha(1 - animator.animatedFraction)
        recentFileHolder?.itemView?.setAlpha(1 - animator.animatedFraction)
        recentAppHolder?.itemView?.setAlpha(1 - animator.animatedFraction)
        if (scrollToPos) {
            panel.mUserList.scrollToPosition(lastItemPosition.element)
        }
        // The layout height comes from the animator's Int value, while mListHeight uses the
        // rounded fraction; both run between the same endpoints.
        panel.mUserListPanel.layoutParams =
            panel.mUserListPanel.layoutParams.apply { height = animator.animatedValue as Int }
        if (!panel.isShowAppLabel()) {
            panel.setAllItemLabelAlpha(animator.animatedFraction)
        }
        panel.mStrokeAnimManager.setStrokeAlpha(animator.animatedFraction)

        setScaledElevation(panel, 1 - animator.animatedFraction)
    }

    /**
     * One frame of the return to the normal shape. The panel top moves from start − dis × f toward
     * its end, entry views fade in with f, the stroke fades out and elevation returns.
     * collapseUserList passes its content height as marginTop, its target height as marginView, 0
     * for both margin values, and its frame counter as updateCount.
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
                                           animator: ValueAnimator) {
        updateCount.element += 1
        if (isPortrait || isHoverMove) {
            panel.mPanelLayoutTop =
                (mPanelLayoutTopStart - panelLayoutTopDis *
                        animator.animatedFraction).roundToInt()
        }
        priviVexHolder?.itemView?.setAlpha(animator.animatedFraction)
        recentFileHolder?.itemView?.setAlpha(animator.animatedFraction)
        recentAppHolder?.itemView?.setAlpha(animator.animatedFraction)
        // Scroll step for this frame: the share of needScrollY covered since the last frame,
        // rounded up and negated so the list moves back toward the top. With needScrollY 600 and f
        // going from 0.2 to 0.3, the step is −60 px; over the whole run the steps add up to about
        // −600.
        val iterationScrollRange = -ceil(
            (animator.animatedFraction - lastFraction.element) * needScrollY.element
        )
        lastFraction.element = animator.animatedFraction
        // Scrolls only when the content is taller than the target height. The scroll is stopped
        // and the over-scroll state zeroed first, so scrollBy starts from rest. Any exception is
        // logged, and the frame's size updates below still run.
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
        // The list height shrinks from its original value by heightDiff × f. Margin start and
        // distance are 0 here, so mListMarginTop stays 0.
        panel.mUserListPanel.mListHeight =
            (userListHeight - userListHeightDis * animator.animatedFraction)
                .roundToInt()
        panel.mUserListPanel.mListMarginTop =
            (marginHeight + marginHeightDis * animator.animatedFraction)
                .roundToInt().coerceAtLeast(0)
        panel.mUserListPanel.layoutParams =
            panel.mUserListPanel.layoutParams.apply {
                height = animator.animatedValue as Int
            }
        panel.mStrokeAnimManager.setStrokeAlpha(1 - animator.animatedFraction)

        setScaledElevation(panel, animator.animatedFraction)
    }

    /**
     * Subtracts the list's on-screen location from the edit button's on-screen location to get the
     * button's offset inside the list.
     */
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
            relativeLocation[0] = userListPosition[0] - recyclerViewPosition[0]
            relativeLocation[1] = userListPosition[1] - recyclerViewPosition[1]
        }
        return relativeLocation
    }

    /**
     * Hover-mode cap: half the display height, minus the status bar and a bottom reserve. The
     * reserve is the largest of the navigation bar, the universal margin and, unless the phone is
     * in portrait, the mini task bar. With a 2400 px display, an 80 px status bar and a 120 px
     * reserve, this gives 1200 − 80 − 120 = 1000.
     */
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
        bottomHeight = max(
            bottomHeight,
            ResourceUtil.getDimensionInt(
                R.dimen.user_panel_universal_margin
            )
        )
        maxPanelHeight -= bottomHeight
        if (showLog) {
            DebugLog.d(
                "UserPanelView",
                "getMaxPanelHeightHoverMode maxHeight $maxPanelHeight"
            )
        }
        return maxPanelHeight
    }

    /**
     * Landscape cap: the distance from the bar's vertical start to the bottom of the display,
     * minus the landscape vertical margin. In edit state the result is further limited to that
     * distance minus the edit margin, whichever is smaller.
     */
    private fun getMaxPanelHeightLandscape(): Int {
        // 1. Vertical start position of the panel in landscape.
        val startHeight =
            FloatBarUtil.compatLandScapeVerticalPos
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
            if (mUserListPanel.getStateProvider()?.isInEditState()
                == true
            ) {
                // 5.1 Edit Mode: also limited by the edit margin.
                val editModeViewHeight =
                    landscapeMaxSize - FloatBarUtil.getEditMarginVertical(
                        true
                    )
                normalLandScapeSize.coerceAtMost(editModeViewHeight)
            } else {
                // 5.2 Not Edit Mode.
                normalLandScapeSize
            }
        return maxPanelHeight
    }

    /**
     * Panel top in edit state: the status bar plus the edit title, the search view and the margin
     * below the search view.
     */
    private fun getPanelLayoutTopInEdit(): Int {
        val statusBarHeight =
            StatusBarUtils.getStatusBarHeight(App.sContext.applicationContext)
        return statusBarHeight +
                ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height) +
                ResourceUtil.getDimensionInt(R.dimen.coui_search_view_height) +
                ResourceUtil.getDimensionInt(R.dimen.edit_panel_search_margin_bottom)
    }

    /**
     * Fills the all-app panel's width, height, top and start margin for the current mode. In every
     * branch the width is the max width, capped at the display width minus two small margins. The
     * start margin is padding when the main view is on the left (or missing), and display width −
     * padding − width when it is on the right; only the top and height differ between modes.
     */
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
        // Hover mode uses the lower half of the display: with a 2000 px display and a 40 px small
        // margin, the top is 1040 and the height is 2000 − 40 − 1040 = 920.
        if (ResourceUtil.isHoverMode(false)) {
            allAppPanelWidth =
                maxWidth.coerceAtMost(width - 2 * marginMin)
            allAppPanelMarginTop = height / 2 + marginMin
            allAppPanelHeight =
                height - marginMin - allAppPanelMarginTop
            val panelView =
                ViewDataHandlerImpl.mPanelMainView
            if (panelView != null && !panelView.mIsLeft) {
                allAppPanelMarginStart =
                    width - padding - allAppPanelWidth
            } else {
                allAppPanelMarginStart = padding
            }
        } else if (ResourceUtil.isPhoneLayout()) {
            // Phone layout: the full display height minus the small margin at top and bottom.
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
            // Phone in portrait: a fixed small height, centred vertically.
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
            allAppPanelMarginTop =
                (height - allAppPanelHeight) / 2
        } else {
            // Otherwise: the max height, capped at the display height minus the large margin on
            // both sides, starting at that margin.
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
            allAppPanelHeight =
                maxHeight.coerceAtMost(
                    height - marginMax - marginMax
                )
        }
    }

    /**
     * Sets up the card's look: corner radius (weighted when the smooth type is on), zoom shadow,
     * rendering flags, a background and finally the hidden side-bar icon. With blur enabled this
     * card is transparent and a child card at z -5 carries the blur; otherwise the card is filled
     * with userPanelBgColor.
     */
    private fun initBlurBackGround() {
        if (CommonFeatureOption.getSmoothType() != 0) {
            val panelRadiusSize =
                resources.getDimension(R.dimen.coui_round_corner_xl_radius)
            setRadius(panelRadiusSize)
            weight = panelWeight
        } else {
            val roundDelta =
                resources.getDimension(R.dimen.coui_round_corner_xl)
            setRadius(roundDelta)
        }

        ElevationUtil.setZoomShadow(this)

        // Rendering and touch flags: no corner-overlap padding, compat padding on, touch events
        // not split between children, force-dark off and no overlapping-rendering layer.
        setPreventCornerOverlap(false)
        setUseCompatPadding(true)
        setMotionEventSplittingEnabled(false)
        setForceDarkAllowed(false)
        forceHasOverlappingRendering(false)
        // With blur enabled, a separate transparent card view carries the blurred background.
        if (BlurUtil.isBlurEnabled()) {
            setCardBackgroundColor(0)
            val bgView = COUICardView(context).apply {
                z = -5f
                setCardBackgroundColor(0)
                if (CommonFeatureOption.getSmoothType() != 0) {
                    val radius =
                        resources.getDimension(R.dimen.coui_round_corner_xl_radius)
                    setRadius(radius)
                    weight = panelWeight
                } else {
                    val radius = resources.getDimension(R.dimen.coui_round_corner_xl)
                    setRadius(radius)
                }
            }
            blurBgView = bgView
            addView(bgView)
            // The blur manager is created on a later main-thread turn, after the child card has
            // been added. Until then mBlurDrawableManager is null, and the blur update methods
            // below do nothing.
            post {
                mBlurDrawableManager = BlurUtil.initBlurBackground(blurBgView, true)
            }
        } else {
            setCardBackgroundColor(userPanelBgColor)
        }
        // Guards against adding the same lazy child twice.
        if (indexOfChild(sideBarIconView) == -1) {
            sideBarIconView.z = -3f
            sideBarIconView.alpha = 0f
            addView(sideBarIconView)
        }
    }

    /**
     * Blocking first load at construction. The user list and the default recent list are read
     * synchronously so the adapter has data for its first layout, and the elapsed time is logged.
     */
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
                mRecentAppDataControl.getRecentDefaultListBySync()
            if (recentList != null) {
                with(mRecentData) {
                    clear()
                    // Keeps the first two recent apps; the list read here has to hold at least two
                    // entries for subList(0, 2).
                    addAll(recentList.subList(0, 2))
                }
            }
        }
        val timeGet = System.currentTimeMillis() - timeStart
        DebugLog.d("UserPanelView", "initUserDataBySync spendTime $timeGet")
    }

    /**
     * Creates the drag helper and item animator, tunes the RecyclerView, and builds the adapter
     * over mPanelData, mUserData and mRecentData. It routes the adapter's callbacks to the
     * handlers of this class, then attaches the drag helper and the layout manager.
     */
    @SuppressLint(value = ["ClickableViewAccessibility"])
    private fun initUserPanel(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mItemAnimator = CalvoVoItemAnimator()
        mUserList.setItemAnimator(mItemAnimator)
        // Item views keep their size when the data changes, and up to 20 off-screen holders stay
        // cached. setAllItemLabelAlpha and playUserListChangeAnimation reach into that cache by
        // reflection.
        mUserList.setHasFixedSize(true)
        mUserList.setItemViewCacheSize(20)
        mUserList.setDrawingCacheEnabled(true)
        mUserList.drawingCacheQuality = RecyclerView.DRAWING_CACHE_QUALITY_HIGH
        UserListAdapter(
            mPanelData, mUserData, mRecentData, this, mUserListPanel
        ).run {
            // Drops any click that comes within 250 ms of the last accepted one; only accepted
            // clicks update lastClickTime. The adapter's three arguments are passed on as the row
            // position, the click type and the edit-area flag.
            onItemClick = onItemClick@{ index, childPosition, isDockItem ->
                // Begin time of click event.
                val timeStart = System.currentTimeMillis()
                // Diff time of clicking events twice in a row.
                val timeGap =
                    abs(timeStart - lastClickTime)
                if (timeGap < 250L) {
                    DebugLog.d("UserPanelView", "click throttled, ignore fast click")
                } else {
                    lastClickTime = timeStart
                    this@UserPanelView.onItemClick(index, childPosition, isDockItem)
                }
            }
            onItemLongClick = { viewHolder ->
                this@UserPanelView.onItemLongClick(viewHolder)
            }
            onRecentItemClick = { position ->
                this@UserPanelView.onRecentItemClick(position)
            }
            onSceneItemClick = { _, position ->
                this@UserPanelView.onSceneItemClick(position)
            }
            onRecentItemLongClick = { longPressView, position ->
                this@UserPanelView.onRecentItemLongClick(position, longPressView)
            }
            onEditButtonClick = {
                notifyParentEditButtonClicked()
            }
            // Opens the all-app panel only when no edit animation runs, the list is not in edit
            // state and the main view is showing the edge panel. In that case the main view's
            // scale animation is cut short first; other states are logged and ignored.
            onAllAppClick = onAllAppClick@{
                val isEditState =
                    mUserListPanel.getStateProvider()?.isInEditState() == true
                if (!isAnimating() && !isEditState) {
                    val panelState =
                        ViewDataHandlerImpl.mPanelMainView?.mState
                    if (panelState == PanelMainView.State.EDGE_PANEL_SHOWING) {
                        ViewDataHandlerImpl.mPanelMainView
                            ?.cancelPanelScaleAnimByForce()
                        startEnterAllAppPanelAnimation()
                        return@onAllAppClick
                    }
                    val logText =
                        ViewDataHandlerImpl.mPanelMainView?.mState
                    DebugLog.d(
                        "UserPanelView",
                        "onAllAppClick return ,stete is $logText"
                    )
                }
            }
            // Ignored while animating. Otherwise it enters the recent file panel only after the
            // permission helper returns true, and a failure to enter is logged.
            onRecentFileClick = onRecentFileClick@{
                if (isAnimating()) {
                    DebugLog.d(
                        "UserPanelView",
                        "onRecentFileClick return ,isAnimating = ${isAnimating()} "
                    )
                    return@onRecentFileClick
                }
                val pageJumpCallback = StorageAsqPageJumpCallback(this@UserPanelView)
                if (PermissionUtils.showPermissionDialog(pageJumpCallback, StringIds.coloros_ep_recent_all_file_permission_desc)) {
                    try {
                        mUserListPanel.enterRecentPanel()
                    } catch (e: Exception) {
                        DebugLog.e("UserPanelView", "enterRecentPanel $e")
                    }
                }
            }
            // Ignored while animating or when CommonUtils reports a duplicate click; otherwise it
            // starts the notice and permission chain in toShowTransferPanel.
            onPriviVexClick = {
                val isDuplicateClick =
                    CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)
                if (isAnimating() || isDuplicateClick) {
                    DebugLog.d(
                        "UserPanelView",
                        "onRecentFileClick return ,isAnimating = ${isAnimating()} ,isDuplicateClick = $isDuplicateClick"
                    )
                } else {
                    toShowTransferPanel(false)
                }
            }
            // The adapter is set before the touch helper attaches. setLayoutManager then builds
            // the span lookup from the adapter and hands the adapter a weak reference to the
            // manager.
            mUserList.adapter = this
            mItemTouchHelper.attachToRecyclerView(mUserList)
            setLayoutManager(context, this)
        }
    }

    /**
     * Decides whether mPanelData's user-app rows have drifted from mUserData. Empty user data is
     * not treated as a reset case: it re-subscribes and returns false. Otherwise the user-app rows
     * are collected in order, and a different count, or any position whose entry alias differs,
     * returns true.
     */
    private fun isNeedResetUserData(): Boolean {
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
        for (i in mPanelData) {
            if (i.viewType == ViewType.USER_APP && i is AppLabelData) {
                filterPanelDataList.add(i)
            }
            panelDataAliasText.add(i.text.toString())
        }
        for (j in mUserData) {
            userDataAliasText.add(j.text.toString())
        }
        DebugLog.d(
            "UserPanelView",
            "isNeedResetUserData $panelDataAliasText, $userDataAliasText"
        )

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

    /**
     * Returns the largest of the values, never below -1. Applied to index lookups, it gives -1
     * when every item is absent, so the caller's +1 lands on position 0; for example, maxNum(-1,
     * 0, 2) is 2.
     */
    private fun maxNum(vararg values: Int): Int {
        var result = -1
        values.forEach { value ->
            result = value.coerceAtLeast(result)
        }
        return result
    }

    /**
     * Landscape list height: the current layout height capped at the landscape maximum, or the
     * content height capped at it when no positive layout height is set.
     */
    private fun measureLandscape(): Int {
        val maxHeight = getMaxPanelHeightLandscape()
        val userListPanelLayoutParams = mUserListPanel.layoutParams
        val panelHeight = userListPanelLayoutParams?.height
        val suitableHeight = if (panelHeight != null && panelHeight > 0) {
            min(maxHeight, panelHeight)
        } else {
            calculateSuitableHeight(
                MainPanelSizeHelper.getUserListHeight(), maxHeight
            )
        }
        return suitableHeight
    }

    /**
     * List height for large-screen layout or hover mode. The hover cap applies only in hover mode
     * with no edit animation and no edit state; otherwise mMaxPanelHeight is the cap. In edit
     * state the larger of the edit height and that cap is used, limited by the layout height when
     * that is not negative (MATCH_PARENT and WRAP_CONTENT are negative). Outside edit state it is
     * the layout height capped at the maximum, or the content height capped at it.
     */
    private fun measurePortraitOrHoverMode(hoverMode: Boolean): Int {
        val isEditing = mUserListPanel.getStateProvider()?.isInEditState() == true
        val noAnim = !isCollapseAnimating && !isExpandAnimating
        val maxHeight = if (hoverMode &&
            (hoverMode && noAnim && !isEditing)
        ) {
            getMaxPanelHeightHoverMode()
        } else {
            mMaxPanelHeight
        }
        val userListPanelHeight = mUserListPanel.layoutParams.height
        val suitableHeight = if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            val editHeight = max(mPanelHeightInEdit, maxHeight).let {
                if (userListPanelHeight >= 0) {
                    min(it, userListPanelHeight)
                } else {
                    it
                }
            }
            editHeight
        } else {
            if (userListPanelHeight >= 0) {
                min(maxHeight, userListPanelHeight)
            } else {
                calculateSuitableHeight(
                    MainPanelSizeHelper.getUserListHeight(), maxHeight
                )
            }
        }
        return suitableHeight
    }

    /**
     * Moves one row in mPanelData by removing it and inserting it at indexTo, so moving row 2 to 5
     * shifts rows 3 to 5 up by one. If either index is out of range, it logs and changes nothing;
     * the caller notifies the adapter.
     */
    private fun movePanelListData(indexFrom: Int, indexTo: Int) {
        if (indexFrom < 0 || indexFrom >= mPanelData.size
            || (indexTo < 0 || indexTo >= mPanelData.size)
        ) {
            DebugLog.w(TAG, "the index of item in panel data list is null:$indexFrom")
            return
        }
        val item = mPanelData[indexFrom]
        mPanelData.remove(item)
        mPanelData.add(indexTo, item)
    }

    /**
     * Makes the same move within mUserData, then reports the item's new index to the user data
     * handler so the stored order follows.
     */
    private fun moveUserListData(indexFrom: Int, indexTo: Int) {
        if (indexFrom < 0 || indexFrom >= mUserData.size
            || (indexTo < 0 || indexTo >= mUserData.size)
        ) {
            DebugLog.w(TAG, "the index of item in user list is null:$indexFrom")
            return
        }
        val item = mUserData[indexFrom]
        mUserData.remove(item)
        mUserData.add(indexTo, item)
        ViewDataHandlerImpl.mUserDataHandler?.onPositionChange(item, indexTo)
    }

    /**
     * 传递给main panel
     */
    private fun notifyParentEditButtonClicked() {
        // Ignored while an edit transition runs; otherwise the state provider starts editing.
        if (isEditAnimating()) {
            return
        }
        mUserListPanel.getStateProvider()?.onEdit()
    }

    /**
     * Handle the click events
     *
     * @param viewType   position of the clicked item in the panel data
     * @param clickType  the type of item click, stored in the item's entry bean
     * @param mEditStart true means the click is inside the edit area; in edit state other clicks are ignored.
     */
    private fun onItemClick(
        viewType: Int, clickType: Int, mEditStart: Boolean,
    ) {
        // Out-of-range positions and clicks during any animation are dropped, and rows that are
        // not AppLabelData do nothing. viewType is used here as a position in mPanelData.
        if (viewType < 0 || viewType >= mPanelData.size || isAnimating()) {
            return
        }
        val data = mPanelData[viewType] as? AppLabelData
        DebugLog.i(TAG, "onItemClick key " + data?.key + " clickType " + clickType)
        data?.let {
            val key = it.key
            val stateProvider = mUserListPanel.getStateProvider()
            if (stateProvider?.isInEditState() == true) {
                if (!mEditStart) {
                    DebugLog.i(TAG, "onItemClick not in edit area")
                    return
                }
                // In edit state, a click inside the edit area removes the app. It leaves
                // mUserData, and the rows from the clicked position up to the first placeholder
                // shift one step left, with the freed slot taking a placeholder, so the list
                // length stays the same.
                mUserData.remove(data)
                var endPos = mPanelData.indexOf(mEditOccupancyData)
                if (endPos < 0) {
                    endPos = mPanelData.size
                }
                // Example: clicking position 3 in a 10-row list whose first placeholder is at 6
                // makes rows 3, 4 and 5 take the values of rows 4, 5 and 6, so slot 5 now holds a
                // placeholder. With no placeholder, endPos is the list size and the last row is
                // set to the placeholder explicitly.
                if (viewType < endPos) {
                    for (i in viewType until endPos) {
                        if (i < mPanelData.size - 1) {
                            mPanelData[i] = mPanelData[i + 1]
                        } else {
                            mPanelData[i] = mEditOccupancyData
                        }
                    }
                }
                // Reported as a changed range rather than a removal, because the row count has not
                // changed.
                mUserList.adapter?.notifyItemRangeChanged(viewType, endPos - viewType)
                notifyRemoved(key)
                // While the keyboard is up, the search cursor is hidden and the IME is dismissed.
                if (isImeShowing) {
                    ViewDataHandlerImpl.mPanelMainView?.mEditPanel?.searchHelper?.searchView?.searchEditText?.isCursorVisible =
                        false
                    OplusInputMethodManager.hideSoftInput(App.sContext)
                }
                // drop the pending scroll, then scroll after a delay
                pendingRemoveScroll?.let { mUserList.removeCallbacks(it) }
                // After 250 ms, the scroll runs only if at least one user app is left and the app
                // count is below both the first fully visible position and endPos. Example: 4 apps
                // left, first fully visible row 8, endPos 10: a smooth scroll snaps position 4 to
                // the top.
                val scrollAction = Runnable {
                    val layoutManager = mUserList.layoutManager as GridLayoutManager
                    val firstCompletelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    DebugLog.d(
                        TAG,
                        "onItemClick $firstCompletelyVisibleItemPosition ${mUserData.size} $endPos"
                    )
                    if (mUserData.size in 1 until firstCompletelyVisibleItemPosition && mUserData.size < endPos) {
                        val smoothScroller = object : LinearSmoothScroller(mUserList.context) {
                            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                        }
                        smoothScroller.targetPosition = mUserData.size
                        layoutManager.startSmoothScroll(smoothScroller)
                        // Posted so it checks after the smooth scroll has started. Only if the
                        // first fully visible row has moved does it scroll further by the negated
                        // list top margin over 150 ms, and it skips that when the margin is 0.
                        mUserList.post {
                            val currentFp = layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (currentFp != firstCompletelyVisibleItemPosition) {
                                val smoothScrollDis =
                                    -MainPanelSizeHelper.getListTopMargin()
                                if (smoothScrollDis != 0) {
                                    mUserList.smoothScrollBy(
                                        0, smoothScrollDis, DecelerateInterpolator(),
                                        150
                                    )
                                }
                            }
                        }
                    }
                }
                pendingRemoveScroll = scrollAction
                mUserList.postDelayed(scrollAction, 250L)
                StatisticsHelper.onOverlayEventOthers(
                    "overlay_action_remove",
                    data.entryBean
                )
            } else {
                // Outside edit state, the click type is stored on the entry, the user data handler
                // opens it, and the panel closes immediately.
                data.entryBean?.clickType = clickType
                ViewDataHandlerImpl.mUserDataHandler?.onItemClick(data)
                stateProvider?.closePanelImmediately(1)
            }
        }
    }

    // long click in edit state starts dragging the item, otherwise prepares split screen
    private fun onItemLongClick(holder: RecyclerView.ViewHolder) {
        // Dropped for stale positions or during an animation. In edit state it starts a drag;
        // otherwise an app row prepares split screen, and once that is ready startSplitScreen
        // receives the same view and data.
        val currentPosition = holder.adapterPosition
        if (currentPosition < 0 || currentPosition >= mPanelData.size || isAnimating()) {
            return
        }
        if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            startEditStrag(holder)
        } else {
            val appLabelData = mPanelData[currentPosition] as? AppLabelData
            appLabelData?.let {
                val itemView = holder.itemView
                SplitScreenController.splitScreenPrepare(
                    it,
                    itemView
                ) {
                    startSplitScreen(
                        holder.itemView,
                        it
                    )
                }
            }
        }
    }

    /**
     * Only scene rows react, and the panel closes when the scene handler reports the click as
     * handled.
     */
    private fun onSceneItemClick(position: Int) {
        val data = mPanelData.getOrNull(position) as? SceneLabelData ?: return
        if (isAnimating()) {
            return
        }
        if (ViewDataHandlerImpl.mSceneDataHandler?.onItemClick(data) == true) {
            mUserListPanel.getStateProvider()?.closePanelImmediately()
        }
    }

    /**
     * The second argument is true when the provider reports edit state or when there is no
     * provider at all. The panel closes when the handler returns true.
     */
    private fun onRecentItemClick(position: Int) {
        if (position < 0 || position >= mRecentData.size || isAnimating()) {
            return
        }
        ViewDataHandlerImpl.mRecentDataHandler?.let {
            val appLabelData = mRecentData[position]
            if (it.onItemClick(
                    appLabelData,
                    mUserListPanel.getStateProvider()?.isInEditState() != false
                )
            ) {
                mUserListPanel.getStateProvider()?.closePanelImmediately()
            }
        }
    }

    /**
     * Recent apps do not start split screen in edit state.
     */
    private fun onRecentItemLongClick(currentPosition: Int, itemView: View) {
        DebugLog.d(TAG, "isAnimating() " + isAnimating())
        if (currentPosition < 0 || currentPosition >= mRecentData.size || isAnimating()) {
            return
        }
        if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            return
        }
        val appLabelData = mRecentData[currentPosition] as? AppLabelData
        appLabelData?.let {
            SplitScreenController.splitScreenPrepare(
                it,
                itemView
            ) { startSplitScreen(itemView, it) }
        }
    }

    /**
     * Posted so it runs after the pending adapter changes have been laid out. Bound holders get
     * the new state by adapter position, and holders parked in the recycler's cache are reached
     * through reflection so they show the right state when reused. When labels are hidden and the
     * list collapses, rows are also laid out again.
     */
    private fun playUserListChangeAnimation(isExpanded: Boolean) {
        mUserList.post {
            for (i in mPanelData.indices) {
                val holder = mUserList.findViewHolderForAdapterPosition(i)
                val userViewHolder = holder as? UserViewHolder
                userViewHolder?.notifyStateChange(isExpanded)
                if (!isShowAppLabel() && !isExpanded) {
                    holder?.itemView?.requestLayout()
                }
            }
            // holders cached by the recycler are not reachable through the adapter positions
            val recycler = RecyclerViewUtil.recyclerField.get(mUserList) as RecyclerView.Recycler
            for (view in RecyclerViewUtil.cachedViewsField.get(recycler) as List<*>) {
                val holder = view as? UserViewHolder
                holder?.notifyStateChange(isExpanded)
            }
        }
    }

    /**
     * Skipped in edit state or during an animation. Otherwise it inserts the recent-app row when
     * it should show and is missing, removes it when it should not show, and in the remaining case
     * rebinds the two recent apps.
     */
    private fun refreshRecentAppDataZone() {
        DebugLog.d(TAG, "refreshRecentAppDataZone...")
        val stateProvider = mUserListPanel.getStateProvider()
        /* Do not refresh data, if panel is in edit state or is animating. */
        if (stateProvider?.isInEditState() == true || isAnimating()) {
            return
        }
        mUserList.runNoAnimatorSafely {
            if (isShowRecentAppData() && !mPanelData.contains(mRecentAppData)) {
                // The row goes right after the lower of the transfer dock and recent-file entries.
                // With the transfer dock at 0 and no recent-file entry, maxNum gives 0 and the row
                // goes to position 1; with neither entry present, it goes to 0.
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

	/**
	 * Rebinds the bound recent-app row, clearing its recent tag first when clearDataIfExit is set.
	 * If no holder is bound, nothing changes.
	 */
	private fun refreshRecentDataUi(clearDataIfExit: Boolean = false) {
		val recentAppViewHolder = findViewHolder(ViewType.RECENT_APP) as? RecentAppViewHolder
		if (clearDataIfExit) {
			recentAppViewHolder?.clearRecentTag()
		}
		recentAppViewHolder?.bindRecentData(mRecentData)
	}

	private fun refreshRecentFileEnterUi() {
		val recentFileViewHolder = findViewHolder(ViewType.RECENT_FILE_ENTER) as? RecentFileViewHolder
		recentFileViewHolder?.bindRecentFileEnterItem()
	}

    /**
     * The recent-file entry goes right after the transfer dock entry, or first when that entry is
     * absent.
     */
    private fun refreshRecentFileShowStatus(isShow: Boolean) {
        if (isShow) {
            if (!mPanelData.contains(mRecentFileData)) {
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

    /**
     * The transfer dock entry always goes first.
     */
    private fun refreshPriviVexShowStatus(isShow: Boolean) {
        if (isShow) {
            if (!mPanelData.contains(mPriviVexData)) {
                addLabelAndScroll2Top(0, mPriviVexData)
            }
        } else {
            removeLabelAndScroll2Top(mPriviVexData)
        }
    }

    /**
     * Removes the entry if it is present, and jumps to the top only when something was removed.
     */
    private fun removeLabelAndScroll2Top(data: AppLabelData, scroll2Top: Boolean = true) {
        val index = mPanelData.indexOf(data)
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

    /**
     * Cancels and drops the collapse animator and restores the item animator. It then zeroes the
     * over-scroll state and scrolls up by the whole content height, which brings any position back
     * to the top; failures are logged.
     */
    private fun resetUserListPositionTop() {
        DebugLog.d(TAG, "resetUserListPositionTop")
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
            mOverScrollMethod.invoke(mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
            mUserList.scrollBy(0, -MainPanelSizeHelper.getUserListHeight())
        } catch (e: Exception) {
            DebugLog.e(TAG, "resetUserListPositionTop ${e.message}")
        }
    }

    /**
     * Counterpart of setWindowInsetsAnimationCallback: onEditStateChange installs the callback on
     * false and clears it here on true.
     */
    private fun resetWindowInsetsAnimationCallback() {
        // cancel IME change listen
        rootView.setWindowInsetsAnimationCallback(null)
    }

    /**
     * Jumps to the first placeholder, or to the last row when there is none.
     */
    private fun scroll2LastUserDataForEdit() {
        var editZoneIndex = mPanelData.indexOf(mEditOccupancyData)
        if (editZoneIndex < 0) {
            editZoneIndex = mPanelData.size - 1
        }
        mUserListPanel.mUserList.scrollToPosition(editZoneIndex)
    }

    /**
     * Sets the label alpha on every bound user-app holder and on every holder in the recycler's
     * view cache, read through reflection, so cached rows do not come back with a stale alpha.
     */
    private fun setAllItemLabelAlpha(alpha: Float) {
        // setAlpha for all data in mPanelData
        val panelDataSize = mPanelData.size
        for (r in 0 until panelDataSize) {
            mUserList.findViewHolderForAdapterPosition(r).let {
                if (it is UserViewHolder) it
                else null
            }?.setTextAlpha(alpha)
        }

        // setAlpha for the items cached in the recycler
        val mRecycleField = RecyclerViewUtil.recyclerField
        val mRecycle = mRecycleField.get(mUserList) as RecyclerView.Recycler
        val mCachedViews = RecyclerViewUtil.cachedViewsField.get(mRecycle) as List<*>

        mCachedViews.forEach {
            (it as? UserViewHolder)?.setTextAlpha(alpha)
        }
    }

    /**
     * Builds the grid with 2 spans in dual-column style and 1 otherwise; the span lookup decides
     * how wide each row type is. The adapter keeps only a weak reference to the manager.
     */
    private fun setLayoutManager(context: Context, adapter: UserListAdapter) {
        val spanSize = ResourceUtil.getDimensionInt(R.dimen.user_panel_user_list_single_column_width)

        val layoutManager = EditGridLayoutManager(
            context, if (isDualColumnStyle()) 2 else 1, spanSize
        )

        layoutManager.spanSizeLookup = UserPanelSpanSizeLookup(adapter, this)

        adapter.gridLayoutManager = WeakReference(
            layoutManager
        )
        mUserList.layoutManager = layoutManager
    }

    /**
     * Keeps the first two recent apps. The update is ignored when fewer than two arrive, in edit
     * state, or when the first two equal the current pair; a real change refreshes the recent row
     * and the list height.
     */
    private fun setRecentData(recentData: List<AppLabelData>) {
        DebugLog.d(TAG, "setRecentData ${recentData.map { it.entryBean?.getLabel() }.joinToString()}")
        if (recentData.size < 2) {
            DebugLog.d(TAG, "setRecentData return for size is not available")
            return
        }
        val stateProvider = mUserListPanel.getStateProvider()
        if (stateProvider?.isInEditState() == true) {
            DebugLog.d(TAG, "setRecentData return for panle is edit state")
            return
        }
        if (mRecentData.size == 2 && mRecentData[0] == recentData[0] && mRecentData[1] == recentData[1]) {
            DebugLog.d(TAG, "setRecentData retrun for data is same")
            return
        }

        mRecentData.clear()
        mRecentData.addAll(recentData.subList(0, 2))

        refreshRecentAppDataZone()
        refreshUserListHeight()
    }

    /**
     * Delegates the replacement of the user data to SetUserDataAction, which receives the new list
     * and this view.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setUserData(listData: List<AppLabelData>) {
        DebugLog.d(TAG, "setUserData..." + listData.map { it.text }.toString())
        mUserList.runSafely {
            SetUserDataAction(listData, this@UserPanelView).invoke()
        }
    }

    /**
     * Watches keyboard animations on the root view; DISPATCH_MODE_STOP keeps these callbacks from
     * being passed on to child views. onProgress handles the keyboard closing, and onEnd handles
     * the keyboard opening in edit state.
     */
    private fun setWindowInsetsAnimationCallback() {
        rootView.setWindowInsetsAnimationCallback(object: WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
            override fun onProgress(insets: WindowInsets, runningAnimations: List<WindowInsetsAnimation>): WindowInsets {

                // Keeps a weak reference to the latest insets so onEnd can read them.
                if (insets != lastImeWindowInsets?.get()) {
                    lastImeWindowInsets = WeakReference(insets)
                }

                val imeHeight = StatusBarUtils.getInputMethodHeightByWindowInsets(insets)

                // An IME height below the recorded one means the keyboard is going away, so the
                // list height is restored to maxPanelHeight at once rather than at the end of the
                // animation.
                if (isImeShowing) {
                    if (imeHeight < lastImeHeight) {
                        isImeShowing = false
                        lastImeHeight = 0

                        val userListHeight = maxPanelHeight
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

            // Acts in edit state only, and only when the IME height has changed. If the list is
            // not yet shortened and the keyboard exceeds 100 px, the list is shortened by how far
            // the keyboard reaches above the limit line. If the list is already shortened, the
            // full height is restored.
            override fun onEnd(animation: WindowInsetsAnimation) {
                super.onEnd(animation)
                val stateProvider = mUserListPanel.getStateProvider()
                if (stateProvider?.isInEditState() == true) {
                    if (lastImeWindowInsets?.get() == null) {
                        DebugLog.d(TAG, "onIMEChanged onEnd return case insets is null")
                        return
                    }
                    val imeHeight = StatusBarUtils.getInputMethodHeightByWindowInsets(lastImeWindowInsets!!.get())
                    DebugLog.d(TAG, "onIMEChanged onEnd $imeHeight $lastImeHeight")
                    if (lastImeHeight != imeHeight) {
                        lastImeHeight = imeHeight
                        if (!isImeShowing && lastImeHeight > 100) {
                            val realHeight =
                                WindowUtil.getRealHeight()
                            val padding = if (ResourceUtil.isPhoneLayout()) {
                                0
                            } else {
                                ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height)
                            }
                            // The limit line is this view's bottom minus, outside phone layout,
                            // the edit title height; menuHeight is the keyboard's top. Example:
                            // bottom 2000, padding 0, real height 2400 and IME 900 give menuHeight
                            // 1500, an overlap of 500 and a list height of maxPanelHeight − 500.
                            // With no overlap, nothing changes.
                            val limitHeight = bottom - padding
                            val menuHeight = realHeight - imeHeight
                            val userListHeight = limitHeight - menuHeight
                            if (userListHeight > 0) {
                                val listHeight = maxPanelHeight - userListHeight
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
                            val userListHeight = maxPanelHeight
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

    /**
     * Starts a drag unless one is already running, then nudges the item's content by (−2, 2),
     * resets its scale and redraws it.
     */
    private fun startEditStrag(viewHolder: RecyclerView.ViewHolder) {
        if (mItemTouchHelper.isDragging) {
            DebugLog.d(TAG, "start edit is in isDragging")
            return
        }
        mItemTouchHelper.startDrag(viewHolder)

        viewHolder.itemView.apply {
            val animationDy = 2
            val animationDx = -2
            scrollBy(animationDx, animationDy)
            scaleX = 1.0f
            scaleY = 1.0f
            invalidate()
        }
    }

    /**
     * Opens the all-app panel. It creates the panel or resets its list and ripple, adds it if
     * needed and computes its bounds. It then records the start, end and backup geometry and
     * starts two springs: one on translationX that carries translationY, width, height and the
     * all-app panel's alpha with it, and one that fades the list panel out.
     */
    private fun startEnterAllAppPanelAnimation() {
        if (mAllAppPanel == null) {
            mAllAppPanel = AllAppPanelView(context).apply {
                showAllPanel(ViewDataHandlerImpl.mPanelMainView?.mIsLeft ?: true)
                searchHelper.loadData()
            }
        } else {
            mAllAppPanel?.searchHelper?.resetListIfNeed()
            mAllAppPanel?.resetCloseTitleRipple()
        }
        if (indexOfChild(mAllAppPanel!!) == -1) {
            addView(mAllAppPanel)
        }
        initAllPanelSize()

        // init tanlation x params
        startPanelX = translationX
        // The card shifts by the width difference. With the panel on the right, a 400 px user
        // panel and a 900 px all-app panel, endPanelX = start + 400 − 900 = start − 500; on the
        // left it is start + 500.
        endPanelX = if (ViewDataHandlerImpl.mPanelMainView?.mIsLeft == false) {
            startPanelX + MainPanelSizeHelper.getUserPanelWidth() - allAppPanelWidth
        } else {
            startPanelX + allAppPanelWidth - MainPanelSizeHelper.getUserPanelWidth()
        }
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startPanelX = $startPanelX, endPanelX = $endPanelX")
        backupTranlationX = startPanelX
        // init tanlation y params
        startPanelY = translationY
        // y is the current position, so this translation moves the top to allAppPanelMarginTop.
        endPanelY = allAppPanelMarginTop - y
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startPanelY = $startPanelY, endPanelY = $endPanelY")
        backupTranlationY = startPanelY
        // init width params
        startWidth = mPanelWidth
        endWidth = allAppPanelWidth
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startWidth = $startWidth, endWidth = $endWidth")
        backupWidth = startWidth
        // init height params
        startHeight = mPanelHeight
        endHeight = allAppPanelHeight
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startHeight = $startHeight, endHeight = $endHeight")
        backupHeight = startHeight

        // The spring and its listeners are built once and reused. The listeners read the start and
        // end fields, which is why those fields are refreshed before every start.
        if (enterAllPanelAnimation == null) {
            enterAllPanelAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.TRANSLATION_X).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(endPanelX))
                setStartValue(startPanelX)
                setMinimumVisibleChange(1.0f)
                // Changes under 1 px are skipped, which limits the number of layout passes.
                addUpdateListener { _, value, _ ->
                    if (abs(value - lastTranlationX) < 1f) {
                        return@addUpdateListener
                    }
                    // Progress is the share of the horizontal distance covered. Start 0, end −500
                    // and value −125 give 0.25, so width and height are a quarter of the way and
                    // the all-app panel alpha is 0.25.
                    val progress = abs((value - startPanelX) / (endPanelX - startPanelX))
                    translationY = startPanelY + (endPanelY - startPanelY) * progress
                    mPanelWidth = (startWidth + (endWidth - startWidth) * progress).toInt()
                    mPanelHeight = (startHeight + (endHeight - startHeight) * progress).toInt()
                    requestLayout()

                    lastTranlationX = value

                    mAllAppPanel?.alpha = progress
                }
                // When the spring settles, the list panel is hidden and the running flag is
                // cleared.
                addEndListener { _, _, _, _ ->
                    mUserListPanel.visibility = View.INVISIBLE
                    isAllAppAnimRunning = false
                }
            }
        }

        if (enterAllPanelAlphaAnimation == null) {
            enterAllPanelAlphaAnimation = SpringPhysicsAnimation(mUserListPanel, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.2f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                setMinimumVisibleChange(1 / 256.0f)
            }
        }

        // Stops every transition that could still be writing the same fields before the state
        // changes and both springs start.
        enterAllPanelAnimation?.cancel()
        enterAllPanelAlphaAnimation?.cancel()
        exit2UserPanelAnimation?.cancel()
        exit2UserPanelAlphaAnimation?.cancel()
        isAllAppAnimRunning = true
        ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.ALL_APP_DIALOG_SHOWING)
        enterAllPanelAlphaAnimation?.start()
        enterAllPanelAnimation?.apply {
            setStartValue(startPanelX)
            getSpring().setFinalPosition(endPanelX)
            start()
        }
    }

    /**
     * Closes to the float bar: the whole card fades out while it scales vertically toward 0.3
     * about its centre. The alpha spring also drives the blur and the main view's background. When
     * it ends, the scale spring is stopped, the end values are applied, the main view switches to
     * FLOAT_BAR_SHOWING, and removeAllAppPanelIfNeed resets the card.
     */
    private fun startExitAllApp2FloatBarAnimation() {
        DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation start")
        if (exit2FloatBarAlphaAnimation == null) {
            exit2FloatBarAlphaAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                setMinimumVisibleChange(1 / 256.0f)
                addUpdateListener { _, value, _ ->
                    updateUserPanelBlur(value)
                    ViewDataHandlerImpl.mPanelMainView?.updateBackgroundColor(value)
                }
                addEndListener { _, _, _, _ ->
                    DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation exit2FloatBarAlphaAnimation end")
                    exit2FloatBarScaleAnimation?.stop()
                    updateUserPanelBlur(0.0f)
                    alpha = 0.0f
                    ViewDataHandlerImpl.mPanelMainView?.updateBackgroundColor(0.0f)
                    ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.FLOAT_BAR_SHOWING)
                    removeAllAppPanelIfNeed()
                }
            }
        }

        if (exit2FloatBarScaleAnimation == null) {
            exit2FloatBarScaleAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.SCALE_Y).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.4f).setFinalPosition(0.3f))
                setStartValue(1.0f)
                setMinimumVisibleChange(0.002f)
                addUpdateListener { _, value, _ ->
                    scaleY = value
                }

                addEndListener { _, _, _, _ ->
                    DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation exit2FloatBarScaleAnimation end")
                }
            }
        }

        // Scaling happens about the centre of the current measured size.
        pivotX = (measuredWidth / 2).toFloat()
        pivotY = (measuredHeight / 2).toFloat()

        // 启动动画，从 1-0
        exit2FloatBarAlphaAnimation?.apply {
            setStartValue(1.0f)
            getSpring().setFinalPosition(0.0f)
            start()
        }?.also { isAllAppAnimRunning = true }

        // 缩放从 1.0-0.3
        exit2FloatBarScaleAnimation?.apply {
            setStartValue(1.0f)
            getSpring().setFinalPosition(0.3f)
            start()
        }
    }

    /**
     * all app panel to user panel animation
     */
    private fun startExitAllApp2UserPanelAnimation() {
        // init tanlation x params
        startPanelX = translationX
        // Returns from the all-app panel to the user panel. The current geometry becomes the
        // start, and the backups saved by the enter transition become the end. As on entry, the
        // translationX spring carries translationY, width, height and the list panel's alpha,
        // while a second spring fades the all-app panel out.
        endPanelX = backupTranlationX
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startPanelX = $startPanelX, endPanelX = $endPanelX")
        // init tanlation y params
        startPanelY = translationY
        endPanelY = backupTranlationY
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startPanelY = $startPanelY, endPanelY = $endPanelY")
        // init width params
        startWidth = mPanelWidth
        endWidth = backupWidth
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startWidth = $startWidth, endWidth = $endWidth")
        // init height params
        startHeight = mPanelHeight
        endHeight = backupHeight
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startHeight = $startHeight, endHeight = $endHeight")

        if (exit2UserPanelAnimation == null) {
            exit2UserPanelAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.TRANSLATION_X).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(endPanelX))
                setStartValue(startPanelX)
                setMinimumVisibleChange(1.0f)
                addUpdateListener { _, value, _ ->
                    if (abs(value - lastTranlationX) < 1f) {
                        return@addUpdateListener
                    }
                    val progress = abs((value - startPanelX) / (endPanelX - startPanelX))
                    translationY = startPanelY + (endPanelY - startPanelY) * progress
                    mPanelWidth = (startWidth + (endWidth - startWidth) * progress).toInt()
                    mPanelHeight = (startHeight + (endHeight - startHeight) * progress).toInt()
                    requestLayout()

                    lastTranlationX = value

                    mUserListPanel.alpha = progress
                }
                // When the spring settles, the all-app panel view leaves the hierarchy, while
                // mAllAppPanel keeps the instance for the next opening.
                addEndListener { _, _, _, _ ->
                    removeView(mAllAppPanel)
                    isAllAppAnimRunning = false
                }
            }
        }

        // Bound to the mAllAppPanel instance present when the spring is first built;
        // removeAllAppPanelIfNeed nulls this spring together with the panel.
        if (exit2UserPanelAlphaAnimation == null) {
            exit2UserPanelAlphaAnimation = SpringPhysicsAnimation(mAllAppPanel, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.2f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                setMinimumVisibleChange(1 / 256.0f)
            }
        }

        exit2UserPanelAlphaAnimation?.cancel()
        enterAllPanelAnimation?.cancel()
        enterAllPanelAlphaAnimation?.cancel()
        exit2UserPanelAnimation?.cancel()
        // The list panel was hidden at the end of the enter transition, so it is made visible
        // before its fade-in starts.
        mUserListPanel.visibility = View.VISIBLE
        isAllAppAnimRunning = true
        ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.EDGE_PANEL_SHOWING)
        exit2UserPanelAlphaAnimation?.start()
        exit2UserPanelAnimation?.apply {
            setStartValue(startPanelX)
            getSpring().setFinalPosition(endPanelX)
            start()
        }
    }

    /**
     * Shows the transfer dock guide dialog until it has been shown once,
     * afterwards enters the transfer dock panel directly.
     */
    internal fun toShowTransferPanelOrDialog(isSwitchFromNotification : Boolean = false) {
        // Any failure in the dialog or entry path is caught and logged.
        try {
            // A stored 1 means the guide has been shown. Until then the dialog shows; once it is
            // answered, the flag is stored and the choice is handled.
            val isFirstShowDialog = (CalvoVoSettingsValueProxy.getPriviVexGuideShow(App.sContext) == 1)
            if (!isFirstShowDialog) {
                NoticeManager.showPriviVexGuideDialog { isShowOnTransfer ->
                    CalvoVoSettingsValueProxy.setPriviVexGuideShow(App.sContext, 1)
                    handlePriviVexGuideDialogCallBack(isShowOnTransfer)
                }
            } else {
                CloudSyncSwitchHelper.checkAccountInit()
                mUserListPanel.enterPriviVexPanel(isSwitchFromNotification, expansionAnimCallback)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, e.toString())
        }

    }

    /**
     * Puts data into slot rawX only when it is not already in the list, then optionally scrolls to
     * that slot.
     */
    private fun updateEditLabelAndScroll2LastUserData(
        rawX: Int,
        data: AppLabelData,
        needScroll: Boolean = true
    ) {
        if (mPanelData.indexOf(data) < 0) {
            mPanelData[rawX] = data
            mUserListPanel.mUserList.adapter?.notifyItemChanged(rawX)
        }
        if (needScroll) {
            mUserListPanel.mUserList.scrollToPosition(rawX)
        }
    }

    /**
     * Rebuilds mPanelData from scratch without notifying the adapter; callers do that. Because
     * mUserData is cleared first, callers pass a copy such as ArrayList(mUserData); passing
     * mUserData itself would empty it before addAll runs.
     */
    fun updateUserData(userData: List<AppLabelData>) {
        this.mUserData.clear()
        this.mUserData.addAll(userData)
        this.mPanelData.clear()
        // The order here is entries first (transfer dock, recent file, recent app), then the scene
        // rows, then user items, then the all and edit icons last. collapseUserList relies on this
        // order when it re-inserts these items.
        if (isShowPriviVexEnter) {
            mPanelData.add(mPriviVexData)
        }
        if (isShowRecentFileEnter) {
            mPanelData.add(mRecentFileData)
        }
        if (isShowRecentAppData) {
            mPanelData.add(mRecentAppData)
        }
        mPanelData.addAll(mScenePanelData)
        // A single margin row separates the entries and scene rows from the user apps.
        addMarginItemData()
        mPanelData.addAll(this.mUserData)
        mPanelData.add(mAllIconData)
        mPanelData.add(mEditIconData)
        DebugLog.d(TAG, "panel data view type " + mPanelData.map { it.viewType })
    }

    /**
     * Calculate panel container top.
     * @return panel container top
     */
    fun calculatePanelLayoutTop(isCollapse: Boolean? = null): Int {
        // Top of the panel in its parent. Phone layout uses the landscape bar position, and hover
        // mode scales FloatBarUtil.centerPositionRatio by WindowUtil.getLayoutParamsMap. Otherwise
        // the panel starts at the bar top, or at the source rect top after a slide-out gesture,
        // and is pushed up if it would pass the bottom limit. isCollapse selects the content
        // height or the full cap; by default the full cap is used while the recent-file or
        // transfer panel shows.
        val mainPanelView: IEditStateProvider? = mUserListPanel.getStateProvider()
        val barPercentY: Float = mainPanelView?.barPercentY ?: 0f
        if (ResourceUtil.isPhoneLayout()) {
            return FloatBarUtil.compatLandScapeVerticalPos
        }
        if (ResourceUtil.isHoverMode(showLog())) {
            if (showLog()) {
                DebugLog.d(TAG, "FloatBarUtil.getHoverModeFloatBarPos() " +
                        "${FloatBarUtil.centerPositionRatio} ")
            }
            return (FloatBarUtil.centerPositionRatio * WindowUtil.getLayoutParamsMap(showLog()))
                    .toInt()
        }
        val barTop: Int
        // This branch requires the parent to be a PanelMainView.
        if (isSlideOutByGesture) {
            val mainPanelView = parent as PanelMainView
            val rect = mainPanelView.panelSourceRect
            barTop = rect.top
        } else {
            barTop = FloatBarUtil.getCompatibleFloatBarPosition(barPercentY)
        }
        val isExpand = if (isCollapse != null) {
            !isCollapse
        } else {
            !(mUserListPanel.showRecentFile() || mUserListPanel.showPriviVex())
        }
        val height: Int = if (isExpand) {
            calculateSuitableHeight(
                MainPanelSizeHelper.getUserListHeight(),
                mMaxPanelHeight
            )
        } else {
            mMaxPanelHeight
        }
        val bottomLimitMaxPosition: Int = FloatBarUtil.getBottomLimitMaxPosition()
        var layoutTop: Int = barTop
        // Example: a bar top of 1800 with a height of 600 and a bottom limit of 2200 overshoots by
        // 200, so the top becomes 1600.
        if (barTop + height > bottomLimitMaxPosition) {
            // keep the panel above the bottom limit
            layoutTop = bottomLimitMaxPosition - height
        }
        DebugLog.d(
            TAG, "calculatePanelLayoutTop layoutTop:$layoutTop " +
                "$height $bottomLimitMaxPosition $barTop"
        )
        return layoutTop
    }

    /**
     * Returns the smaller of the two values; when they are equal, maxHeight is returned.
     */
    fun calculateSuitableHeight(defaultHeight: Int, maxHeight: Int): Int {
        return if (defaultHeight < maxHeight) {
            defaultHeight
        } else {
            maxHeight
        }
    }

    /**
     * Only the user-app count and the edit animation state decide the answer.
     */
    override fun canAdd(key: String): Boolean {
        return mUserData.size < ITEM_COUNT && !isEditAnimating()
    }

    /**
     * Change panel size for search state.
     * If the search state changes while editing, the panel height needs to be adjusted.
     */
    fun changeHeightForSearchState(isSearch: Boolean) {
        // Acts only in edit state. It grows the list panel by the edit title height when search
        // starts and shrinks it by the same amount when search ends, moving the top the opposite
        // way through animalChangeHeight.
        DebugLog.d(TAG, "changeHeightForSearchState isSearch = $isSearch")
        val mainPanelView: IEditStateProvider? = mUserListPanel.getStateProvider()
        if (mainPanelView?.isInEditState() == true) {
            val editTitleHeight: Int = ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height)
            val curHeight: Int = mUserListPanel.height
            val futureHeight: Int =
                if (isSearch) curHeight + editTitleHeight else curHeight - editTitleHeight
            animalChangeHeight(curHeight, futureHeight)
        } else {
            DebugLog.d(TAG, "changeHeightForSearchState return case not in edit")
        }
    }

    /**
     * Back to the user list's width (after a file panel closes).
     */
    fun changePanelWidth(toUserPanel: Boolean, withAnim: Boolean) {
        // Only the way back to the user panel is handled; passing false does nothing.
        if (toUserPanel) {
            changePanelWidth(withAnim, MainPanelSizeHelper.getUserPanelWidth(isDualColumnStyle))
        }
    }

    /**
     * Does nothing when the width is unchanged. With needAnimation, while the edge or edit panel
     * shows, the main view updates its translation for the new width, and also the edit zone
     * position when asked and in edit state. A layout pass follows unless needRerequestLayout is
     * false.
     */
    fun changePanelWidth(needAnimation: Boolean, layoutParamsWidth: Int, needRerequestLayout: Boolean = true,
                         needUpdateEditZonePosition: Boolean = false) {
        if (mPanelWidth != layoutParamsWidth) {
            mPanelWidth = layoutParamsWidth
            if (needAnimation) {
                val mainPanelView = ViewDataHandlerImpl.mPanelMainView
                if (mainPanelView != null &&
                    (mainPanelView.mState == PanelMainView.State.EDGE_PANEL_SHOWING ||
                    mainPanelView.mState == PanelMainView.State.EDIT_PANEL_SHOWING)
                ) {
                    mainPanelView.updatePanelTransXForWidthChanged(mPanelWidth)
                    if (needUpdateEditZonePosition) {
                        if (mainPanelView.mState == PanelMainView.State.EDIT_PANEL_SHOWING) {
                            mainPanelView.updateEditZonePositionForWidthChanged()
                        }
                    }
                }
            }
            if (needRerequestLayout) {
                requestLayout()
            }
        }
    }

    /**
     * Check and reset user data.
     */
    fun checkResetUserData() {
        // On a later turn, compares the panel list with the user data. If no reset is needed,
        // stale labels trigger a refresh of the user list on the main thread. Otherwise a copy of
        // mUserData is sent back to the handler with setUserData on the main thread. Throwables
        // raised while scheduling are logged.
        try {
            runDelayed {
                if (!isNeedResetUserData()) {
                    if (checkRefreshUserList()) {
                        postToMainHandler {
                            ViewDataHandlerImpl.mUserDataHandler?.refreshUserListIfNeeded(mUserData)
                        }
                    }
                    DebugLog.d(TAG, "checkResetUserData isNeedReset is false return")
                    return@runDelayed
                }
                DebugLog.d(TAG, "checkResetUserData need setUserData")
                val newUserList = ArrayList<AppLabelData>()
                for (data in mUserData) {
                    newUserList.add(data)
                }
                postToMainHandler {
                    ViewDataHandlerImpl.mUserDataHandler?.setUserData(newUserList)
                }
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "checkResetUserData ${e.message}")
        }
    }

    /**
     * True when the content is taller than the cap for the current mode; the hover cap is computed
     * here without logging.
     */
    fun checkScrollable(): Boolean {
        val maxHeight = if(isPortrait()) {
            mMaxPanelHeight
        } else {
            if (ResourceUtil.isHoverMode()) {
                getMaxPanelHeightHoverMode(false)
            } else {
                getMaxPanelHeightLandscape()
            }
        }
        return MainPanelSizeHelper.getUserListHeight() > maxHeight
    }

    /**
     * Returns the list to its normal shape. It passes mUserData to the handler's onComplete,
     * removes the placeholders, and restores the all and edit icons, the entry items and the scene
     * rows in updateUserData's order. It then animates the height down to the content height
     * capped at maxPanelHeight over 400 ms, or applies the end state at once when isReset is
     * false.
     */
    fun collapseUserList(isReset: Boolean) {
        DebugLog.d(
            TAG, "collapseUserList ...viewTypes ${mPanelData.map { it.viewType }}"
        )
        ViewDataHandlerImpl.mUserDataHandler?.onComplete(mUserData)
        isCollapseAnimating = true
        // The start and target sizes and tops are captured before mPanelData changes.
        val expandedHeight: Int = MainPanelSizeHelper.getUserListHeight()
        val listPanelOriginHeight: Int = mUserListPanel.measuredHeight
        val targetHeight: Int = calculateSuitableHeight(expandedHeight, maxPanelHeight)
        val startHeight: Int = listPanelOriginHeight
        val endHeight: Int = targetHeight
        val heightDiff: Int = listPanelOriginHeight - targetHeight
        val startLayoutTop: Int = mPanelLayoutTop
        val endLayoutTop: Int = calculatePanelLayoutTop()
        val layoutTopDiff: Int = startLayoutTop - endLayoutTop
        mUserListPanel.mListMarginTop = 0
        mUserListPanel.mListHeight = startHeight
        mUserListPanel.layoutParams = mUserListPanel.layoutParams.apply {
            height = startHeight
        }
        // The first visible row and its pixel offset serve as the anchor for repositioning the
        // list while entries are inserted ahead of it.
        val manager: EditGridLayoutManager = mUserList.layoutManager as EditGridLayoutManager
        manager.changEditState(true)
        var position: Int = manager.findFirstVisibleItemPosition()
        val child: View? = manager.findViewByPosition(position)
        val top: Int? = child?.top
        val recyclerTotalHeight = mUserList.measuredHeight
        DebugLog.d(
            TAG, "collapseUserList position:" +
                    "$position top:$top  $startHeight>$targetHeight $recyclerTotalHeight"
        )
        // No item animation while rows are inserted and removed.
        mUserList.itemAnimator = null
        // remove edit occupancy item
        val editOccupancyIndex = mPanelData.indexOf(mEditOccupancyData)
        val removeCount = mPanelData.count { it == mEditOccupancyData }
        if (editOccupancyIndex in 0 until mPanelData.size) {
            mPanelData.removeIf { it == mEditOccupancyData }
            mUserList.adapter?.notifyItemRangeRemoved(editOccupancyIndex, removeCount)
        }

        // add back all icon and edit icon
        if (!mPanelData.contains(mAllIconData)) mPanelData.add(mAllIconData)
        if (!mPanelData.contains(mEditIconData)) mPanelData.add(mEditIconData)
        // The last two rows are reported as one inserted range.
        val insertCount = 2
        val allIconIndex = (mPanelData.size - insertCount).coerceAtLeast(0)
        mUserList.adapter?.notifyItemRangeInserted(allIconIndex, insertCount)

        // Each entry is inserted at the front, and the list is repositioned to the previously
        // first visible row, shifted by the insert count, at its old offset. Example: with first
        // visible row 5, inserting the transfer dock at 0 places row 6 where row 5 was.
        if (isShowPriviVexEnter) {
            val index = 0
            addLabelAndScroll2Top(index, mPriviVexData)
            val priviVexEnterIndex = (position + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse priviVexEnterIndex index $priviVexEnterIndex position $position " +
                    " priviVexEnterIndex $index ")
            manager.scrollToPositionWithOffset(priviVexEnterIndex, top ?: 0)
        }
        if (isShowRecentFileEnter) {
            val recentIndex = maxNum(-1, mPanelData.indexOf(mPriviVexData)) + 1
            addLabelAndScroll2Top(recentIndex, mRecentFileData)
            val fileBagBottomIndex = (position + recentIndex + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse fileBag index $fileBagBottomIndex position $position " +
                    " recentIndex $recentIndex ")
            manager.scrollToPositionWithOffset(fileBagBottomIndex, top ?: 0)
        }
        if (isShowRecentAppData) {
            val recentIndex =
                maxNum(-1, mPanelData.indexOf(mRecentFileData),
                    mPanelData.indexOf(mPriviVexData)) + 1
            RecentAppDataControl.isNeedAnim = false
            addLabelAndScroll2Top(recentIndex, mRecentAppData)
            val recentBottomIndex = (position + recentIndex + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse recent index $recentBottomIndex position $position " +
                    " recentIndex $recentIndex ")
            manager.scrollToPositionWithOffset(recentBottomIndex, top ?: 0)
        }
        // The scene rows come back after the entries, as updateUserData orders them.
        if (mScenePanelData.isNotEmpty() && mPanelData.none { it is SceneLabelData }) {
            // Scene rows return only if some are waiting and none are already in the list. They go
            // right after the last of the three entries, or at 0 when none of the entries is
            // present.
            val sceneIndex = maxNum(-1, mPanelData.indexOf(mRecentAppData), mPanelData.indexOf(mRecentFileData),
                mPanelData.indexOf(mPriviVexData)) + 1
            mPanelData.addAll(sceneIndex, mScenePanelData)
            mUserList.adapter?.notifyItemRangeInserted(sceneIndex, mScenePanelData.size)
        }

        DebugLog.d(
            TAG, "collapseUserList viewTypes ${mPanelData.map { it.viewType }}"
        )
        // needScrollY estimates the pixels above the first fully visible row: the whole rows
        // before it plus the heights of the three entries. At position 5 in dual column,
        // aheadCount is ceil(2.5) = 3 rows.
        position = manager.findFirstCompletelyVisibleItemPosition()
        val columnCount: Float = if (isDualColumnStyle) {
            2f
        } else {
            1f
        }
        // rows ahead of the first completely visible item
        val aheadCount: Float = Math.ceil((position / columnCount).toDouble()).toFloat()
        // pixels ahead of the first completely visible item, including the entry items
        var needScrollY: Float = (MainPanelSizeHelper.getItemHeight(false) * aheadCount
                + MainPanelSizeHelper.getRecentAppHeight()
                + MainPanelSizeHelper.getRecentFileHeight()
                + MainPanelSizeHelper.getPriviVexHeight())
        DebugLog.d(TAG, "collapseUserList needScrollY $needScrollY")

        // These refs are shared between frames: frontScrollY holds the last fraction, and
        // hasBottomEnter counts the frames for the end action.
        val frontScrollY = FloatRef()
        val hasBottomEnter = IntRef()
        val isPortrait = isPortrait()
        val isHoverMode = ResourceUtil.isHoverMode()
        val priviVexEnterView: BaseUserViewHolder? =
            findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        val fileBagBottomView: BaseUserViewHolder? =
            findViewHolder(ViewType.RECENT_FILE_ENTER)
        val recentAppView: BaseUserViewHolder? =
            findViewHolder(ViewType.RECENT_APP)
        // The collapse uses the list panel's shared add animator, cleaned before reuse and kept in
        // mAnimator so it can be cancelled later.
        mAnimator = mUserListPanel.getAddAnimator()?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setIntValues(startHeight, endHeight)
            addUpdateListener(AnimatorUpdateListener {
                collapseUserListAnimUpdate(
                    hasBottomEnter, isPortrait, isHoverMode, this@UserPanelView,
                    startLayoutTop, layoutTopDiff,
                    priviVexEnterView, fileBagBottomView,
                    recentAppView,
                    frontScrollY, FloatRef().apply { element = needScrollY }, expandedHeight,
                    endHeight, listPanelOriginHeight, heightDiff, 0, 0,
                    it
                )
            })
        }
        //collapse end
        val collapseUserListDoLast = CollapseUserListEndAction(
            isPortrait, isHoverMode, this, endLayoutTop,
            priviVexEnterView, fileBagBottomView,
            recentAppView, targetHeight, hasBottomEnter
        )
        // With isReset, the end action runs when the 400 ms animation ends or is cancelled;
        // otherwise it runs immediately with a null animator.
        if (isReset) {
            mAnimator?.addListener(onEnd = collapseUserListDoLast, onCancel = collapseUserListDoLast)
            mAnimator?.duration = 400
            mAnimator?.interpolator = ENTER_EDIT_INTERPOLATOR
            mAnimator?.start()
        } else {
            collapseUserListDoLast.invoke(null)
        }
        // Holders switch to the collapsed state after the changes have been laid out.
        playUserListChangeAnimation(false)
    }

    /**
     * Builds a probe with an empty label and the given key and asks contains, so the answer
     * follows AppLabelData's equality.
     */
    override fun isAdded(key: String): Boolean {
        return mUserData.contains(AppLabelData("", key))
    }

    /**
     * Covers the edit transitions plus the recent-file panel's own animation; the click handlers
     * use this to drop input.
     */
    fun isAnimating(): Boolean {
        val isRecentFileAnimating = mUserListPanel.mRecentFilePanel?.isPanelAnimating ?: false
        return isCollapseAnimating || isExpandAnimating || isRecentFileAnimating
    }

    fun isEditAnimating(): Boolean {
        return isCollapseAnimating || isExpandAnimating
    }

    /**
     * Leaves the all-app panel only in ALL_APP_DIALOG_SHOWING, when no exit transition is running
     * and a panel exists. The keyboard is hidden if the panel is searching, and all six springs
     * are cancelled. needToBarState returns to the user panel and dismissWithAnim fades to the
     * float bar, both on the main view's mPanel; otherwise the state switches to the float bar at
     * once and the panel is removed.
     */
    fun dismissAllPanel(needToBarState: Boolean = true, dismissWithAnim: Boolean = true) {
        if (ViewDataHandlerImpl.mPanelMainView?.mState != PanelMainView.State.ALL_APP_DIALOG_SHOWING) {
            DebugLog.d(TAG, "dismissAllPanel return case not all panel state")
            return
        }
        if (exit2UserPanelAnimation?.isRunning() == true || exit2FloatBarAlphaAnimation?.isRunning() == true) {
            DebugLog.d(TAG, "dismissAllPanel return case exitAnim is running")
            return
        }
        if (mAllAppPanel == null) {
            return
        }
        DebugLog.d(TAG, "dismissAllPanel needToBarState $needToBarState dismissWithAnim $dismissWithAnim")
        if (mAllAppPanel?.searchHelper?.searchState == true) {
            OplusInputMethodManager.hideSoftInput(App.sContext)
        }
        // Stop every all-app panel animation before switching state
        enterAllPanelAnimation?.cancel()
        enterAllPanelAlphaAnimation?.cancel()
        exit2UserPanelAnimation?.cancel()
        exit2UserPanelAlphaAnimation?.cancel()
        exit2FloatBarAlphaAnimation?.cancel()
        exit2FloatBarScaleAnimation?.cancel()
        when {
            needToBarState -> {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.startExitAllApp2UserPanelAnimation()
            }
            dismissWithAnim -> {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.startExitAllApp2FloatBarAnimation()
            }
            else -> {
                ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.FLOAT_BAR_SHOWING)
                removeAllAppPanelIfNeed()
            }
        }
    }

    /**
     * Creates the mask card once, then updates it. Its z is set from alphaCardViewContentMaskType.
     * At 0 the colour becomes the card background at full alpha; any other value leaves the card
     * transparent and applies the colour as a plain view background. On first attach the mask gets
     * the same corners as this card.
     */
    fun onAddMaskView(
        maskDrawable: Int?,
        alphaCardViewContentMaskType: Float,
    ) {
        if (maskView == null) {
            maskView = COUICardView(context)
        }
        maskView?.let { mask ->
            if (mask.z != alphaCardViewContentMaskType) {
                mask.z = alphaCardViewContentMaskType
            }
            if (alphaCardViewContentMaskType == 0f) {
                maskDrawable?.let {
                    if (mask.alpha != 1f) {
                        mask.alpha = 1f
                    }
                    mask.setCardBackgroundColor(it)
                }
            } else {
                maskDrawable?.let {
                    mask.setCardBackgroundColor(Color.TRANSPARENT)
                    mask.setBackgroundColor(it)
                }
            }
            if (indexOfChild(mask) == -1) {
                if (CommonFeatureOption.getSmoothType() != 0) {
                    mask.setRadius(resources.getDimension(R.dimen.coui_round_corner_xl_radius))
                    mask.weight = panelWeight
                } else {
                    mask.setRadius(resources.getDimension(R.dimen.coui_round_corner_xl))
                }
                addView(mask)
            }
        }
    }

    /**
     * Draws the capsule stroke over the children only when column editing is off, the panel came
     * out by gesture and the parent is in its minimum state. The parent must be a PanelMainView.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val parent = getParent() as PanelMainView
        if (!mStrokeAnimManager.columnEditEnable) {
            if (isSlideOutByGesture && parent.isUserPanelMinimumState()) {
                mStrokeAnimManager.drawStrokeForSystemUiCapsule(
                    canvas,
                    this,
                    parent.sourceStrokeColor,
                    parent.sourceStrokeWidth,
                    parent.sourceCornerRadius,
                    parent.excessDisplayRect
                )
            }
        }
    }

    /**
     * Handles the guide dialog choice. 0 turns sync off, closes cloud sync and hides the cloud
     * tips before entering the panel. 1 records the agreement and starts login; each login result
     * stores the sync and agreement values and opens or closes cloud sync, and results -1 and 0
     * also ask the handler to show the user panel in the file dock state.
     */
    fun handlePriviVexGuideDialogCallBack(pos: Int) {
        CloudSyncSwitchHelper.checkAccountInit()
        when (pos) {
            0 -> {
                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                    App.sContext, 0
                )
                CloudSyncSwitchHelper.closeCloudSync()
                mUserListPanel.mPriviVexPanel?.hideCloudTips()
                mUserListPanel.enterPriviVexPanel(
                    callback = expansionAnimCallback
                )
            }
            1 -> {
                CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(
                    App.sContext, 1
                )
                CloudSyncAccountUtil.loginAndCheck {
                    DebugLog.d(TAG, "AccountLogin type = $it")
                    when (it) {
                        -1 -> {
                            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                                App.sContext, 0
                            )
                            CloudSyncSwitchHelper.closeCloudSync()
                            ViewDataHandlerImpl.toShowUserPanel(SingleStateType.FILE_DOCK_SHOW_STATE)
                        }
                        0 -> {
                            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                                App.sContext, 1
                            )
                            CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(
                                App.sContext, 0
                            )
                            CloudSyncSwitchHelper.openCloudSync()
                            ViewDataHandlerImpl.toShowUserPanel(SingleStateType.FILE_DOCK_SHOW_STATE)
                        }
                        1 -> {
                            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                                App.sContext, 1
                            )
                            CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(
                                App.sContext, 0
                            )
                            CloudSyncSwitchHelper.openCloudSync()
                        }
                    }
                    // 登录/登录态的状态都执行到下面
                    mUserListPanel.enterPriviVexPanel(
                        callback = expansionAnimCallback
                    )
                }
            }
        }
    }

    /**
     * The whole gesture is dropped before any handling when touch is disabled, unless the parent
     * allows entry clicks during animation. Otherwise the touch is marked, a tooltip is dismissed
     * on down, an unfinished drag is restored on up or cancel, and the split-screen handler sees
     * every event before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            DebugLog.d(TAG, "UserPanelViewTouchHandler action=${ev.action} count=${ev.pointerCount}")
            DebugLog.d(TAG, "canHandleTouchEvent $canHandleTouchEvent")
        }
        if (!(canHandleTouchEvent
                    || (parent is PanelMainView && (parent as PanelMainView).isEntryClickEnableWhenAnim()))
        ) {
            return false
        }
        isTouched = true
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                TipsUtil.dismissTooltip()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                doActionUpCancel()
            }
        }
        mSplitHandler?.eventActionSplitScreen(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 根据 ViewHolder 类型，使用缓存进行查找，类型不存在返回 null ，与 findViewHolderWithoutCache 可能返回结果不一致
     */
    fun findViewHolder(viewType: ViewType): BaseUserViewHolder? {
        return RecyclerViewUtil.findViewHolder(mUserList, viewType)
    }

    /**
     * 根据 ViewHolder 类型，不使用缓存进行查找，类型不存在返回 null ，与 findViewHolder 可能返回结果不一致
     */
    fun findViewHolderWithoutCache(viewType: ViewType): BaseUserViewHolder? {
        // Walks every adapter position and returns the first bound holder of the given type; rows
        // that are not bound are not found.
        for (index in mPanelData.indices) {
            val vh = mUserList.findViewHolderForAdapterPosition(index)
            if (vh is BaseUserViewHolder && vh.viewType == viewType) {
                return vh
            }
        }
        return null
    }

    /**
     * Returns an empty list while recent apps are hidden.
     */
    fun getExposureRecentData(): List<AppLabelData> {
        return if (isShowRecentAppData) recentData else ArrayList()
    }

    /**
     * Rebinds rows whose icons changed. User-app rows with a changed package are refreshed without
     * animation, the recent row is rebound with its tag cleared if any of its apps changed, and
     * the all-app panel is told as well.
     */
    fun onDynamicIconChanged(dynamicPkgs: Array<String>) {
        DebugLog.d("UserPanelView", "onDynamicIconChanged")
        mPanelData.forEachIndexed { index, any ->
            if (any is AppLabelData && any.viewType == ViewType.USER_APP &&
                any.entryBean?.pkg in dynamicPkgs) {
                DebugLog.d("UserPanelView", "onDynamicIconChanged index $index pkg ${any.entryBean?.pkg}")
                mUserList.notifyItemChangedNoAnimateSafely(index)
            }
        }
        if (isShowRecentAppData()) {
            val recentPkgs = mutableListOf<String?>()
            mRecentData.forEach {
                recentPkgs.add(it.entryBean?.pkg)
            }
            val filter = recentPkgs.filter {
                it in dynamicPkgs
            }
            DebugLog.d("UserPanelView", "onDynamicIconChanged recent data $filter")
            if (!filter.isNullOrEmpty()) {
                refreshRecentDataUi(true)
            }
        }
        mAllAppPanel?.searchHelper?.onDynamicIconChanged()
    }

    /**
     * false puts the list into the edit shape and starts listening for keyboard animations. true
     * stops any drag, animates back to the normal shape and stops listening.
     */
    fun onEditStateChange(editState: Boolean) {
        DebugLog.e("UserPanelView", "onEditStateChange $editState")
        if (!editState) {
            mUserList.runSafely {
                expandUserList()
            }
            setWindowInsetsAnimationCallback()
        } else {
            if (mItemTouchHelper.isDragging) {
                mItemTouchHelper.stopDrag()
            }
            collapseUserList(true)
            resetWindowInsetsAnimationCallback()
        }
    }

    fun onHoverModeChanged() {
        mUserListPanel.onHoverModeChanged()
        refreshUserListHeight()
    }

    /**
     * During an all-app transition, the list panel is pinned to the right edge of this view when
     * the main view is on the left or missing, and to the left edge otherwise, so it keeps to one
     * edge while this view's width changes. The other children always fill from the top left, and
     * the side-bar icon is placed last.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (isAllAppAnimRunning) {
            val mainView = ViewDataHandlerImpl.mPanelMainView
            if (mainView == null || mainView.mIsLeft) {
                mUserListPanel.layout(
                    measuredWidth - mUserListPanel.measuredWidth,
                    0, measuredWidth, mUserListPanel.measuredHeight
                )
            } else {
                mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, mUserListPanel.measuredHeight)
            }
        } else {
            mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, mUserListPanel.measuredHeight)
        }
        mAllAppPanel?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        blurBgView?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        maskView?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        refreshSideBarIconLayout(null)
    }

    /**
     * Picks the list height by layout mode, then sets this view's height: the list height
     * normally, the all-app height while the all-app dialog shows, and unchanged during a
     * transition. The list is measured to the panel width except during a transition, when it
     * keeps its column width. The other children fill the panel, and the side-bar icon gets the
     * incoming specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isPad = ResourceUtil.isLargeScreenLayout()
        val isHoverMode = ResourceUtil.isHoverMode()
        if (isPad || isHoverMode) {
            mUserListHeight = measurePortraitOrHoverMode(isHoverMode)
        } else {
            mUserListHeight = measureLandscape()
        }
        if (!isAllAppAnimRunning) {
            val mainView = ViewDataHandlerImpl.mPanelMainView
            mPanelHeight = if (mainView?.mState ==
                PanelMainView.State.ALL_APP_DIALOG_SHOWING) {
                allAppPanelHeight
            } else {
                mUserListHeight
            }
        }
        setMeasuredDimension(mPanelWidth, mPanelHeight)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(mPanelHeight, View.MeasureSpec.EXACTLY)
        val userListHeightSpec =
            View.MeasureSpec.makeMeasureSpec(mUserListHeight, View.MeasureSpec.EXACTLY)
        val userListWidthSpec = if (!isAllAppAnimRunning) {
            View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        } else {
            if (isDualColumnStyle()) {
                View.MeasureSpec.makeMeasureSpec(dualColumnUserPanelWidth,
                    View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(singleColumnUserPanelWidth,
                    View.MeasureSpec.EXACTLY)
            }
        }
        mUserListPanel.measure(userListWidthSpec, userListHeightSpec)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        mAllAppPanel?.measure(widthSpec, heightSpec)
        blurBgView?.measure(widthSpec, heightSpec)
        maskView?.measure(widthSpec, heightSpec)
        sideBarIconView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    fun onOrientationChanged() {
        mUserListPanel.onOrientationChanged()
        refreshUserListHeight()
    }

    /**
     * Deferred. Outside edit state it leaves the transfer panel, recomputes sizes, rebuilds the
     * layout manager for the new column count, rebinds every row and asks the parent for a new
     * layout. In edit state only the base handling runs.
     */
    override fun onPanelColumnStyleChanged(isDualColumn: Boolean) = runDelayed {
        super.onPanelColumnStyleChanged(isDualColumn)
        if (mUserListPanel.getStateProvider()?.isInEditState() != true) {
            mUserListPanel.exitTransferPanel()
            resetSize()
            setLayoutManager(context, mUserList.adapter as UserListAdapter)
            mUserList.adapter?.notifyDataSetChanged()
            refreshUserListHeight()
            parent?.requestLayout()
        }
    }

    /**
     * Removes and drops the mask only when it is attached.
     */
    fun onRemoveMaskView() {
        maskView?.let {
            if (indexOfChild(it) != -1) {
                removeView(maskView)
                maskView = null
            }
        }
    }

    /**
     * Clears the edit animation flags, cancels the collapse, scrolls back to the top, and forgets
     * the all button view and the keyboard state.
     */
    fun onReset() {
        resetAnimateFlags()
        resetUserListPositionTop()
        mAllBtnView = null
        // reset ime state
        isImeShowing = false
    }

    /**
     * Deferred: rebinds every row for the new label setting and refreshes the list height.
     */
    override fun onShowAppLabelStateChanged(state: Boolean) = runDelayed {
        super.onShowAppLabelStateChanged(state)
        mUserList.adapter?.notifyDataSetChanged()
        refreshUserListHeight()
    }

    /**
     * Deferred: closes the recent panel, adds or removes the recent-file entry, rebinds the
     * neighbouring entry rows and refreshes the height.
     */
    override fun onShowRecentFileEnterStateChanged(recentFileState: Boolean) = runDelayed {
        super.onShowRecentFileEnterStateChanged(recentFileState)
        mUserListPanel.exitRecentPanel()
        refreshRecentFileShowStatus(recentFileState)
        refreshRecentDataUi()
        refreshPriviVexEnterUi()
        refreshUserListHeight()
    }

    /**
     * Deferred: refreshes the recent-app row, rebinds the other two entry rows and refreshes the
     * height.
     */
    override fun onShowRecentStateChanged(state: Boolean) = runDelayed {
        super.onShowRecentStateChanged(state)
        refreshRecentAppDataZone()
        refreshRecentFileEnterUi()
        refreshPriviVexEnterUi()
        refreshUserListHeight()
    }

    /**
     * Deferred: closes the transfer panel, adds or removes its entry at the front, rebinds the
     * other entry rows and refreshes the height.
     */
    override fun onShowPriviVexEnterStateChanged(priviVexState: Boolean) = runDelayed {
        super.onShowPriviVexEnterStateChanged(priviVexState)
        mUserListPanel.exitTransferPanel()
        refreshPriviVexShowStatus(priviVexState)
        refreshRecentDataUi()
        refreshRecentFileEnterUi()
        refreshUserListHeight()
    }

    /**
     * Deferred: recomputes sizes and asks the parent for a new layout.
     */
    override fun onSlideOutModeChanged(gestureEnable: Boolean) = runDelayed {
        super.onSlideOutModeChanged(gestureEnable)
        resetSize()
        parent?.requestLayout()
    }

    /**
     * The side bar takes part in split-screen drag handling except while the all-app dialog shows.
     */
    fun onSplitEventChanged(state: SplitScreenHandler.SplitState) {
        val mainView = ViewDataHandlerImpl.mPanelMainView
        val showSideBar = mainView?.mState != PanelMainView.State.ALL_APP_DIALOG_SHOWING
        mSplitHandler?.onDropAndDragListener(showSideBar, state)
    }

    fun onUpdateMaskViewAlpha(maskAlpha: Float) {
        maskView?.alpha = maskAlpha
    }

    /**
     * The added item takes the placeholder's slot at targetIndex, or is put before the first
     * placeholder (at the end when none is left): the mirror of the removal in onItemClick.
     */
    private fun performAddDelayed(panel: UserPanelView, targetIndex: Int, data: AppLabelData) {
        // Runs after performAdd has scrolled. Example: with the first placeholder at 7, slot 7
        // becomes the new app. If targetIndex no longer holds a placeholder, the app is inserted
        // before the first placeholder instead, and the list grows by one.
        val panelData = panel.mPanelData
        if (targetIndex in panelData.indices && panelData[targetIndex] == panel.mEditOccupancyData) {
            panelData[targetIndex] = data
            panel.mUserList.adapter?.notifyItemChanged(targetIndex)
        } else {
            val index = panelData.indexOf(panel.mEditOccupancyData).let { if (it < 0) panelData.size else it }
            panelData.add(index, data)
            panel.mUserList.adapter?.notifyItemInserted(index)
        }
        panel.notifyRefresh()
    }

    /**
     * Acts only in edit state. It logs the add, appends the app to mUserData, scrolls to the first
     * placeholder (or 0 when there is none) and, 16 ms later, puts the app into the panel list.
     */
    override fun performAdd(data: AppLabelData) {
        if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            StatisticsHelper.onOverlayEventOthers("overlay_action_add",
                data.entryBean)
            mUserData.add(data)
            val panelTypeList = mPanelData.map {
                it.viewType
            }
            var targetIndex = panelTypeList.indexOf(ViewType.EDIT_OCCUPANCY)
            targetIndex = max(targetIndex, 0)
            mUserListPanel.mUserList.scrollToPosition(targetIndex)
            mUserListPanel.mUserList.postDelayed(
                { performAddDelayed(this, targetIndex, data) }, 16)
        }
    }

    /**
     * Rebinds the all-app folder icon with the current user apps, outside edit state and only when
     * its row is bound.
     */
    fun refreshAllAppIcon() {
        val allIconHolder = findViewHolder(ViewType.ALL_ICON) as? AppFolderViewHolder
        if (mUserListPanel.getStateProvider()?.isInEditState() != true && allIconHolder != null) {
            allIconHolder.bindAppFolderData(mUserData, false)
        }
    }

    /**
     * 刷新RecentApp和AppIcon对应的ViewHolder
     * 1. 清空RecentApp的标记Tag
     * 2. 重新预加载应用列表相关的View
     */
    fun refreshDataHolderForUserPanel() {
        // Closes the recent and transfer panels, clears the recent tag, empties the recycled view
        // pool so no old views are reused, and rebinds every row.
        DebugLog.d(TAG, "refreshDataHolderForUserPanel")
        mUserList.runSafely {
            mUserListPanel.exitRecentPanel()
            mUserListPanel.exitTransferPanel()

            val recentHolder = findViewHolder(ViewType.RECENT_APP)
            if (recentHolder is RecentAppViewHolder) {
                recentHolder.clearRecentTag()
            }

            mUserList.recycledViewPool.clear()
            mUserList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * In slide-out mode, centres the side-bar icon in the source rect, which is the argument or
     * the parent's rect when the argument is null; the first computed value is the horizontal
     * offset and the second the vertical one. Otherwise the icon is laid out with zero size.
     */
    fun refreshSideBarIconLayout(sourceRect: Rect?) {
        if (isSlideOutByGesture()) {
            sideBarIconView?.let {
                val rect = sourceRect ?: (parent as PanelMainView).panelSourceRect
                val top = (rect.width() - it.measuredWidth) / 2
                val bottom = (rect.height() - it.measuredHeight) / 2
                it.layout(
                    top,
                    bottom,
                    top + it.measuredWidth,
                    bottom + it.measuredHeight
                )
            }
        } else {
            sideBarIconView?.layout(0, 0, 0, 0)
        }
    }

    fun stopScroll() {
        mUserList.stopScroll()
    }

    /**
     * Sets the list panel height to the content height capped at maxPanelHeight, or to the cap
     * itself while an enabled recent-file or transfer panel shows. The layout params change only
     * when the value differs from the current height.
     */
    fun refreshUserListHeight() {
        val originHeight = MainPanelSizeHelper.getUserListHeight()
        val maxHeight = maxPanelHeight
        var targetHeight = calculateSuitableHeight(originHeight, maxHeight)
        DebugLog.d(
            TAG,
            "refreshUserListHeight userData.size ${mUserData.size} recentData.size ${mRecentData.size}"
        )
        DebugLog.d(
            TAG,
            "refreshUserListHeight itemTotalHeight $originHeight maxHeight $maxHeight suitableHeight $targetHeight mUserListPanel.height ${mUserListPanel.height}"
        )


        val showRecentFile = mUserListPanel.showRecentFile() && isShowRecentFileEnter()
        DebugLog.d(TAG, "refreshUserListHeight showRecentFile ${mUserListPanel.showRecentFile()}  isShowFileBag ${isShowRecentFileEnter()}")
        if (showRecentFile){
            targetHeight = this.maxPanelHeight
        }

        val showPriviVex = mUserListPanel.showPriviVex() && isShowPriviVexEnter()
        DebugLog.d(TAG, "refreshUserListHeight showTransferFile ${mUserListPanel.showPriviVex()} isShowPriviVexEnter ${isShowPriviVexEnter()}")
        if (showPriviVex){
            targetHeight = this.maxPanelHeight
        }

        if (targetHeight != mUserListPanel.height) {
            val usrListPanelLp = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            usrListPanelLp.height = targetHeight
            mUserListPanel.layoutParams = usrListPanelLp
        }
    }

    /**
     * Tears down the all-app panel. It removes the panel and drops every spring, since they
     * reference the old panel and are rebuilt next time. It then shows the list again at full
     * alpha, restores its translation when the main view is on the left or missing, and resets
     * this card's scale, alpha, translation, width and blur.
     */
    fun removeAllAppPanelIfNeed() {
        mAllAppPanel?.let {
            removeView(it)
            isAllAppAnimRunning = false
            mAllAppPanel = null
            enterAllPanelAnimation = null
            enterAllPanelAlphaAnimation = null
            exit2UserPanelAnimation = null
            exit2UserPanelAlphaAnimation = null
            exit2FloatBarAlphaAnimation = null
            exit2FloatBarScaleAnimation = null

            mUserListPanel.alpha = 1f
            ViewDataHandlerImpl.mPanelMainView?.let {
                if (it.mIsLeft) {
                    mUserListPanel.translationX = backupUserTranlationX
                }
            } ?: run {
                mUserListPanel.translationX = backupUserTranlationX
            }

            if (mUserListPanel.visibility == View.INVISIBLE) {
                mUserListPanel.visibility = View.VISIBLE
            }

            scaleX = 1f
            scaleY = 1f
            alpha = 1f
            translationX = 0f
            translationY = 0f
            mPanelWidth = MainPanelSizeHelper.getUserPanelWidth()
            updateUserPanelBlur(1f)
            // measure(0, 0) passes UNSPECIFIED specs. onMeasure sizes this view from its own
            // fields anyway, so this refreshes mPanelHeight and the children's sizes right away.
            measure(0, 0)
        }
    }

    /**
     * Sets the width from the column style and whether a dock panel is expanded. On the new layout
     * styles, both height caps are reloaded and limited by the smallest screen height: the normal
     * cap minus the bar's minimum position and the largest bottom reserve, and the edit cap minus
     * the edit top and edit margin. Example: minimum height 2000, minimum position 100 and reserve
     * 120 cap the height at 1780.
     */
    fun resetSize() {
        val isDockExpand = mUserListPanel.showRecentFile() || mUserListPanel.showPriviVex()
        mPanelWidth = MainPanelSizeHelper.getUserPanelWidth(isDualColumnStyle(), isDockExpand)

        if (ResourceUtil.isNewLayoutStyle() || ResourceUtil.isAnewStyle()) {
            val minScreenHeight = WindowUtil.Companion.getMinScreenHeight()
            val minHeightInt = FloatBarUtil.minPosition
            val statusBarHeight = getPanelLayoutTopInEdit()
            val navigationBar = StatusBarUtils.getNavigationBarHeightByWindowInsets()
            val miniTaskbarHeight = if (ResourceUtil.isVersion2()) 0 else ResourceUtil.getDimensionInt(R.dimen.mini_task_bar_height)
            val recommendMarginVerticalInNav =
                ResourceUtil.getDimensionInt(R.dimen.user_panel_portrait_margin_vertical)
            val maxMarginVertical =
                recommendMarginVerticalInNav.coerceAtLeast(navigationBar.coerceAtLeast(miniTaskbarHeight))
            mMaxPanelHeight = ResourceUtil.getDimensionInt(R.dimen.user_panel_height)
            mPanelHeightInEdit = ResourceUtil.getDimensionInt(R.dimen.user_panel_height_edit)
            mMaxPanelHeight = mMaxPanelHeight.coerceAtMost(minScreenHeight - minHeightInt - maxMarginVertical)
            mPanelHeightInEdit = mPanelHeightInEdit.coerceAtMost(
                minScreenHeight - statusBarHeight - FloatBarUtil.getEditMarginVertical(
                    isLand = false
                )
            )
            DebugLog.d(TAG, "resetSize mMaxPanelHeight $mMaxPanelHeight mPanelHeightInEdit $mPanelHeightInEdit")
        }

    }

    /**
     * Undoes the drag preview translation by value, clears all translations once value reaches 0,
     * and redraws.
     */
    fun reversePreviewWithTouch(value: Float) {
        (mUserList.layoutManager as? EditGridLayoutManager)?.run {
            reverseTranslations(mUserList, value)
            if (value == 0f) {
                clearTranslations()
            }
        }

        mUserList.invalidate()
    }


    /**
     * Plain setters for the all-app geometry and transition fields; nothing is recomputed.
     */
    fun setAllAppPanelHeight(height:Int) {
        allAppPanelHeight = height
    }

    fun setAllAppPanelMarginStart(marginStart: Int) {
        allAppPanelMarginStart = marginStart
    }

    fun setAllAppPanelMarginTop(marginTop: Int) {
        allAppPanelMarginTop = marginTop
    }

    fun setAllAppPanelWidth(width: Int) {
        allAppPanelWidth = width
    }

    fun setBlurBgView(newBlurView: COUICardView?) {
        blurBgView = newBlurView
    }

    /** 控制触摸事件开关 */
    fun setCanHandleTouchEvent(flag: Boolean) {
        DebugLog.d(TAG, "setCanHandleTouchEvent $flag")
        this.canHandleTouchEvent = flag
    }


    override fun setDualColumnStyle(isDualColumn: Boolean) {
        isDualColumnStyle = isDualColumn
    }

    fun setEndHeight(height: Int) {
        endHeight = height
    }

    fun setEndPanelX(x: Float) {
        endPanelX = x
    }

    fun setEndPanelY(y: Float) {
        endPanelY = y
    }

    fun setEndWidth(width: Int) {
        endWidth = width
    }



    fun setLastTranlationX(tranlationX: Float) {
        lastTranlationX = tranlationX
    }



    /**
     * Replaces the reflection handle used before programmatic scrolls.
     */
    fun setMOverScrollMethod(method: Method) {
        mOverScrollMethod = method
    }

    /**
     * Replaces the list reference that the methods of this class read; the adapter is not
     * notified.
     */
    fun setMPanelData(data: ArrayList<TitleLabelData>) {
        mPanelData = data
    }

    fun setMPanelHeight(height: Int) {
        mPanelHeight = height
    }




    fun setMSplitHandler(handler: SplitScreenHandler?) {
        mSplitHandler = handler
    }



    fun setMUserListHeight(height: Int) {
        mUserListHeight = height
    }





    override fun setShowAppLabel(isShow: Boolean) {
        isShowAppLabel = isShow
    }

    override fun setShowRecentAppData(isShow: Boolean) {
        isShowRecentAppData = isShow
    }

    override fun setShowRecentFileEnter(isShow: Boolean) {
        isShowRecentFileEnter = isShow
    }

    override fun setShowPriviVexEnter(isShow: Boolean) {
        isShowPriviVexEnter = isShow
    }

    /**
     * Getters for the PanelSetting flags.
     */
    override fun isSlideOutByGesture() = isSlideOutByGesture

    override fun isDualColumnStyle() = isDualColumnStyle

    override fun isShowRecentAppData() = isShowRecentAppData

    override fun isShowRecentFileEnter() = isShowRecentFileEnter

    override fun isShowPriviVexEnter() = isShowPriviVexEnter

    override fun isShowAppLabel() = isShowAppLabel

    override fun setSlideOutByGesture(slideOut: Boolean) {
        isSlideOutByGesture = slideOut
    }

    /**
     * Gives the split handler a source for the drag event rect.
     */
    fun setSplitDragEvent(eventRect: () -> Rect) {
        mSplitHandler?.splitEventRect = eventRect
    }

    fun setStartHeight(height: Int) {
        startHeight = height
    }

    fun setStartPanelX(x: Float) {
        startPanelX = x
    }

    fun setStartPanelY(y: Float) {
        startPanelY = y
    }

    fun setStartWidth(width: Int) {
        startWidth = width
    }

    /**
     * Jumps to the last row of mPanelData.
     */
    fun setUserListScroll2Bottom() {
        mUserList.scrollToPosition(mPanelData.size - 1)
    }

    /**
     * Keeps logging in the size getters to idle frames: it returns true only when nothing is
     * animating.
     */
    fun showLog(): Boolean = !isAnimating()

    /**
     * 启动分屏界面
     * @param itemView 发生拖拽的AppIcon
     * @param appLabelData App对应的数据类
     */
    fun startSplitScreen(itemView: View, appLabelData: AppLabelData) {
        // Hands the dragged view and its data to the split handler, then starts split screen.
        DebugLog.d(TAG, "startSplitScreen")
        mSplitHandler?.initSplitData(itemView, appLabelData)
        mSplitHandler?.startSplitScreen()
    }

    /**
     * Recent apps are subscribed only while they are shown; unsubscribing always goes through.
     */
    fun subscribeRecentList() {
        if (isShowRecentAppData()) {
            mRecentAppDataControl.subscribeRecentList()
        }
    }

    fun subscribeUserList() {
        ViewDataHandlerImpl.mUserDataHandler?.subscribeUserDataList(mUserDataObserver)
    }

    /**
     * The permission callback closes the panel when it reports true. The file notice shows first
     * unless its status is 1. After the notice, or directly, the permission dialog runs, and a
     * true result opens the transfer panel or its guide.
     */
    fun toShowTransferPanel(isFileBag: Boolean) {
        val storageAsqPageJumpCallback: (Boolean) -> Unit = {
            if (it) {
                val userListPanel = mUserListPanel
                userListPanel.getStateProvider()?.closePanelImmediately()
            }
        }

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
        ViewDataHandlerImpl.mUserDataHandler?.unSubscribeUserDataList(mUserDataObserver)
    }

    fun unsubscribeRecentList() {
        mRecentAppDataControl.unsubscribeRecentList()
    }

    fun subscribeSceneList() = mSceneDataControl.subscribeSceneList()

    fun unSubscribeSceneList() = mSceneDataControl.unSubscribeSceneList()

    /**
     * The scene guide was turned down: the scene rows leave the panel (while editing, at the end
     * of the edit).
     */
    fun closeSceneAskPanel() {
        // Clears the scene rows. Outside edit state, the panel list is rebuilt from a copy of
        // mUserData, because updateUserData clears that list first, and then every row is rebound.
        mScenePanelData.clear()
        if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            return
        }
        updateUserData(ArrayList(mUserData))
        mUserList.adapter?.notifyDataSetChanged()
        refreshUserListHeight()
    }

    /**
     * A new scene list: the rows are assembled again and stand after the entries (see
     * updateUserData). While editing they are only kept for the end of the edit.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setSceneData() {
        // Uses a copy for the same reason as closeSceneAskPanel: updateUserData clears mUserData
        // before refilling it.
        mSceneDataControl.assembleSceneData(mScenePanelData)
        if (mUserListPanel.getStateProvider()?.isInEditState() == true) {
            return
        }
        updateUserData(ArrayList(mUserData))
        mUserList.adapter?.notifyDataSetChanged()
        refreshUserListHeight()
    }

    /**
     * Scales the blur corner radius by touchRatio, using the smooth or the plain corner base;
     * without a blur manager nothing changes.
     */
    fun updateBlurRadiusForDragIfNeed(touchRatio: Float) {
        mBlurDrawableManager?.apply {
            if (CommonFeatureOption.getSmoothType() != 0) {
                setCornerRadius(BlurUtil.roundCornerXlRadius * touchRatio)
            } else {
                setCornerRadius(BlurUtil.cornerRadius * touchRatio)
            }

        }
    }

    /**
     * Only writes a log line.
     */
    fun updateGtState() {
        DebugLog.d(TAG, "updateGtState...")
    }

    /**
     * Drag preview: applies a translation to the list items and redraws. In single column it waits
     * while the custom item animator runs. Without forceScale only positive deltas pass, and with
     * it only negative ones: deltaX 30 gives 30 without forceScale and 0 with it, while −30 gives
     * 0 and −30.
     */
    fun updatePreviewWithTouch(deltaX: Float, forceScale: Boolean) {
        val isUserRunning = if (!isDualColumnStyle()) {
            val itemAnimator = mUserList.itemAnimator
            itemAnimator is CalvoVoItemAnimator && itemAnimator.isRunning()
        } else {
            false
        }
        if (isUserRunning) {
            return
        }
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

    /**
     * Each argument is optional. Visibility and corner radius are applied as given, and rect sets
     * the drawable bounds. radius drives the blur progress on blurBgView, switching the drawable
     * on above 0 and off at or below 0. Nothing happens until the blur manager and its drawable
     * exist.
     */
    fun updateUserPanelBlur(
        radius: Float? = null,
        backgroundRadius: Float? = null,
        rect: Rect? = null,
        isVisible: Boolean? = null
    ) {
        mBlurDrawableManager?.let {
            val blurDrawable = it.backgroundBlurDrawable
            if (blurDrawable != null) {
                isVisible?.let {
                    if (!it && blurDrawable.isVisible) {
                        DebugLog.d(TAG, "updateUserPanelBlur visible false")
                        blurDrawable.setVisible(false, false)
                    } else if (it && !blurDrawable.isVisible) {
                        DebugLog.d(TAG, "updateUserPanelBlur visible true")
                        blurDrawable.setVisible(true, false)
                    }
                }
                if (backgroundRadius != null) {
                    mBlurDrawableManager?.setCornerRadius(backgroundRadius)
                }
                rect?.let {
                    blurDrawable.bounds = it
                }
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
        /**
         * Allows dragging in all four directions with no swipe, but only while a drag is active
         * and the list is in edit state; otherwise it returns 0, which disables movement.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val touchHelper = mItemTouchHelper
            if (!touchHelper.isDragging) {
                return 0
            }
            val userListPanel = mUserListPanel
            if (userListPanel.getStateProvider()?.isInEditState() == true) {
                val flags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN
                return makeMovementFlags(flags, 0)
            }
            return 0
        }

        /**
         * Swipe flags are 0, so there is nothing to do here.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Moves the dragged app in both lists and tells the adapter. The drop position is clamped
         * to the last user-app row, and both indices become user-data indices by subtracting the
         * first user-app row. Example: with the first user app at 4, moving from 6 to 8 moves user
         * app 2 to 4.
         */
        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val touchHelper = mItemTouchHelper
            if (!touchHelper.isDragging) {
                return false
            }
            val userListPanel = mUserListPanel
            if (userListPanel.getStateProvider()?.isInEditState() != true) {
                return false
            }
            val viewTypes = mPanelData
                .map { it.viewType }
            val panelStart = viewTypes.indexOf(ViewType.USER_APP)
            val panelEnd = viewTypes.lastIndexOf(ViewType.USER_APP)
            val adapter = recyclerView.adapter

            val adapterPosition = viewHolder.adapterPosition

            // Keep the drop position inside the range of user apps
            val targetPosition = if (panelEnd <= 0 || target.adapterPosition <= panelEnd) {
                target.adapterPosition
            } else {
                panelEnd
            }

            val patialFrom = adapterPosition - panelStart
            val patialTo = targetPosition - panelStart

            DebugLog.d(
                TAG, "adapterPosition $adapterPosition $patialFrom $patialTo"
            )
            // The user data moves first, so the handler learns the new order, and then the panel
            // rows follow.
            moveUserListData(patialFrom, patialTo)
            movePanelListData(adapterPosition, targetPosition)

            (viewHolder as? UserViewHolder)?.onItemMoved()
            // Returning true tells the touch helper the move was applied.
            adapter?.notifyItemMoved(adapterPosition, targetPosition)

            return true
        }

        /**
         * The margin row and the all icon cannot be drop targets; everything else defers to the
         * default check.
         */
        override fun canDropOver(
            recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val isSpecialType = if (target is BaseUserViewHolder) {
                target.viewType == ViewType.MARGIN || target.viewType == ViewType.ALL_ICON
            } else {
                false
            }
            if (isSpecialType) {
                return false
            }
            return super.canDropOver(recyclerView, current, target)
        }

        /**
         * After the drop, logs a sort statistic for the user app now at this holder's position.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            val adapterPosition = viewHolder.adapterPosition

            if (adapterPosition in 0 until mPanelData.size) {
                val holderData = mPanelData[adapterPosition]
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

package com.oplus.view.calvovo

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b.a.a.e.d_2 as DataObserver
import com.coloros.smartsidebar.R
import com.oplus.e.e.b_2
import com.oplus.e.e.c_2
import com.oplus.physicsengine.engine.PhysicsWorld
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.ISettingDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import java.lang.reflect.Field

/**
 * Parameterizes BaseViewGroup with this view's own nested touch handler type.
 */
class UserPanelView constructor(context: Context?, attrs: AttributeSet?)
    : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attrs), c_2.a_2,
    IAddStateProvider, IEditStateSensitiveChild, ImageDataHandlerGetter {
    /**
     * This val has no initializer, so it must be assigned exactly once on every construction path
     * before it is read.
     */
    private val PANEL_GAP: Int
    private var mSceneData: ArrayList<SceneLabelData>? = null
    private var mSceneDataShowing: ArrayList<SceneLabelData>? = null
    private var mRecentData: List<AppLabelData>? = null
    /**
     * Reading this lateinit property before it is assigned throws
     * UninitializedPropertyAccessException. The same applies to every lateinit field below.
     */
    private lateinit var mRecentDataShowing: List<AppLabelData>
    private var isSplittingScreen = false
    private var mStateProvider: IEditStateProvider? = null
    private var mIsSceneAnimEnable = false
    private var mEndPanelCellWidth = 0
    private var mEndPanelCellHeight = 0

    private var hasShowPanelDragTips = false
    private var isSplitOutSide = false
    private var isExpandAnimating = false
    private var topTmp = 0
    private var sceneTopTmp = 0
    private var physicUpRunnable: Runnable? = null
    private var mRecentDataObserver: DataObserver<List<AppLabelData?>?>? = null
    private var mUserDataObserver: DataObserver<List<AppLabelData?>?>? = null

    private var mIsPanelScaling = false // whether is scaling the user panel.

    private var mIsDragging = false

    private var mSplittingView: CustomDrawableUnit? = null
    private var mSplittingItemView: View? = null
    private var mSplittingAppLabelData: AppLabelData? = null
    private val mWidth: Int
    private val mHeight: Int

    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mImageDataHandler: IImageDataHandler? = null

    private var mSettingDataHandler: ISettingDataHandler? = null
    private var mSceneViewDataHandler: ISceneViewDataHandler? = null
    private var onSplitDragChanged: ((Boolean) -> Unit)? = null
    private var onPanelExpanding: (() -> Unit)? = null
    private var onPanelCollapsing: (() -> Unit)? = null
    private var mPanelWidth = 0

    private var mRecentZoneLinearLayout: LinearLayout? = null

    private var canHandleTouchEvent = false

    // record the velocity of move.
    private var mVelocityTracker: VelocityTracker? = null

    private var mDragVelocity = 0
    private var mMaximumVelocity = 0f
    private var hasShowGTSceneTips = false
    private var mMover: b_2? = null
    private var hasShowRecentTips = false

    private var hasShowSplitScreenTips = false
    private var checkTime = 0

    private var doLastRunnable: Runnable? = null
    private var isTouched = false
    private var mDownX = 0f
    private var mDownY = 0f
    private var mEventX = 0f
    private var mEventY = 0f
    private var mHasPhysicsInited = false
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mSceneShowDelayRunnable: Runnable? = null
    private var mUserDataBinder: IUserListDataHandler? = null
    private var mCachedViewsField: Field? = null
    private var mRecyclerField: Field? = null
    private var onNotifyRemoved: ((String) -> Unit)? = null
    private var onNotifyRefresh: (() -> Unit)? = null
    private var isCollapsed = false
    private var mSplitPosition = 0
    private var mHorizontalPanelMargin = 0
    private var mSceneVerticalPadding = 0
    /**
     * The vals from here down have no initializer, so each must be assigned during construction.
     */
    private val targetMargin: Int
    private val mDragBarViewHeight: Int
    private val labelHideItemMargin: Int
    private val mFloatBarHeight: Int
    private val FRESH_DELAY_FOR_PANEL_BACK: Long
    private val BOTTOM_BACK_POSITION_DURATION: Long
    private val BOTTOM_BACK_POSITION_INTERPOLATOR: DecelerateInterpolator
    private val MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS: Int
    private lateinit var mUserData: ArrayList<AppLabelData>
    private lateinit var mRect: Rect
    private lateinit var mOriginRect: IntArray
    private val MIMETYPE_APPLICATION_ACTIVITY: String
    private val MIMETYPE_APPLICATION_SHORTCUT: String
    private val EXTRA_SMART_SIDE_BAR_RECT: String
    private val PANEL_COLLAPSE_ANIMATION_DURATION: Long
    private val PANEL_COLLAPSE_INTERPOLATOR: PathInterpolator
    private val PANEL_STEADY_TIME: Long
    private val MAX_CHECK_TIME: Int
    private val CHECK_TIME_INTERVAL: Long
    private val mActiveRect: Rect
    private val mFrameRect: Rect

    // physics engine world, created on first use
    private val mPhysics: PhysicsWorld by lazy { PhysicsWorld(context) }
    private var mDragBarViewRect: Rect? = null
    private var mSceneDataObserver: DataObserver<List<SceneLabelData?>?>? = null
    private val mRecentSettingDataObserver: DataObserver<Boolean>
    private val mShowAppLabelDataObserver: DataObserver<Boolean>
    private val mShowSceneDataObserver: DataObserver<Boolean>
    private lateinit var mSettingValue: Array<Boolean>
    private var mRecentLongClickListener: View.OnLongClickListener? = null
    private var mMaxHeight = 0
    private var mMaxHeightLandscape = 0
    private lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mInnerView: View
    private lateinit var mDragBar: FrameLayout
    private lateinit var mSceneList: RecyclerView
    private lateinit var mRecentZone: ViewGroup
    private lateinit var mRecentDivider: View
    private lateinit var mEditDivider: View
    private lateinit var mEditText: TextView
    private lateinit var mRecentData1: View
    private lateinit var mRecentData2: View
    private lateinit var mUserList: RecyclerView
    private val DEFAULT_ANIMATE_INTERVAL: Long
    private val dragBarLocation: IntArray
    private val closePanelViewRunnable: Runnable

    companion object {
        /**
         * These are string resource ids, not text, so they must be resolved through the context
         * before display.
         */
        private const val ADD_BTN_TXT = R.string.coloros_ep_edit_button_add
        /**
         * This is on the 0 to 1 view alpha scale. On the 0 to 255 drawable scale it is about 0.3 ×
         * TOTAL_ALPHA = 76.5.
         */
        private const val DISABLE_ALPHA = 0.3f
        private const val DRAG_VELOCITY = 20
        private const val DURATION = 200L
        private const val EDIT_BTN_TXT = R.string.coloros_ep_edit_button_edit
        /**
         * This and ENTER_EDIT_INTERPOLATOR are public, unlike most constants here, so they are
         * visible outside this class.
         */
        const val ENTER_EDIT_DURATION = 400L
        private const val MAX_USER_DATA_SIZE = 20
        private const val ON_EDITPANEL_BACKGROUND_ALPHA = 0.3f
        private const val RECENT_ZONE_EDIT_ALPHA = 0.3f
        private const val SCENE_EXPAND_DELAY = 20L
        /**
         * The scene fade-in starts after 120 ms and runs for 280 ms, ending at 400 ms, the same as
         * ENTER_EDIT_DURATION.
         */
        private const val SCENE_FADE_IN_DELAY = 120L
        private const val SCENE_FADE_IN_DURATION = 280L
        private const val SCENE_FADE_OUT_DURATION = 180L
        private const val TAG = "UserPanelView"
        /**
         * Full opacity on the 0 to 255 drawable alpha scale.
         */
        private const val TOTAL_ALPHA = 255
        private const val TWO_FRAME = 16L
        private const val USER_LIST_COUNT_FACTOR = 0.8f

        /**
         * These are cubic Bézier curves from (0, 0) to (1, 1) with control points (x1, y1) and
         * (x2, y2). ALPHA_OUT_INTERPOLATOR and DRAG_VIEW_INTERPOLATOR use the same curve.
         */
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.2f, 1.0f)
        private val ALPHA_OUT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        private val ALPHA_IN_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f)
        private val DRAG_VIEW_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        /**
         * These are mutable vars in the companion object, so there is one copy shared by every
         * UserPanelView. Changing any of them affects all instances.
         */
        private var DRAG_VIEW_DURATION = 333L
        private var DRAG_SCALE_FACTOR = 0.59f
        private var DRAG_VIEW_HEIGHT_WIDTH_RATIO = 1.92f
        private var DEFAULT_MAX_SIZE_IN_DRAG_PANEL = 8
    }
}

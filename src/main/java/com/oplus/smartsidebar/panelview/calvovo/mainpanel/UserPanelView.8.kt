package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import anim.ViewAnimation
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.COUIRecyclerView

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AllAppPanelView
import com.oplus.smartsidebar.panelview.calvovo.custom.ResizeFrameManager
import com.oplus.smartsidebar.panelview.calvovo.custom.StrokeAnimManager
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.utils.CloudSyncAccountUtil
import com.oplus.smartsidebar.utils.HoverModeHelper
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.view.ViewRootManager
import com.oplus.view.inputmethod.OplusInputMethodManager

import java.lang.reflect.Method

class UserPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : COUICardView(context, attrs, defStyleAttr), IAddStateProvider, PanelSetting {

    var allAppPanelHeight = 0
    var allAppPanelMarginStart = 0
    var allAppPanelMarginTop = 0
    var allAppPanelWidth = 0
    var blurBgView: COUICardView? = null
    var endHeight = 0
    var endPanelX = 0f
    var endPanelY = 0f
    var endWidth = 0
    private var enterAllPanelAlphaAnimation: ViewAnimation? = null
    private var enterAllPanelAnimation: ViewAnimation? = null
    private var exit2FloatBarAlphaAnimation: ViewAnimation? = null
    private var exit2FloatBarScaleAnimation: ViewAnimation? = null
    private var exit2UserPanelAlphaAnimation: ViewAnimation? = null
    private var exit2UserPanelAnimation: ViewAnimation? = null
    var isAllAppAnimRunning = false
    var isCollapseAnimating = false
    var isExpandAnimating = false
    var isImeShowing = false
    override var isShowRecentFileEnter = false

    override var isSlideOutByGesture = false

    private var isTouched = false
    var lastTranlationX = 0f
    var mAllAppPanel: AllAppPanelView? = null
    var mBlurDrawableManager: ViewRootManager? = null
    var mPanelHeight = 0
    var mPanelLayoutTop = 0
    var mPanelWidth = 0
    var mUserListHeight = 0
    var startHeight = 0
    var startPanelX = 0f
    var startPanelY = 0f
    var startWidth = 0
    var mOverScrollMethod: Method? = null
    override var onNotifyRemoved: ((String) -> Unit)? = null
    override var onNotifyRefresh: (() -> Unit)? = null
    override var isShowRecentAppData = false
    override var isShowAppLabel = false
    override var isShowPriviVexEnter = false
    override var isDualColumnStyle = false
    private var mMaxPanelHeight = 0
    private var mPanelHeightInEdit = 0
    val panelWeight: Float
    private val sideBarIconViewDelegate: Lazy<View>
    var mUserData = ArrayList<AppLabelData>()
    var mPanelData = ArrayList<TitleLabelData>()
    private var mRecentData = ArrayList<AppLabelData>()
    val userPanelBgColor: Int
    private val expansionAnimCallback: (Boolean, Float) -> Unit

    var mUserListPanel: UserListPanel

    lateinit var mUserList: COUIRecyclerView
    // Panel盖图
    var maskView: COUICardView? = null

    val recentData: List<AppLabelData>
        get() = mRecentData

    private var canHandleTouchEvent = false

    var mSplitHandler: SplitScreenHandler? = null

    var mStrokeAnimManager: StrokeAnimManager

    var mResizeFrameManager: ResizeFrameManager

    val userListPanel: UserListPanel
        get() = mUserListPanel

    val sideBarIconView: View
        get() = sideBarIconViewDelegate.value

    val panelWidth: Int
        get() = measuredWidth

    val panelX: Float
        get() = x

    val maxPanelHeight: Int
        get() {
            val isInEditState = mUserListPanel.stateProvider?.isInEditState ?: false
            val isHoverMode = HoverModeHelper.isHoverMode(showLog())
            // Order sets priority: landscape outside hover mode ignores edit state, and edit state
            // beats hover mode.
            return if (!isPortrait() && !isHoverMode) {
                getMaxPanelHeightLandscape()
            } else if (isInEditState) {
                // In edit state the navigation bar height is taken off the stored edit height on
                // every read.
                mPanelHeightInEdit - StatusBarUtils.getNavigationBarHeightByWindowInsets()
            } else if (isHoverMode) {
                getMaxPanelHeightHoverMode()
            } else {
                mMaxPanelHeight
            }
        }

    val panelLayoutTop: Int
        get() {
            val isInEditState = mUserListPanel.stateProvider?.isInEditState ?: false
            // Only recalculate while the panel is stable; otherwise keep the last position
            if (!isEditAnimating() && !isInEditState && !mUserListPanel.isPanelAnimating) {
                mPanelLayoutTop = calculatePanelLayoutTop()
            }
            return mPanelLayoutTop
        }

    val panelSuitableHeight: Int
        get() = calculateSuitableHeight(MainPanelSizeHelper.getUserListHeight(), maxPanelHeight)

    override fun isAdded(key: String): Boolean {
        // Membership is decided by AppLabelData equality against a probe built from the key with
        // an empty first argument, not by a lookup on a key field.
        return mUserData.contains(AppLabelData("", key))
    }

    fun isAnimating(): Boolean {
        val isRecentFileAnimating = mUserListPanel.mRecentFilePanel?.isPanelAnimating ?: false
        return isCollapseAnimating || isExpandAnimating || isRecentFileAnimating
    }

    fun isEditAnimating(): Boolean {
        return isCollapseAnimating || isExpandAnimating
    }

    fun dismissAllPanel(needToBarState: Boolean, dismissWithAnim: Boolean) {
        if (ViewDataHandlerImpl.mPanelMainView?.mState != PanelMainView.State.ALL_APP_DIALOG_SHOWING) {
            DebugLog.d(TAG, "dismissAllPanel return case not all panel state")
            return
        }
        // A second dismiss during an exit animation is ignored rather than restarting it.
        if (exit2UserPanelAnimation?.isRunning() == true || exit2FloatBarAlphaAnimation?.isRunning() == true) {
            DebugLog.d(TAG, "dismissAllPanel return case exitAnim is running")
            return
        }
        if (mAllAppPanel == null) {
            return
        }
        DebugLog.d(TAG, "dismissAllPanel needToBarState $needToBarState dismissWithAnim $dismissWithAnim")
        // Hide the soft input first when a search is active so it does not outlive the all-app
        // panel.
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
            // needToBarState takes precedence over dismissWithAnim.
            needToBarState -> {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.startExitAllApp2UserPanelAnimation()
            }
            dismissWithAnim -> {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.startExitAllApp2FloatBarAnimation()
            }
            else -> {
                // The no-animation path switches state first and then removes the all-app panel at
                // once.
                ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.FLOAT_BAR_SHOWING)
                removeAllAppPanelIfNeed()
            }
        }
    }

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
                // A null maskDrawable still updates z and still attaches the mask.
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
            // The mask is attached only once, so radius and weight are fixed at first attach and
            // later smooth-type changes do not reach it.
            if (indexOfChild(mask) == -1) {
                if (CommonFeatureOption.getSmoothType() != 0) {
                    mask.setRadius(resources.getDimension(R.dimen.coui_round_corner_xl_radius))
                    mask.setWeight(panelWeight)
                } else {
                    mask.setRadius(resources.getDimension(R.dimen.coui_round_corner_xl))
                }
                addView(mask)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The stroke is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas)
        // The hard cast requires this view to be hosted directly in a PanelMainView.
        val parent = getParent() as PanelMainView
        if (!mStrokeAnimManager.columnEditEnable) {
            if (isSlideOutByGesture && parent.isUserPanelMinimumState) {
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

    fun handlePriviVexGuideDialogCallBack(pos: Int) {
        // Runs for every pos, including values with no branch below.
        CloudSyncSwitchHelper.checkAccountInit()
        when (pos) {
            0 -> {
                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                    App.sContext, 0
                )
                CloudSyncSwitchHelper.closeCloudSync()
                mUserListPanel.mPriviVexPanel?.hideCloudTips()
                mUserListPanel.enterPriviVexPanel(
                    expansionAnimCallback = expansionAnimCallback
                )
            }
            1 -> {
                // Records consent before login, and it is cleared again only on the login results
                // that turn sync on.
                CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(
                    App.sContext, 1
                )
                CloudSyncAccountUtil.loginAndCheck {
                    DebugLog.d(TAG, "AccountLogin type = $it")
                    // Only -1, 0 and 1 change settings. Any result value still falls through to
                    // enter the dock panel.
                    when (it) {
                        -1 -> {
                            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                                App.sContext, 0
                            )
                            CloudSyncSwitchHelper.closeCloudSync()
                            // -1 and 0 also show the file dock state, while 1 only turns sync on.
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
                        expansionAnimCallback = expansionAnimCallback
                    )
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            DebugLog.d(TAG, "UserPanelViewTouchHandler action=${ev.action} count=${ev.pointerCount}")
            DebugLog.d(TAG, "canHandleTouchEvent $canHandleTouchEvent")
        }
        // Returning false on ACTION_DOWN means this view receives none of the rest of that
        // gesture.
        if (!(canHandleTouchEvent
                    || (parent is PanelMainView && (parent as PanelMainView).isEntryClickEnableWhenAnim))
        ) {
            return false
        }
        // Set before dispatch, so it is true even if no child consumes the event.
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
        // The split-screen handler sees every accepted event before the children do.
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
        // Scans adapter positions 0 to mPanelData.size - 1. Positions with no laid-out holder give
        // null and are skipped, and the first match wins.
        for (index in mPanelData.indices) {
            val vh = mUserList.findViewHolderForAdapterPosition(index)
            if (vh is BaseUserViewHolder && vh.viewType == viewType) {
                return vh
            }
        }
        return null
    }

    fun getExposureRecentData(): List<AppLabelData> {
        // When shown, this is the live backing list, so later changes to it show through. When
        // hidden, a new empty list is returned each call.
        return if (isShowRecentAppData) recentData else ArrayList()
    }

}

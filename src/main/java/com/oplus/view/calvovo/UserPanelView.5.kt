package com.oplus.view.calvovo

import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.UserHandle
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.e.e.c_2
import com.oplus.utils.delay
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CombinedImageView
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.performCancelAnim

class UserPanelView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(
    context, attrs,
    defStyleAttr, defStyleRes
),
    c_2.a_2,
    IEditStateSensitiveChild,
    IAddStateProvider,
    ImageDataHandlerGetter {

    var mUserDataBinder: IUserListDataHandler? = null

    private var mRecentDataBinder: IRecentDataHandler? = null

    internal val mUserData = ArrayList<AppLabelData>()

    internal var mRecentDataShowing: List<AppLabelData> = emptyList()

    internal var mUserList: RecyclerView? = null

    // 拆分屏幕
    var onSplitDragChanged: (Boolean) -> Unit = {}
    private var mSplittingView: CustomDrawableUnit? = null
    private var isSplittingScreen = false
    private var isSplitOutSide = false
    private var mSplittingAppLabelData: AppLabelData? = null
    private var mSplittingItemView: View? = null
    // Packed position of the item being split. Bit 0 set means the user list, clear means the
    // recent list, and the index is the value shifted right by one.
    private var mSplitPosition = 0
    private val mWidth: Int = 0
    private val mHeight: Int = 0

    /**
     * panel cell
     */
    internal lateinit var mPanelCell: PanelNestedScrollView

    internal open lateinit var mRecentZone: ViewGroup

    internal open lateinit var mEditText: TextView

    internal open lateinit var mEditDivider: View

    internal lateinit var mSceneList: RecyclerView
    private var mSceneVerticalPadding: Int = 0

    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private val MIMETYPE_APPLICATION_ACTIVITY = "application/vnd.android.activity"
    private val MIMETYPE_APPLICATION_SHORTCUT = "application/vnd.android.shortcut"
    private val EXTRA_SMART_SIDE_BAR_RECT = "smart_side_bar_rect"
    private var mRect = Rect()
    private var isExpandAnimating = false

    // Bottom margin applied to the recent zone when the user list is empty.
    internal val targetMargin = resources.getDimensionPixelSize(R.dimen.recent_scrollview_margin_bottom)

    private fun startSplitScreen(appLabelView: View, appLabelData: AppLabelData) {
        DebugLog.d(TAG, "startSplitScreen: " + CommonFeatureOption.sIsSystemSplitScreen)
        // 获取mRect
        val rectLocation = IntArray(2)
        // mRect holds the panel bounds in screen coordinates. It is captured before either split
        // path so that the move, finish and drag-end checks, and the intent extra, all use the
        // same bounds.
        mPanelCell.getLocationOnScreen(rectLocation)
        mRect.set(
            rectLocation[0],
            rectLocation[1],
            rectLocation[0] + mPanelCell.measuredWidth,
            rectLocation[1] + mPanelCell.measuredHeight
        )
        val combinedImageView =
            appLabelView.findViewById<CombinedImageView>(R.id.img_icon)
        isSplittingScreen = true
        // 分屏分原生和非原生
        if (!CommonFeatureOption.sIsSystemSplitScreen) {
            // Any floating unit left from an earlier split is hidden and its source view made
            // opaque again, so only one unit is shown at a time.
            val currentView = mSplittingView
            if (currentView != null) {
                WindowUtil.hideDrawableUnit(currentView)
                currentView.view?.alpha = 1.0f
                mSplittingView = null
            }
            val offset = IntArray(2)
            combinedImageView.getLocationOnScreen(offset)
            val shadowColor = ResourceUtil.getColor(R.color.coloros_split_shadow_background)
            val innerColor = ResourceUtil.getColor(R.color.coloros_split_background)
            val padding = ResourceUtil.getDimension(R.dimen.panel_gap)

            val splittingViewBackground = ShadowDrawable(shadowColor, innerColor, padding)
            isSplitOutSide = false
            mSplittingView = CustomDrawableUnit(
                combinedImageView,
                0f,
                0f,
                0f,
                0f, 0,
                0,
                offset[0].toFloat() - 0f,
                offset[1].toFloat() - 0f,
                0f, 1.0f,
                true, 0f, 0f, 0,
                splittingViewBackground.startSplitScreen(),
                null,
                splittingViewBackground
            )
            WindowUtil.showDrawableUnit(mSplittingView!!)
            // The background starts fully transparent and only becomes visible once the drag
            // leaves the panel.
            splittingViewBackground.setAlpha(0)
        } else {
            startNormalSplitScreen(appLabelView, appLabelData, combinedImageView)
        }
        // The dimmed icon is restored to full alpha on drop, drag end, finish or reset.
        combinedImageView.alpha = 0.3f
    }

    private fun startNormalSplitScreen(
        appLabelView: View,
        appLabelData: AppLabelData,
        combinedImageView: View
    ) {
        // Paired with the false call on ACTION_DRAG_ENDED.
        onSplitDragChanged.invoke(true)
        mSplittingItemView = appLabelView
        mSplittingAppLabelData = appLabelData
        // 判断是否点击了应用快捷方式
        val flag = mSplittingAppLabelData?.entryBean?.type == 1
        val mimeType = if (flag) MIMETYPE_APPLICATION_SHORTCUT else MIMETYPE_APPLICATION_ACTIVITY

        DebugLog.d(TAG, "startDragAndDrop start ")
        val clipDescription = ClipDescription("smart_split", arrayOf(mimeType))
        val packageManager = context.packageManager
        // The `!!` throws if the entry or its package is null.
        val launchIntentForPackage = packageManager.getLaunchIntentForPackage(
            appLabelData.entryBean?.pkg!!
        )
        val pendingIntent = PendingIntent.getActivity(
            context, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE
        )
        val intent = Intent()
        intent.putExtra("android.intent.extra.PENDING_INTENT", pendingIntent)
        intent.putExtra(
            Intent.EXTRA_USER,
            UserHandle.getUserHandleForUid(ActivityManagerNative.a())
        )
        // The panel bounds travel with the clip as a flattened string so the drop target can
        // compare them with the drop point.
        intent.putExtra(EXTRA_SMART_SIDE_BAR_RECT, mRect.flattenToString())
        combinedImageView.startDragAndDrop(
            ClipData(clipDescription, ClipData.Item(intent)),
            DragShadowBuilder(combinedImageView),
            null,
            View.DRAG_FLAG_GLOBAL
        )
        DebugLog.d(TAG, "startDragAndDrop end")
    }

    private fun setDropAndDropListener() {
        setOnDragListener(object : OnDragListener {
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                val action = event.action
                DebugLog.d(TAG, "startDragAndDrop state:$action")
                var imageView: CombinedImageView? = null
                if (mSplittingItemView != null) {
                    imageView =
                        mSplittingItemView?.findViewById(R.id.img_icon)
                }
                when (action) {
                    DragEvent.ACTION_DROP -> if (imageView != null) {
                        imageView.alpha = 1f
                    }

                    DragEvent.ACTION_DRAG_ENDED -> {
                        onSplitDragChanged.invoke(false)
                        val dropX = event.x.toInt()
                        val dropY = event.y.toInt()
                        DebugLog.d(TAG, "x:$dropX")
                        DebugLog.d(TAG, "y:$dropY")
                        DebugLog.d(TAG, "mRect:" + mRect.toString())
                        // A drop reported at (0, 0) is treated as a drop inside the panel, so the
                        // panel stays open.
                        if (dropX == 0 && dropY == 0) {
                            DebugLog.d(TAG, "mains drop in panel rect")
                        } else if (!mRect.contains(dropX, dropY)) {
                            DebugLog.d(TAG, "closePanel")
                            stateProvider?.closePanelImmediately()
                            StatisticsHelper.onOverlayEventOthers(
                                "overlay_action_split",
                                mSplittingAppLabelData?.entryBean
                            )
                        }
                        imageView?.alpha = 1f
                        if (mSplittingItemView != null) {
                            val alphaAnimator = mSplittingItemView!!.performCancelAnim()
                            if (alphaAnimator != null) alphaAnimator.start()
                        }
                        isSplittingScreen = false
                    }
                }
                // Returning true for every action keeps this view receiving the rest of the events
                // for the drag session.
                return true
            }
        })
    }

    private fun moveSplitScreen(dX: Float, dY: Float, x: Float, y: Float) {
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            DebugLog.d(
                TAG, "startDragAndDrop moveSplitScreen: fold screen x " + x + " y " + y + " return"
            )
            return
        }
        if (!isSplittingScreen) {
            return
        }
        val mSplittingViewC = mSplittingView ?: return
        var offsetX: Float
        var offsetY: Float
        if (mRect.contains(x.toInt(), y.toInt())) {
            // The move-back animation and the outside flag reset run only once, on the first move
            // that re-enters the panel.
            if (isSplitOutSide) {
                mSplittingViewC.moveBackAnimator()
                isSplitOutSide = false
                mSplittingViewC.drawable?.setOutSide(false)
            }
            offsetY = 0f
            offsetX = offsetY
        } else {
            offsetX = (mWidth / 2).toFloat()
            offsetY = (mHeight / 2).toFloat()
            isSplitOutSide = true
            // Full opacity shows the split background while the unit is outside the panel.
            mSplittingViewC.drawable?.setAlpha(255)
            mSplittingViewC.drawable?.setOutSide(true)
        }
        mSplittingViewC.move(dX, dY)
        mSplittingViewC.changeOffset(offsetX, offsetY, offsetX, offsetY)
    }

    private fun finishSplitScreen(dX: Float, dY: Float, x: Float, y: Float) {
        DebugLog.d(TAG, "startDragAndDrop finishSplitScreen isSplittingScreen $isSplittingScreen")
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            DebugLog.d(TAG, "finishSplitScreen: fold screen return")
            return
        }
        if (!isSplittingScreen) {
            return
        }
        mSplittingView?.let {
            WindowUtil.hideDrawableUnit(it)
            it.view?.alpha = 1f
            it.onHide()
            if (!mRect.contains(x.toInt(), y.toInt())) {
                stateProvider?.closePanelImmediately()
                // 最低位区分用户列表和最近列表，其余位为位置
                if ((mSplitPosition and 0x1) == 0x1) {
                    mUserDataBinder?.onItemDraggedOut(mUserData[mSplitPosition shr 1])
                } else {
                    mRecentDataBinder?.onItemDraggedOut(mRecentDataShowing[mSplitPosition shr 1])
                }
            }
            mSplittingView = null
            isSplittingScreen = false
            DebugLog.d(TAG, "finishSplitScreen isSplittingScreen $isSplittingScreen")
        }
    }

    private fun setUserData(data: List<AppLabelData>) {
        DebugLog.d(
            TAG,
            " setUserData to notifyItemRangeChanged ${data.size}" +
                " isExpandAnimating $isExpandAnimating"
        )
        // Data is not replaced while the panel itself is being dragged; this update is dropped.
        if (isDraggingPanel()) {
            DebugLog.w(TAG, "setUserData() panel is in drag state")
            return
        }
        var isDragging = mItemTouchHelper.isDragging
        if (isDragging) {
            // Any in-progress item drag is restored before the backing list changes. A full
            // refresh follows because the dragged item may have moved.
            mItemTouchHelper.restore(mUserList)
        }
        // During the expand animation only the list contents and item bindings change. The zone
        // refresh, edit text and scroll reset are skipped.
        if (!isExpandAnimating) {
            mUserData.clear()
            mUserData.addAll(data)
            if (isDragging) {
                mUserList?.adapter?.notifyDataSetChanged()
            } else {
                mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
            }
            refreshEditBtnText()
            filterSceneData()
            refreshSceneList()
            // Each filter runs before the refresh of its own zone. The user zone height is
            // refreshed after both.
            filterRecentData()
            refreshRecentDataZone()
            refreshUserListDataZoneHeight()
            if (stateProvider?.isInEditState() == true) {
                // 处于编辑态时刷新
                notifyRefresh()
            }
            // The scroll back to the top is deferred through delay rather than run inline.
            delay {
                mUserList?.scrollToPosition(0)
                mPanelCell.smoothScrollTo(0, 0)
            }
        } else {
            mUserData.clear()
            mUserData.addAll(data)
            mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
        }
    }

    private fun refreshEditBtnText() {
        if (isDraggingPanel()) {
            DebugLog.w(TAG, "refreshEditBtnText() panel is in drag state")
            return
        }
        mEditText.setText(
            if (mUserData.size >= 3) {
                mPanelCell.addExcludedView(mEditText, mEditDivider)
                R.string.coloros_ep_edit_button_edit
            } else {
                if (!mRecentDataShowing.isNullOrEmpty() && mUserData.isNotEmpty()) {
                    mPanelCell.addExcludedView(mEditText, mEditDivider)
                } else {
                    mPanelCell.removeExcludedView(mEditDivider, mEditText)
                }
                when (mUserData.size) {
                    // An empty user list shows the add label; any other count shows the edit
                    // label.
                    0 -> R.string.coloros_ep_edit_button_add
                    else -> R.string.coloros_ep_edit_button_edit
                }
            }
        )
    }

    internal fun resetSplitView() {
        // Restores the dimmed icon, its item scale and the floating unit only while a split is
        // active, so a second call does nothing.
        if (isSplittingScreen) {
            DebugLog.d(TAG, "resetSplitView")
            val combinedImageView = mSplittingItemView?.findViewById<CombinedImageView>(R.id.img_icon)
            combinedImageView?.alpha = 1f
            mSplittingItemView?.scaleX = 1f
            mSplittingItemView?.scaleY = 1f
            val currentView = mSplittingView
            if (currentView != null) {
                WindowUtil.hideDrawableUnit(currentView)
                currentView.view?.alpha = 1f
                currentView.onHide()
                mSplittingView = null
                DebugLog.d(TAG, "resetSplitView mSplittingView end")
            }
            isSplittingScreen = false
        }
    }

    /**
     * Function: 刷新用户区域高度
     */
    internal fun refreshUserListDataZoneHeight(
        adjustHeightAfterLayout: Boolean = false
    ) {
        if (isDraggingPanel()) {
            DebugLog.w(TAG, "refreshUserListDataZoneHeight() panel is in drag state")
            return
        }
        // The height calculation is deferred through delay.
        delay {
            refreshUserListDataZoneHeight1(adjustHeightAfterLayout)
        }
    }

    internal fun resetRecentZoneBottomMargin() {
        // An empty user list outside edit state gives the recent zone the bottom margin; otherwise
        // the margin is zero. The `!!` throws if the user list is not set.
        if ((mUserList!!.adapter as UserListAdapter).itemCount == 0 && stateProvider?.isInEditState() != true) {
            val layoutParams =
                mRecentZone.layoutParams as MarginLayoutParams
            layoutParams.bottomMargin = targetMargin
            mRecentZone.layoutParams = layoutParams
        } else {
            val layoutParams =
                mRecentZone.layoutParams as MarginLayoutParams
            layoutParams.bottomMargin = 0
            mRecentZone.layoutParams = layoutParams
        }
    }

    /**
     * 普通面板可以显示的最大高度
     */
    internal fun getMaxCellHeight(): Int {
        val editing = stateProvider?.isInEditState() == true
        val maxPanelHeight = getMaxPanelHeight()
        // Scene height is reserved only in portrait, when scene data is shown and not while
        // editing.
        val sceneHeight =
            if (isPortrait() && isShowSceneData() && editing.not()) {
                mSceneVerticalPadding + (mSceneList.adapter as SceneAdapter).getItemTotalHeight()
            } else {
                0
            }
        // The result is clamped to 0..max. For example, max 1200 with padding 40 and items 300
        // gives 860. If the scene is taller than the max, the result is 0.
        return (maxPanelHeight - sceneHeight).coerceIn(0, getMaxPanelHeight())
    }

    companion object {
        private const val TAG = "UserPanelView"
    }
}

/*
 * Runs the drag-out gesture that opens a sidebar item in split screen, along one of three paths: a
 * T-system drag whose ClipData carries an Intent with a PendingIntent, an S-system drag whose
 * ClipData carries plain-text items, or a local floating drawable that follows touch moves.
 * Callers first call initSplitData (which sets isSplittingScreen and the item) and initSplitRect,
 * then startSplitScreen picks the path. Local gestures are ended through eventActionSplitScreen;
 * system drags are ended through the listener set by initDropAndDragListener. Each path reports
 * the result through the onSplitEnd callback, and every gesture ends in resetSplitState.
 */
package com.oplus.view.calvovo.utils

import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.view.base.CombinedImageView
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.entrybeans.ToolEntryHelper
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.performCancelAnim
import compat.UserHandleHelper
import feature.SplitScreenFeature

class SplitScreenHandler {
    companion object {
        private const val TAG = "SplitScreenHandler"
        /**
         * Alpha for the source icon while a split drag is in progress; resetSplitState sets it
         * back to 1.
         */
        private const val DISABLE_ALPHA = 0.3f
        /**
         * Full opacity on the 0–255 drawable alpha scale; the local shadow drawable starts at 0
         * and is raised to this once the touch leaves mRect.
         */
        private const val TOTAL_ALPHA = 255
        /**
         * Read once when the companion is initialized; moveSplitScreen uses half of each as the
         * offsets of the floating view while outside mRect.
         */
        private val mWidth = ResourceUtil.getDimension(R.dimen.splite_width)
        private val mHeight = ResourceUtil.getDimension(R.dimen.splite_height)
        /**
         * The T path uses one of these as the only MIME type of its "smart_split" ClipDescription,
         * chosen by whether the entry type is 1.
         */
        const val MIMETYPE_APPLICATION_SHORTCUT = "application/vnd.android.shortcut"
        const val MIMETYPE_APPLICATION_ACTIVITY = "application/vnd.android.activity"

        /**
         * Keys of the extras on the Intent carried inside the T-path ClipData.
         */
        const val EXTRA_SMART_PENDING_INTENT = "android.intent.extra.PENDING_INTENT"
        const val EXTRA_SMART_SIDE_BAR_RECT = "android.intent.extra.SMART_SIDE_BAR_RECT"

        /**
         * 是否是新的系统分屏
         */
        fun isSSystemSplitScreen() = CommonFeatureOption.sIsSystemSplitScreen

        /**
         * 是否是新的系统分屏（仅限T系统）
         */
        fun isTSystemSplitScreen() = SplitScreenFeature.isTSystem()
    }

    /**
     * 是否处于滑动分屏中
     */
    var isSplittingScreen = false
    /**
     * Raw screen coordinates of ACTION_DOWN; moves are applied as distances from here, e.g. down
     * at (100, 400) and move at (160, 380) gives move(60, -20).
     */
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * True while the last local move was outside mRect, so moveBackAnimator runs only once when
     * the touch comes back in.
     */
    private var isSplitOutSide = false
    private var mSplittingItemView: View? = null
    /**
     * Screen-space bounds set by initSplitRect; releasing inside it counts as no split, releasing
     * outside starts one.
     */
    private val mRect = Rect()
    private var mSplitImageIcon: View? = null
    private var mSplittingAppLabelData: AppLabelData? = null
    private var mSplittingView: CustomDrawableUnit? = null
    /**
     * No-ops until startSplitScreen stores the caller's callbacks.
     */
    private var mOnSplitEnd: (animRunning: Boolean) -> Unit = {}
    private var mOnSplitDragChanged: (canDrag: Boolean) -> Unit = {}

    private fun downSplitScreen(event: MotionEvent) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "downSplitScreen")
        }
        // Raw coordinates are used because mRect is compared against screen positions.
        mDownX = event.rawX
        mDownY = event.rawY
    }

    private fun finishSplitScreen(event: MotionEvent) {
        DebugLog.d(
            TAG,
            "finishSplitScreen action=" + event.action + " sIsSystemSplitScreen " + CommonFeatureOption.sIsSystemSplitScreen + " "
        )
        // When the system split flag is set, the drag listener ends the gesture instead.
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            return
        }
        if (!isSplittingScreen) {
            return
        }
        val view = mSplittingView ?: return
        WindowUtil.hideDrawableUnit(view)
        view.view?.alpha = 1f
        view.onHide()
        // Release outside mRect reports true and asks SplitScreenController to launch the entry;
        // inside reports false.
        if (!mRect.contains(
                event.rawX.toInt(),
                event.rawY.toInt()
            )
        ) {
            mOnSplitEnd.invoke(true)
            SplitScreenController.startSplitScreen(
                App.sContext,
                mSplittingAppLabelData?.entryBean
            )
        } else {
            mOnSplitEnd.invoke(false)
        }
        // Cleared before resetSplitState so it does not hide the unit again; resetSplitState also
        // clears isSplittingScreen, which is why ACTION_UP usually finds it false afterwards.
        mSplittingView = null
        resetSplitState()
        DebugLog.d(
            TAG,
            "finishSplitScreen isSplittingScreen $isSplittingScreen"
        )
    }

    fun initSplitRect(l: Int, t: Int, r: Int, b: Int) {
        // Kotlin index-set syntax that calls Rect.set(l, t, r, b); pass screen coordinates, since
        // they are compared with raw touch and drag positions.
        mRect[l, t, r] = b
    }

    /**
     * Calls PendingIntent.getActivityAsUser through reflection; any exception, including a missing
     * method, is logged and null is returned, and the caller still puts that null into its extras.
     */
    private fun getActivityAsUser(intent: Intent?, handle: UserHandle?): PendingIntent? {
        var pendingIntent: PendingIntent? = null
        try {
            val method = PendingIntent::class.java.getMethod(
                "getActivityAsUser",
                Context::class.java,
                Int::class.javaPrimitiveType,
                Intent::class.java,
                Int::class.javaPrimitiveType,
                Bundle::class.java,
                UserHandle::class.java
            )
            method.isAccessible = true
            // Invoked as a static method with request code 0, FLAG_IMMUTABLE and no options
            // Bundle.
            pendingIntent = method.invoke(
                PendingIntent::class.java,
                App.sContext,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE,
                null,
                handle
            ) as PendingIntent
        } catch (e: Exception) {
            DebugLog.e(TAG, "getActivityAsUser: " + e.message)
        }
        return pendingIntent
    }

    private fun handleDragStart(event: DragEvent): Boolean {
        // Accepts only the two labels this class sets: "smart_split" from the T path and
        // "SplitScreenDrag" from the S path.
        val isDragSmart =
            "smart_split" == event.clipDescription?.label || "SplitScreenDrag" == event.clipDescription?.label
        DebugLog.d(
            TAG,
            "handleDragStart isDragSmart=" + isDragSmart + " label=" + event.clipDescription?.label
        )
        return isDragSmart
    }

    private fun moveSplitScreen(event: MotionEvent) {
        DebugLog.d(TAG, "moveSplitScreen action=" + event.action + " x=" + event.x + " y=" + event.y)
        // Local path only; system drags never reach here.
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            return
        }
        if (!isSplittingScreen) {
            return
        }
        val view = mSplittingView ?: return
        var alphaItemView = 0f
        var alphaChildItemView = 0f
        // Inside mRect the offsets stay 0 and the view animates back if it was outside; outside,
        // the offsets become half the dimension (e.g. a width of 200 gives 100) and the shadow
        // becomes fully opaque.
        if (mRect.contains(
                event.rawX.toInt(),
                event.rawY.toInt()
            )
        ) {
            if (isSplitOutSide) {
                view.moveBackAnimator()
                isSplitOutSide = false
                view.drawable?.isOutSide = false
            }
        } else {
            alphaItemView = (mWidth / 2).toFloat()
            alphaChildItemView = (mHeight / 2).toFloat()
            isSplitOutSide = true
            view.drawable?.alpha = TOTAL_ALPHA
            view.drawable?.isOutSide = true
        }
        // Moves the floating unit by the distance from the down point, not to an absolute
        // position.
        mSplittingView!!.move(
            event.rawX - mDownX,
            event.rawY - mDownY
        )
        mSplittingView!!.changeOffset(
            alphaItemView, alphaChildItemView,
            alphaItemView, alphaChildItemView
        )
    }

    /**
     * 退出分屏
     */
    private fun resetSplitState(
        cancelAnim: Boolean = false,
    ) {
        // The guard makes repeated calls harmless, so ACTION_DRAG_ENDED after ACTION_DROP, or
        // ACTION_UP after finishSplitScreen, does nothing more.
        if (!isSplittingScreen) {
            return
        }
        isSplittingScreen = false
        DebugLog.d(TAG, "resetSplitScreenState")
        mSplitImageIcon?.alpha = 1f
        mSplitImageIcon = null
        // Drag-listener calls pass true to play the item's cancel animation; otherwise the scale
        // is reset at once.
        if (cancelAnim) {
            mSplittingItemView?.let {
                val animator = it.performCancelAnim()
                animator?.start()
            }
        } else {
            mSplittingItemView?.scaleX = 1f
            mSplittingItemView?.scaleY = 1f
        }
        mSplittingItemView = null
        mSplittingView?.let {
            WindowUtil.hideDrawableUnit(it)
            it.view?.alpha = 1f
            it.onHide()
            mSplittingView = null
            DebugLog.d(TAG, "resetSplitView mSplittingView end")
        }
        mSplittingAppLabelData = null
    }

    /**
     * 开启分屏流程
     * @param prepareSplitCall 准备开启分屏回调
     * @param onSplitEnd       最后结果回调
     * @param onSplitDragChanged 拖拽分屏回调
     */
    fun startSplitScreen(
        prepareSplitCall: () -> Unit,
        onSplitEnd: (Boolean) -> Unit,
        onSplitDragChanged: (Boolean) -> Unit,
    ) {
        // Callbacks are stored before branching, so every path and the drag listener report
        // through these.
        mOnSplitEnd = onSplitEnd
        mOnSplitDragChanged = onSplitDragChanged
        when {
            // The T path gets prepareSplitCall and runs it only after the drag starts; the other
            // two paths run it first, unconditionally.
            isTSystemSplitScreen() -> startTSystemSplitScreen(prepareSplitCall)
            isSSystemSplitScreen() -> {
                prepareSplitCall()
                startSSystemSplitScreen()
            }
            else -> {
                prepareSplitCall()
                startLocalSplitScreen()
            }
        }
    }

    private fun startLocalSplitScreen() {
        DebugLog.d(TAG, "startLocalSplitScreen startDragAndDrop start")
        // Removes any floating unit left from an earlier gesture before building a new one.
        if (mSplittingView != null) {
            WindowUtil.hideDrawableUnit(mSplittingView!!)
            mSplittingView!!.view?.alpha = 1f
            mSplittingView = null
        }
        // If there is no icon, locations stays (0, 0) and the unit is placed at the screen origin.
        val locations = IntArray(2)
        mSplitImageIcon?.getLocationOnScreen(locations)
        val shadowColor = ResourceUtil.getColor(R.color.coloros_split_shadow_background)
        val backgroundColor = ResourceUtil.getColor(R.color.coloros_split_background)
        val sidePadding = ResourceUtil.getDimension(R.dimen.panel_gap)
        val shadowDrawable =
            ShadowDrawable(shadowColor, backgroundColor, sidePadding)
        isSplitOutSide = false
        val deltaOffsetX = 0f
        val deltaOffsetY = 0f
        // Floating unit placed at the icon's screen location; its onDraw stretches the shadow
        // drawable to the measured size before drawing it.
        mSplittingView = CustomDrawableUnit(
            mSplitImageIcon, 0f, 0f, 0f, 0f,
            0, 0, (locations[0] - deltaOffsetX),
            (locations[1] - deltaOffsetY), 0f, 1f,
            true, 0f, 0f,
            0, onDraw = { canvas, measuredWidth,
                measuredHeight ->
                shadowDrawable.setBounds(
                    0, 0,
                    measuredWidth, measuredHeight
                )
                shadowDrawable.draw(canvas)
            },
            drawable = shadowDrawable
        )
        WindowUtil.showDrawableUnit(mSplittingView!!)
        // The shadow stays invisible until moveSplitScreen sees the touch outside mRect.
        shadowDrawable.alpha = 0
        mSplitImageIcon?.alpha = DISABLE_ALPHA
        DebugLog.d(TAG, "startLocalSplitScreen startDragAndDrop end")
    }

    private fun startSSystemSplitScreen() {
        DebugLog.d(TAG, "startSSystemSplitScreen startDragAndDrop start")
        // Builds a five-item plain-text ClipData in this order: package, flattened mRect, user id,
        // entry type, then the shortcut id or an empty string.
        val mimeTypes = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
        val item1 = ClipData.Item(mSplittingAppLabelData?.entryBean?.pkg)
        val item2 = ClipData.Item(mRect.flattenToString())
        val item3 = ClipData.Item(
            if (mSplittingAppLabelData != null && mSplittingAppLabelData!!.isCloned) {
                // user id of cloned apps
                999
            } else {
                ActivityManagerNative.b()
            }.toString()
        )
        val item4 = ClipData.Item(mSplittingAppLabelData?.entryBean?.type.toString())
        // Entry type 1 is handled as a shortcut, and its extraData is sent as the shortcut id.
        val isShortCut = mSplittingAppLabelData?.entryBean?.type == 1
        val shortcutId = if (isShortCut) {
            val shortcutId = mSplittingAppLabelData?.entryBean?.extraData.toString()
            DebugLog.d(TAG, "shortcutId:$shortcutId")
            shortcutId
        } else ""
        val item5 = ClipData.Item(shortcutId)
        // Its "SplitScreenDrag" label is one of the two that handleDragStart accepts.
        val dragData = ClipData("SplitScreenDrag", mimeTypes, item1)
        dragData.addItem(item2)
        dragData.addItem(item3)
        dragData.addItem(item4)
        dragData.addItem(item5)
        // The startDragAndDrop result is not checked here; the icon is dimmed either way.
        mSplitImageIcon?.startDragAndDrop(
            dragData, View.DragShadowBuilder(
                mSplitImageIcon
            ), null, View.DRAG_FLAG_GLOBAL
        )
        mSplitImageIcon?.alpha = DISABLE_ALPHA
        DebugLog.d(
            TAG,
            "startSSystemSplitScreen startDragAndDrop end description = " + dragData.description
        )
    }

    private fun startTSystemSplitScreen(
        prepareSplitCall: () -> Unit,
    ) {
        DebugLog.d(
            TAG,
            "startTSystemSplitScreen startDragAndDrop start ${mSplittingAppLabelData?.entryBean?.type}"
        )
        val isShortcut =
            mSplittingAppLabelData?.entryBean?.type == 1
        val currentClipDescription =
            if (isShortcut) MIMETYPE_APPLICATION_SHORTCUT else MIMETYPE_APPLICATION_ACTIVITY
        val splitDropData = ClipDescription("smart_split", arrayOf(currentClipDescription))
        // Any type other than 0 uses the package's launch intent; type 0 looks up the tool by
        // alias and uses its split intent.
        val intent = if (mSplittingAppLabelData?.entryBean?.type != 0) {
            App.sContext.packageManager
                .getLaunchIntentForPackage(mSplittingAppLabelData?.entryBean?.pkg!!)
        } else {
            val toolEntryHelper = ToolEntryHelper.getActiveInstance()
            val bundle = toolEntryHelper?.getToolByAlias(
                mSplittingAppLabelData?.entryBean?.alias
            )
            bundle?.splitIntent
        }
        // Without an intent the method returns before prepareSplitCall and without calling any
        // callback.
        if (intent == null) {
            DebugLog.d(
                TAG,
                "startTSystemSplitScreen failed because of intent is null"
            )
            return
        }
        val userId = if (mSplittingAppLabelData != null
            && mSplittingAppLabelData!!.isCloned
        ) {
            // user id of cloned apps
            999
        } else {
            ActivityManagerNative.b()
        }
        val userHandle = UserHandleHelper.of(userId)
        val pendingIntent =
            getActivityAsUser(intent, userHandle)
        // The Intent carries the PendingIntent, user handle, flattened mRect and, for shortcuts,
        // the shortcut id and package.
        val contextIntent = Intent()
        contextIntent.putExtra(EXTRA_SMART_PENDING_INTENT, pendingIntent)
        contextIntent.putExtra(Intent.EXTRA_USER, userHandle)
        contextIntent.putExtra(
            EXTRA_SMART_SIDE_BAR_RECT,
            mRect.flattenToString()
        )
        if (isShortcut) {
            val shortCutId = mSplittingAppLabelData?.entryBean?.extraData.toString()
            DebugLog.d(
                TAG,
                "shortcutId: " + shortCutId + " pkg= " + mSplittingAppLabelData?.entryBean?.pkg
            )
            contextIntent.putExtra(Intent.EXTRA_SHORTCUT_ID, shortCutId)
            contextIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, mSplittingAppLabelData?.entryBean?.pkg)
        }
        val dragClipData = ClipData(splitDropData, ClipData.Item(contextIntent))
        // Null when there is no icon, which is handled like a failed start.
        var startDragSuccess =
            mSplitImageIcon?.startDragAndDrop(
                dragClipData, View.DragShadowBuilder(
                    mSplitImageIcon
                ), null, View.DRAG_FLAG_GLOBAL
            )
        if (startDragSuccess == true) {
            //准备分屏
            prepareSplitCall()
            mSplitImageIcon?.alpha = DISABLE_ALPHA
        }
        DebugLog.d(TAG, "startTSystemSplitScreen startDragAndDrop end $startDragSuccess")
    }

    /**
     * 处理event action分屏
     */
    fun eventActionSplitScreen(event: MotionEvent) {
        // ACTION_MOVE and ACTION_UP only act when a local split is active; see the guards in the
        // called methods.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downSplitScreen(event)
            MotionEvent.ACTION_MOVE -> moveSplitScreen(event)
            MotionEvent.ACTION_UP -> {
                // finishSplitScreen resets state itself, so isSplittingScreen is still true only
                // when it returned early (system split flag set or no floating view). Only then
                // are the drag-changed callback and reset run here.
                finishSplitScreen(event)
                if (isSplittingScreen) {
                    mOnSplitDragChanged.invoke(false)
                    resetSplitState()
                }
            }
            // Cancel only calls finishSplitScreen, without the fallback reset that ACTION_UP adds.
            MotionEvent.ACTION_CANCEL -> finishSplitScreen(event)
        }
    }

    /**
     * 初始化拖拽与滑动分屏
     * @param itemView     所在的view
     * @param appLabelData 所对应的item数据
     */
    fun initSplitData(
        itemView: View,
        appLabelData: AppLabelData
    ) {
        // Set first, because every later step in the gesture checks this flag.
        isSplittingScreen = true
        mSplittingItemView = itemView
        mSplittingAppLabelData = appLabelData
        // Looks for the icon child first; if there is none, the item view itself is cast, which
        // throws if it is not a CombinedImageView.
        mSplitImageIcon = itemView.findViewById<CombinedImageView>(R.id.img_icon)
        if (mSplitImageIcon == null) {
            mSplitImageIcon = mSplittingItemView as CombinedImageView
        }
        DebugLog.d(
            TAG, "initSplitData " + (mSplitImageIcon != null) + " " +
                (mSplittingAppLabelData != null)
        )
    }

    /**
     * 拖拽分屏设置dragListener
     */
    fun initDropAndDragListener(targetView: View) {
        DebugLog.d(
            TAG,
            "initDropAndDragListener sIsSystemSplitScreen=" + CommonFeatureOption.sIsSystemSplitScreen
        )
        // The listener is set only when the system split flag is on; otherwise touch events drive
        // the gesture.
        if (!CommonFeatureOption.sIsSystemSplitScreen) {
            return
        }
        targetView.setOnDragListener { _: View?, event: DragEvent ->
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG,
                    "DropAndDragListener action=" + event.action + "  isSplittingScreen=" + isSplittingScreen + " x=" + event.x + " y=" + event.y
                )
            }
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // Accepts the drag only while a split started here is active and the label
                    // matches; otherwise this view takes no part in the drag.
                    return@setOnDragListener isSplittingScreen && handleDragStart(event)
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    // The entry and coordinates are read before resetSplitState clears the label
                    // data.
                    val entryBean = mSplittingAppLabelData?.entryBean
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    resetSplitState(true)
                    if (DebugLog.isDebuggable()) {
                        DebugLog.d(
                            TAG,
                            "ACTION_DRAG_ENDED x=$x y=$y rect=$mRect "
                        )
                    }
                    // On the T path, (0, 0) counts as success. On the other path, (0, 0) counts as
                    // failure, and other points succeed only outside mRect: with mRect (0, 200,
                    // 120, 1400), an end at (500, 900) reports true.
                    if (isTSystemSplitScreen()) {
                        if (x == 0 && y == 0) {
                            mOnSplitEnd.invoke(true)
                            StatisticsHelper.onOverlayEventOthers(
                                "overlay_action_split",
                                entryBean
                            )
                        } else {
                            mOnSplitEnd.invoke(false)
                        }
                    } else {
                        if (x == 0 && y == 0) {
                            mOnSplitEnd.invoke(false)
                        } else {
                            if (!mRect.contains(x, y)) {
                                mOnSplitEnd.invoke(true)
                                StatisticsHelper.onOverlayEventOthers(
                                    "overlay_action_split",
                                    entryBean
                                )
                            } else {
                                mOnSplitEnd.invoke(false)
                            }
                        }
                    }
                }
                DragEvent.ACTION_DROP -> {
                    // A drop on this view resets the state with the cancel animation; the later
                    // ACTION_DRAG_ENDED finds the state already cleared.
                    resetSplitState(true)
                }
            }
            // Every other action is consumed.
            return@setOnDragListener true
        }
    }

    /**
     * 拖拽分屏移除dragListener
     */
    fun invalidDropAndDragListener(targetView: View) {
        DebugLog.d(
            TAG,
            "invalidDropAndDragListener sIsSystemSplitScreen=" + CommonFeatureOption.sIsSystemSplitScreen
        )
        // Removes the listener only when it could have been set, under the same flag check as
        // initDropAndDragListener.
        if (!CommonFeatureOption.sIsSystemSplitScreen) {
            return
        }
        targetView.setOnDragListener(null)
    }
}

/*
 * Tracks the scene most recently reported to the side bar and decides when to offer or show scene
 * prompts, with all state held in this singleton. setLastScene stores the scene map and pulls out
 * its title, component and whole-package flag, which the title and remind checks then read.
 * playSceneGuideAnimation gates on checkSceneGuideEnable, asks showSceneRemindAnim for per-package
 * permission, and only then has startSceneGuideAnim add and animate the guide window. The end,
 * cancel and click listeners and closeSceneGuideAnimationIfNeeded all clear mSceneGuideView and
 * mSceneGuideRunnable, so a later guide can pass the enable check again.
 */
package com.oplus.view.calvovo.scene

import android.content.ComponentName
import android.view.OplusScreenDragUtil
import com.coloros.common.App
import com.coloros.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import handler.MainHandlerHolder
import handler.runDelayed
import prefs.PreferenceStore
import kotlin.math.abs

object SceneCommonUtil {
    const val TAG = "SceneCommonUtil"
    const val KEY_SCENE_NAME = "SceneName"
    const val KEY_SCENE_FUNCTION_LIST = "SceneFunctionList"
    const val KEY_SCENE_COMP = "SceneComponent"
    const val KEY_SCENE_SHOW_TITLE = "SceneShowTitle"
    const val KEY_SCENE_IS_WHOLE_PACKAGE = "IsWholePackage"
    /**
     * Stored as the close time after a second close, so checkSceneAskFunction returns false from
     * then on; -1 is the never-closed value.
     */
    private const val KEY_SECOND_CLOSE_SCENE_ASK_TIME: Long = -2
    /**
     * Ninety days in milliseconds (7,776,000,000), the wait after a first close before asking
     * again.
     */
    private const val ASK_SCENE_FUNCTION_GAP: Long = 90L * 24 * 3600 * 1000
    const val PAGE_CONNECTOR = "#"
    const val SP_CONFERENCE_TOAST_COUNT = "conference_optimal_toast_time"
    const val VIDEO_MEET_SCENE_NAME = "视频会议场景"
    const val SHOP_SCENE_NAME = "购物场景"
    const val ARTICLE_SCENE_NAME = "资讯文章场景"
    const val ABROAD_SCENE_NAME = "境外翻译场景"
    const val SHOOT_SCENE_NAME = "拍摄场景"
    const val VIDEO_CALL_SCENE_NAME = "视频通话场景"
    const val KEY_SCENE_EXTRA = "SceneExtra"
    private const val MIN_SCENE_MEET_REMIND_TIME: Long = 86400000 // 1day = 24*60*60*1000 ms
    const val SP_COUNT_SUFFIX = "_count"
    const val SP_TIME_SUFFIX = "_time"
    private const val ONE_DAY_TIME = 24 * 3600 * 1000
    const val REMIND_MAX_COUNT = 2
    /**
     * Seventy-two hours (259,200,000 ms) that must pass, per package, between two guide showings.
     */
    private const val REMIND_FREQUENCY: Long = 72L * 3600 * 1000
    private const val REMIND_DELAY: Long = 6 * 1000L // 6 seconds
    private const val KEY_SCENE_GUIDE_SHOW = "key_scene_guide_show"
    const val SHORT_VIDEO_SCENE_NAME = "短视频场景"
    const val LANG_VIDEO_SCENE_NAME = "长视频场景"

    /**
     * The whole map from the last setLastScene call, kept even when its function list is empty.
     */
    var mSceneMap: Map<Any?, Any?>? = null

    private var mCurrentSceneTitle: String? = null
    var mLastSceneComponent: ComponentName? = null
    /**
     * Nullable because setLastScene assigns the result of a safe cast, so a missing or non-Boolean
     * entry leaves null, which is treated as false.
     */
    var mIsScenePageForWholePackage: Boolean? = false
    var mSceneGuideView: SceneGuideView? = null
    var mSceneGuideAnimationUnit: CustomDrawableUnit? = null
    /**
     * The pending remind task posted on the main handler; it is kept so a newer request or a close
     * can remove it.
     */
    var mSceneGuideRunnable: Runnable? = null

    const val EMPTY_CHAR: String = "NULL"

    @JvmStatic
    fun checkSceneAskFunction(): Boolean {
        val networkDialogState =
            CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(App.sContext)
        val isExp: Boolean = CommonFeatureOption.sIsVersionExp
        DebugLog.d(
            TAG,
            "checkSceneAskFunction isExp $isExp networkDialogState $networkDialogState"
        )
        // Asking is only considered for non-exp builds whose networking-declaration status is none
        // of 0, 1 or -1.
        if (!isExp && networkDialogState != 0
            && networkDialogState != 1
            && networkDialogState != -1
        ) {
            // -1: never closed, KEY_SECOND_CLOSE_SCENE_ASK_TIME: closed twice
            val lastTime: Long = CalvoVoSettingsValueProxy.getSceneFunctionCloseTime(App.sContext)
            DebugLog.d(TAG, "checkSceneAskFunction lastTime $lastTime")
            if (lastTime == -1L) {
                return true
            }
            if (lastTime == KEY_SECOND_CLOSE_SCENE_ASK_TIME) {
                return false
            }
            // Example: a first close 100 days ago gives a delta above the 90-day gap, so the
            // question is offered again.
            val delta = System.currentTimeMillis() - lastTime
            DebugLog.d(TAG, "checkSceneAskFunction delta ${delta / 1000 / 3600 / 24}")
            if (delta >= ASK_SCENE_FUNCTION_GAP) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setSceneFunctionClose() {
        // Closing twice is final: the first close stores the current time, and any later close
        // overwrites it with the -2 sentinel.
        val lastTime = CalvoVoSettingsValueProxy.getSceneFunctionCloseTime(App.sContext)
        // record the first close time; a second close stops asking.
        if (lastTime == -1L) {
            val crtTime = System.currentTimeMillis()
            CalvoVoSettingsValueProxy.setSceneFunctionCloseTime(App.sContext, crtTime)
        } else {
            CalvoVoSettingsValueProxy.setSceneFunctionCloseTime(
                App.sContext,
                KEY_SECOND_CLOSE_SCENE_ASK_TIME
            )
        }
    }

    @JvmStatic
    fun setLastScene(sceneMap: Map<Any?, Any?>?) {
        val sceneName = sceneMap?.get(KEY_SCENE_NAME)
        // Runs before the map is stored, so the meeting toast check sees each incoming scene even
        // if its function list is empty.
        dealSpecialSceneCase(sceneName as? String)

        DebugLog.d(TAG, "setLastScene $sceneMap ${sceneMap?.size}")
        mSceneMap = sceneMap

        val sceneFunctionList = sceneMap?.get(KEY_SCENE_FUNCTION_LIST)
        // A scene with no usable functions clears the title, component and whole-package flag,
        // which makes getSceneTitle return null and blocks auto-expand.
        if (sceneFunctionList !is List<*> || sceneFunctionList.isEmpty()) {
            mCurrentSceneTitle = null
            mLastSceneComponent = null
            mIsScenePageForWholePackage = false
        } else {
            mCurrentSceneTitle = sceneMap?.get(KEY_SCENE_SHOW_TITLE) as? String
            mLastSceneComponent = sceneMap?.get(KEY_SCENE_COMP) as? ComponentName
            mIsScenePageForWholePackage = sceneMap?.get(KEY_SCENE_IS_WHOLE_PACKAGE) as? Boolean
        }
    }

    @JvmStatic
    fun sceneTitleAvailable(isPrint: Boolean = true): Boolean {
        if (isPrint) DebugLog.d(TAG, "mCurrentSceneTitle $mCurrentSceneTitle")
        // A title made only of whitespace counts as unavailable.
        if (mCurrentSceneTitle?.trim()?.isNotEmpty() == true) {
            return true
        }
        return false
    }

    @JvmStatic
    fun getSceneTitle(): String? {
        return if (sceneTitleAvailable()) {
            mCurrentSceneTitle
        } else {
            null
        }
    }

    /**
     * 是否需要自动展开侧边栏
     */
    @JvmStatic
    fun needSceneAutoExpand(): Boolean {
        // The flag is set only by startSceneGuideAnim when a title exists, and cleared by
        // setSceneAutoExpanded.
        return getSceneTitle() != null && PreferenceStore.getBoolean(KEY_SCENE_GUIDE_SHOW)
    }

    /**
     * 设置展开过后取消掉
     */
    @JvmStatic
    fun setSceneAutoExpanded() {
        PreferenceStore.putBoolean(KEY_SCENE_GUIDE_SHOW, false)
    }

    @JvmStatic
    fun dealSpecialSceneCase(sceneName: String?) {
        if (sceneName?.contains(VIDEO_MEET_SCENE_NAME) == true) {
            val curTime = System.currentTimeMillis()
            // Despite its name, the stored value is the last toast time; abs keeps the one-day
            // limit working if the clock moved backwards.
            if (abs(
                    PreferenceStore.getLong(SP_CONFERENCE_TOAST_COUNT) -
                        curTime
                ) > ONE_DAY_TIME
            ) {
                // The timestamp is written right away, not when the delayed toast runs, so
                // repeated meeting scenes within a day queue at most one toast.
                runDelayed {
                    WindowUtil.showToast(R.string.conference_optimal_toast)
                }
                PreferenceStore.putLong(SP_CONFERENCE_TOAST_COUNT, curTime)
            }
        } else {
            return
        }
    }

    /**
     * 显示场景出现引导动画
     */
    @JvmStatic
    fun showSceneRemindAnim(tag: String, show: (playing: Any?) -> Boolean) {
        val curTime: Long = System.currentTimeMillis()
        val childrenModeState: Int = CommonSettingsValueProxy.getChildrenModeState(App.sContext)
        // While dragging or when children mode is 1, the caller is told false at once and no
        // counter changes.
        if (OplusScreenDragUtil.isDragState() || childrenModeState == 1) {
            DebugLog.d(tag, "showSceneRemindAnim disabled statues")
            show.invoke(false)
            return
        }
        // Counters are keyed per package; a null package name still yields a key such as
        // "null_count" through string concatenation.
        val pkgName = mLastSceneComponent?.packageName
        val remindCount = PreferenceStore.getInt(pkgName + SP_COUNT_SUFFIX)
        // Example: count 0 and last time 80 hours ago passes; after a successful show the count
        // becomes 1, and a second show after another 72 hours reaches the limit of 2, so no
        // further guide appears for that package.
        if (remindCount < REMIND_MAX_COUNT) {
            val lastCloseTime = PreferenceStore.getLong(pkgName + SP_TIME_SUFFIX)
            if (abs(curTime - lastCloseTime) > REMIND_FREQUENCY) {
                // Only one remind may be pending, so an earlier posted task is removed before a
                // new one replaces it.
                mSceneGuideRunnable?.let {
                    MainHandlerHolder.mainHandler.removeCallbacks(it)
                }
                mSceneGuideRunnable = Runnable {
                    // The delay may outlast the scene, so the task checks that the same package is
                    // still current before showing.
                    if (pkgName == mLastSceneComponent?.packageName) {
                        if (show.invoke(true)) {
                            // Counters move only when the show callback confirms a guide started;
                            // the stored time is curTime from when the request was made, not when
                            // it ran.
                            PreferenceStore.putInt(pkgName + SP_COUNT_SUFFIX, remindCount + 1)
                            PreferenceStore.putLong(pkgName + SP_TIME_SUFFIX, curTime)
                        }
                    }
                }
                MainHandlerHolder.mainHandler.postDelayed(
                    mSceneGuideRunnable!!,
                    if (mIsScenePageForWholePackage == true) REMIND_DELAY else 0L
                )
            } else {
                DebugLog.d(
                    tag,
                    "showSceneRemindAnim won't show until three days after: " +
                        CalvoVoUtils.formatPkgName(pkgName)
                )
                show.invoke(false)
            }
        } else {
            DebugLog.d(
                tag,
                "showSceneRemindAnim already finished: " + CalvoVoUtils.formatPkgName(pkgName)
            )
            show.invoke(false)
        }
    }

    /**
     * 检查是否符合显示引导动画的条件：
     * 动画可用、没有正在播放的引导动画、没有正在显示的提示
     */
    @JvmStatic
    private fun checkSceneGuideEnable(tag: String, isAnimEnable: () -> Boolean): Boolean {
        // Checks run in order and the first failing one is logged; a guide is blocked while a
        // drawable unit or guide view is still registered or a tip is showing.
        when {
            !isAnimEnable.invoke() -> {
                DebugLog.d(tag, "SceneGuide return, Animation is not enable")
                return false
            }
            mSceneGuideAnimationUnit != null -> {
                DebugLog.d(tag, "SceneGuide return, Animation is playing")
                return false
            }
            mSceneGuideView != null -> {
                DebugLog.d(tag, "SceneGuide return, Animation is playing")
                return false
            }
            WindowUtil.isTipShowing() -> {
                DebugLog.d(tag, "SceneGuide return, isTipShowing")
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun playSceneGuideAnimation(
        tag: String,
        isLeftSide: Boolean,
        forceClose: Boolean,
        getAnimView: () -> Any,
        isAnimEnable: () -> Boolean,
        callBackOnAnimStart: () -> Unit,
        callBackOnAnimEnd: () -> Unit,
        callBackOnClick: () -> Unit
    ) {
        // A forced close only tears down what is active and never starts a new guide.
        if (forceClose) {
            if (mSceneGuideAnimationUnit != null) {
                DebugLog.d(tag, "SceneGuide forceClosePlayingAnim")
                mSceneGuideAnimationUnit?.let {
                    // The animator is cancelled before the shared close routine, which also
                    // removes its listeners and hides the unit.
                    it.getCommonAnimator()?.cancel()
                }
                closeSceneGuideAnimationIfNeeded()
            }
            if (mSceneGuideView != null) {
                DebugLog.d(tag, "SceneGuide forceClosePlayingAnim")
                mSceneGuideView?.cancelAnimate()
                closeSceneGuideAnimationIfNeeded()
            }
            return
        }

        // Checked here to skip the remind bookkeeping, and again inside the callback because up to
        // six seconds may pass before it runs.
        if (!checkSceneGuideEnable(tag, isAnimEnable)) {
            DebugLog.d(tag, "SceneGuide return, checkSceneGuideDisable")
            return
        }

        DebugLog.d(tag, "SceneGuide is ready")
        showSceneRemindAnim(tag) { playing ->
            if (playing as Boolean) {
                if (!checkSceneGuideEnable(tag, isAnimEnable)) {
                    DebugLog.d(tag, "SceneGuide return, checkSceneGuideDisable")
                    // Returning false keeps showSceneRemindAnim from counting a guide that was
                    // never shown.
                    return@showSceneRemindAnim false
                }
                DebugLog.d(tag, "SceneGuide start play")
                StatisticsHelper.onSceneRemindAnimEvent()
                startSceneGuideAnim(
                    isLeftSide,
                    getAnimView.invoke() as SceneGuideView,
                    callBackOnAnimStart,
                    callBackOnAnimEnd,
                    callBackOnClick
                )
            } else {
                DebugLog.d(tag, "SceneGuide showSceneRemindAnim failed case already played")
            }
            // Also returned when playing is false, but showSceneRemindAnim ignores the result in
            // that case.
            true
        }
    }

    @JvmStatic
    private fun startSceneGuideAnim(
        leftSide: Boolean,
        sceneGuideView: SceneGuideView,
        callBackOnAnimStart: (() -> Unit)?,
        callBackOnAnimEnd: (() -> Unit)?,
        callBackOnClick: () -> Unit
    ) {
        callBackOnAnimStart?.invoke()
        mSceneGuideView = sceneGuideView
        val isPermanent = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1
        // Computes the vertical centre of the float bar, kept no higher than the status bar.
        val barVerticalPos =
            FloatBarUtil.getBarVerticalPos(isPermanent, PreferenceStore.getBarPosition())
        val dstY =
            Math.max(
                barVerticalPos,
                StatusBarUtils.getStatusBarHeight(App.sContext)
            ) + FloatBarUtil.getFloatBarHeight() / 2

        // Ending, cancelling and clicking all remove the window and clear the shared guide fields;
        // only a click calls the click callback instead of the end callback.
        mSceneGuideView?.setOnAnimateEnd {
            WindowUtil.removeWindow(mSceneGuideView!!)
            callBackOnAnimEnd?.invoke()
            mSceneGuideRunnable = null
            mSceneGuideView = null
        }

        mSceneGuideView?.setOnAnimateCancelled {
            DebugLog.d(TAG, "mOnAnimateCancelled")
            WindowUtil.removeWindow(mSceneGuideView!!)
            callBackOnAnimEnd?.invoke()
            mSceneGuideRunnable = null
            mSceneGuideView = null
        }

        mSceneGuideView?.setOnClicked {
            WindowUtil.removeWindow(mSceneGuideView!!)
            callBackOnClick.invoke()
            mSceneGuideRunnable = null
            mSceneGuideView = null
        }

        val isLeft = ResourceUtil.isLeftSide(leftSide)
        DebugLog.d(TAG, "isLeft $isLeft leftSide $leftSide")

        mSceneGuideView?.setLeft(isLeft)

        val screenWidth = WindowUtil.getScreenSize().first.toInt()
        val universalMargin = ResourceUtil.getDimension(R.dimen.user_panel_universal_margin)
        // Example: screen width 1080, margin 24 and background width 300 give x = 1080 - 48 - 300
        // = 732 on the right side; the left side starts at 0.
        val x = if (isLeft) {
            0
        } else {
            screenWidth - 2 * universalMargin - mSceneGuideView?.getMBgWidth()!!
        }
        // Subtracting half the background height centres the guide on the bar's midpoint.
        val y = dstY - mSceneGuideView?.getMBgHeight()!! / 2

        WindowUtil.addView(
            mSceneGuideView!!,
            x,
            y,
            mSceneGuideView!!.getMLayoutParams(),
            true
        )

        mSceneGuideView?.startGuideAnimator()

        // Marks that a guide was shown for a titled scene, which lets needSceneAutoExpand return
        // true.
        getSceneTitle()?.let {
            PreferenceStore.putBoolean(KEY_SCENE_GUIDE_SHOW, true)
        }
    }

    /**
     * 关闭场景自动展开提醒动画（当需要关闭的时候关闭需要清除一些动画）
     */
    @JvmStatic
    fun closeSceneGuideAnimationIfNeeded(
        forceClose: Boolean = true
    ) {
        DebugLog.d(TAG, "closeSceneGuideAnimationIfNeeded.. forceClose $forceClose")
        // With forceClose false and no guide view present, a pending remind task is left in place;
        // the drawable unit below is cleaned up either way.
        if (mSceneGuideView != null || forceClose) {
            mSceneGuideRunnable?.let {
                MainHandlerHolder.mainHandler.removeCallbacks(it)
                mSceneGuideRunnable = null
            }
            mSceneGuideView?.let {
                it.cancelAnimate()
                WindowUtil.removeWindow(it)
                mSceneGuideView = null
            }
        }
        mSceneGuideAnimationUnit?.let {
            // Listeners are removed before cancel so cancelling does not trigger their callbacks,
            // then the animator reference is dropped.
            it.getCommonAnimator()?.removeAllListeners()
            it.getCommonAnimator()?.cancel()
            it.setCommonAnimator(null)
            WindowUtil.hideDrawableUnit(it)
            mSceneGuideAnimationUnit = null
        }
        // Every close also clears the auto-expand flag, so a closed guide never leads to an
        // automatic expand.
        setSceneAutoExpanded()
    }
}

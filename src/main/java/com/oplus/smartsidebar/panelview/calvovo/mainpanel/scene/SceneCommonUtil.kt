/*
 * Tracks the scene the sidebar panel last received and decides when to show per-scene reminder
 * tips and a floating guide bubble, with the counters and timestamps kept in PreferenceStore.
 * setLastScene stores the scene map's fields in the object's shared mutable fields.
 * showSceneRemindAnim and the fluid cloud frequency checks then read those fields, along with keys
 * built from the scene name plus a suffix. playSceneGuideAnimation checks the guide conditions,
 * waits through showSceneRemindAnim, then lays out the SceneGuideView, starts it, and schedules
 * its automatic close. releaseSceneGuide drops the view and both pending runnables so the next
 * guide can start.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import com.coloros.smartsidebar.R


import android.content.ComponentName
import android.view.OplusScreenDragUtil
import android.view.ViewGroup
import android.widget.FrameLayout

import com.coloros.common.App
import com.coloros.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.permanent.repository.datafusion.PreferenceStore
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.PanelLayoutUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.runDelayed

import kotlin.math.abs

object SceneCommonUtil {
    const val TAG = "SceneCommonUtil"
    private const val ONE_DAY_TIME = 24 * 3600 * 1000  //一天24小时
    const val EMPTY_CHAR = "NULL"
    const val PAGE_CONNECTOR = "#"
    const val SP_COUNT_SUFFIX = "_scene_count"
    const val SP_CLICK_COUNT_SUFFIX = "_scene_click_count"
    const val SP_TIME_SUFFIX = "_scene_time"
    private const val SP_FLUID_CLOUD_COUNT_SUFFIX = "_fluid_cloud_remind_count"//fluid cloud 连续拉起次数
    private const val SP_FLUID_CLOUD_TIME_SUFFIX = "_fluid_cloud_remind_time"//fluid cloud 上次拉起时间
    private const val SP_FLUID_CLOUD_CLICK_COUNT_SUFFIX = "_fluid_cloud_click_count"
    private const val SP_CONFERENCE_TOAST_COUNT = "conference_optimal_toast_time"
    private const val VIDEO_MEET_SCENE_NAME = "视频会议场景"

    private const val MIN_SCENE_MEET_REMIND_TIME: Long = (24 * 60 * 60 * 1000) //24 hours,ms

    private const val FLUID_CLOUD_IGNORE_MAX_COUNT = 3

    /**
     * Besides being a tip key, this name is concatenated with the suffix constants to build the
     * PreferenceStore keys used by hasSceneReminded and the fluid cloud methods.
     */
    var mLastSceneName: String? = null //场景名->作为场景提醒Tips 保存的Key
    /**
     * Non-null while a guide is on screen; checkSceneGuideEnable refuses to start another until
     * releaseSceneGuide clears it.
     */
    var mSceneGuideView: SceneGuideView? = null
    private const val REMIND_DELAY = 6000L
    private const val NUMBER_THREE = 3
    const val KEY_SCENE_EXTRA = "SceneExtra"
    const val KEY_SCENE_PAGE_EXTRA = "ScenePageExtra"
    const val KEY_SCENE_NAME = "SceneName"
    const val KEY_SCENE_TITLE= "SceneTitle"
    const val KEY_SCENE_TITLE_TRANSLATED="TitleTranslated"
    const val KEY_SCENE_SUBTITLE_TITLE="sceneSubtitle"
    const val KEY_SCENE_SUBTITLE_TRANSLATED = "SubTitleTranslated"
    const val KEY_PICTURE_LINK = "PictureLink"
    const val KEY_SCENE_FUNCTION_LIST = "SceneFunctionList"
    const val KEY_SCENE_COMP = "SceneComponent"
    const val KEY_SCENE_GUIDANCE = "SceneGuidance"
    const val KEY_SCENE_IS_WHOLE_PACKAGE = "IsWholePackage"
    private const val KEY_SCENE_GUIDE_SHOW = "key_scene_guide_show"
    /**
     * Its packageName is captured when a reminder is scheduled and compared again when the delayed
     * runnable fires, so a reminder is dropped if the scene changed meanwhile.
     */
    var mLastSceneComponent: ComponentName? = null
    var mSceneMap: Map<Any, Any>? = null
    private var mCurrentSceneTitle: String? = null
    private var mCurrentSceneSubTitle: String? = null
    private var mCurrentSceneTitleTranslated: String? = null
    private var mCurrentSceneSubTitleTranslated: String? = null
    private var mCurrentScenePictureLink: String? = null
    var mSceneGuideRunnable: Runnable? = null
    var mSceneGuideShowingRunnable: Runnable? = null

    var mIsScenePageForWholePackage: Boolean? = false
    var mIsSceneGuidanceEnable: Boolean? = false


    //场景轮询界面的引导是否可以展示（入口引导和气泡Tips对应的方法名 showSceneRemindAnim）
    fun isMeetSceneRemindCommonCondition():Boolean{
        // 儿童模式下不显示
        val mIsInChildrenMode = CommonSettingsValueProxy.getChildrenModeState(App.sContext) == 1

        // 挤压拖拽的情况下不显示
        if (OplusScreenDragUtil.isDragState()){
            // Children mode is read before this check, but either condition alone makes the
            // reminder ineligible.
            return false
        }

        if (mIsInChildrenMode) {
            return false
        }

        return true
    }

    fun sceneTitleAvailable(checkTranslated: Boolean = true): Boolean {
        return true
    }

    //返回至少有一个场景能力被点击(存在过轮询条件可以展示过提示不作判断)
    fun hasSceneFunctionClicked(sceneName: String?, fluidCloudBean: OnlineEntryBean? = null): Boolean{
        if(fluidCloudBean != null && sceneName != null) {
            // The key is scene name + alias name + click suffix, so clicks are counted per
            // scene/entry pair; a null bean or null name always gives false.
            if (PreferenceStore.getInt(sceneName + fluidCloudBean.aliasName + SP_CLICK_COUNT_SUFFIX) > 0) {
                return true
            }
        }
        return false
    }

    //返回对应场景Tip是否展示过了
    fun hasSceneReminded(sceneName: String?): Boolean{
        //此处做空值保护
        if (sceneName == null) {
            // Treating a null name as already reminded keeps showSceneRemindAnim from ever
            // scheduling a tip for an unknown scene.
            return true
        }
        // The value 1 is written by the delayed runnable in showSceneRemindAnim only after the
        // guide actually played.
        return PreferenceStore.getInt(sceneName + SP_COUNT_SUFFIX) == 1
    }

    //设置场景信息
    fun setLastScene(sceneMap: Map<Any, Any>?) {
        DebugLog.d(TAG,"setLastScene ${DebugLog.encode(sceneMap?.toString())} ${sceneMap?.size.toString()}")
        mSceneMap = sceneMap
        // This runs with the name left by the previous call, before the fields below are replaced
        // from the new map.
        dealSpecialSceneCase(mLastSceneName)

        val functionList = sceneMap?.get(KEY_SCENE_FUNCTION_LIST) as? List<*>
        // A scene counts only if its function list is a non-empty List; a missing key, a wrong
        // type or an empty list all take the reset branch.
        if (functionList?.isNotEmpty() == true) {
            mLastSceneName = sceneMap?.get(KEY_SCENE_NAME) as? String
            mCurrentSceneTitleTranslated = sceneMap?.get(KEY_SCENE_TITLE_TRANSLATED) as? String
            mCurrentSceneSubTitleTranslated = sceneMap?.get(KEY_SCENE_SUBTITLE_TRANSLATED) as? String
            mCurrentScenePictureLink = sceneMap?.get(KEY_PICTURE_LINK) as? String
            mCurrentSceneTitle = sceneMap?.get(KEY_SCENE_TITLE) as? String
            mCurrentSceneSubTitle = sceneMap?.get(KEY_SCENE_SUBTITLE_TITLE) as? String
            mLastSceneComponent = sceneMap?.get(KEY_SCENE_COMP) as? ComponentName
            // The safe cast yields null when the key is absent or not a Boolean;
            // showSceneRemindAnim only treats true as whole-package.
            mIsScenePageForWholePackage = sceneMap?.get(KEY_SCENE_IS_WHOLE_PACKAGE) as? Boolean
            // Guidance is enabled only when the value is the Int 1; any other number, type or a
            // missing key gives false.
            mIsSceneGuidanceEnable = (sceneMap?.get(KEY_SCENE_GUIDANCE) as? Int == 1)
        } else {
            mLastSceneName = null
            mCurrentSceneTitleTranslated = null
            mCurrentSceneSubTitleTranslated = null
            mCurrentScenePictureLink = null
            mCurrentSceneTitle = null
            mCurrentSceneSubTitle = null
            mLastSceneComponent = null
            mIsScenePageForWholePackage = false
            mIsSceneGuidanceEnable = false
        }
    }

    fun getScenePictureLink(): String? {
        // Null is mapped to an empty string, so the nullable return type never actually carries
        // null; the three getters below do the same.
        return mCurrentScenePictureLink ?: ""
    }

    fun getSceneSubTitle() : String?{
        return mCurrentSceneSubTitleTranslated ?: ""
    }

    fun getSceneTitle() : String?{
        // The title is a fixed resource string and does not depend on the current scene map.
        return DisplayUtil.getString(R.string.coloros_ep_settings_floatbar_dynamic_function_title)
    }

    fun getRealSceneSubTitle():String?{
        return mCurrentSceneSubTitle ?: ""
    }

    fun getRealSceneTitle():String?{
        return mCurrentSceneTitle ?: ""
    }

    //视频会议场景：距上次提示超过一天时，弹出会议优化Toast
    fun dealSpecialSceneCase(sceneName: String?) {
        if (sceneName?.contains(VIDEO_MEET_SCENE_NAME) == true){
            val currentTime: Long = System.currentTimeMillis()
            // abs makes the gap count in either direction, so a clock moved backwards by more than
            // a day also triggers the toast. Example: last toast at 10:00, now 11:00 next day → 25
            // h > 24 h → toast.
            if (abs(PreferenceStore.getLong(SP_CONFERENCE_TOAST_COUNT) - currentTime) > ONE_DAY_TIME) {
                runDelayed {
                    ToastManager.showToast(R.string.conference_optimal_toast)
                }
                // The timestamp is written right away, while the toast itself is deferred by
                // runDelayed.
                PreferenceStore.putLong(SP_CONFERENCE_TOAST_COUNT, currentTime)
            }
        }
    }

    fun updateFluidCloudRemindFrequency(sceneName: String?, fluidCloudBean: OnlineEntryBean? = null){
        if (fluidCloudBean == null || sceneName == null) {
            return
        }
        var ignoreTimes = PreferenceStore.getInt(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_COUNT_SUFFIX)
        // The count grows up to one above FLUID_CLOUD_IGNORE_MAX_COUNT and then stays there.
        // Example: stored 3 → becomes 4; stored 4 → left as 4.
        if(ignoreTimes <= FLUID_CLOUD_IGNORE_MAX_COUNT) {
            ignoreTimes++
            PreferenceStore.putInt(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_COUNT_SUFFIX, ignoreTimes)
        }
        // Each call restarts the 24-hour window that checkFluidCloudRemindFrequency measures.
        PreferenceStore.putLong(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_TIME_SUFFIX, System.currentTimeMillis())
        // This click flag is keyed by the bean's name, not the scene/alias pair, and it is the key
        // that checkFluidCloudRemindFrequency and setFluidCloudRemindClicked use.
        PreferenceStore.putInt(fluidCloudBean.name + SP_FLUID_CLOUD_CLICK_COUNT_SUFFIX, 0)
    }



    fun checkFluidCloudRemindFrequency(sceneName: String?, fluidCloudBean: OnlineEntryBean? = null): Boolean{
        if (fluidCloudBean == null || sceneName == null) {
            return false
        }
        val rememberTime = PreferenceStore.getLong(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_TIME_SUFFIX)
        // Within 24 hours of the stored time the answer is always false. Example: stored at 10:00,
        // checked at 09:00 the next day → 23 h → false.
        if(abs(System.currentTimeMillis() - rememberTime) > MIN_SCENE_MEET_REMIND_TIME){
            //距离上次提示超过24小时 再次判断是否有点击
            val isRemindClicked = PreferenceStore.getInt(fluidCloudBean.name + SP_FLUID_CLOUD_CLICK_COUNT_SUFFIX) > 0
            DebugLog.d(TAG,"checkFluidCloudRemindFrequency isRemindClicked:" + isRemindClicked)
            if(isRemindClicked){
                // After a click the counter and time are zeroed. A stored time of 0 puts the next
                // check past the 24-hour gate right away, as long as the clock is more than a day
                // past 0.
                PreferenceStore.putInt(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_COUNT_SUFFIX, 0)
                PreferenceStore.putLong(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_TIME_SUFFIX, 0)
                return true
            }else{
                val ignoreTimes = PreferenceStore.getInt(sceneName + fluidCloudBean.aliasName + SP_FLUID_CLOUD_COUNT_SUFFIX)
                // Example: a counter of 2 allows a reminder; 3 or 4, as written by
                // updateFluidCloudRemindFrequency, blocks it until a click resets the counter.
                val canRemindFluidCloud = ignoreTimes < 3   //判断一天内是否弹出次数大于3
                DebugLog.d(TAG,"fluidCloud checkFluidCloudRemindFrequency remind ignore count:" + ignoreTimes)
                if(canRemindFluidCloud){
                    return true
                }
                return false
            }
        }
        DebugLog.d(TAG,"fluidCloud checkFluidCloudRemindFrequency failure case before 24 hours")
        return false
    }

    fun setFluidCloudRemindClicked(sceneFunctionName: String) {
        // The caller's name must match the fluidCloudBean.name used by the two methods above, or
        // the flag is never read.
        PreferenceStore.putInt(sceneFunctionName + SP_FLUID_CLOUD_CLICK_COUNT_SUFFIX, 1)
    }

    /**
     * isAnimEnable is evaluated first and lazily, so the caller's own condition decides before any
     * shared state is inspected.
     */
    private fun checkSceneGuideEnable(tag: String, isAnimEnable: () -> Boolean): Boolean {
        if (!isAnimEnable.invoke()) {
            DebugLog.d(tag,"SceneGuide return, Animation is not enable")
            return false
        }
        if (mIsSceneGuidanceEnable != true) {
            DebugLog.d(tag,"SceneGuide return, SceneGuidance is not Enable")
            return false
        }
        if (mSceneGuideView != null) {
            DebugLog.d(tag,"SceneGuide return, Animation is playing")
            return false
        }
        if (DisplayUtil.isCompatLandScape()) {
            DebugLog.d(tag,"SceneGuide return, isCompatLandScape")
            return false
        }
        if (WindowUtil.isTipShowing()) {
            DebugLog.d(tag,"SceneGuide return, isTipShowing")
            return false
        }
        return true
    }

    fun showSceneRemindAnim(tag: String, show: (Any) -> Boolean) {

        // Both the general conditions and the per-scene "already reminded" flag must pass;
        // otherwise show is called with false right away.
        if(isMeetSceneRemindCommonCondition() && !hasSceneReminded(mLastSceneName)
        ){
            //保存启动调用时的组件名
            val sceneNameOfPlayAnim = mLastSceneComponent?.packageName

            //需要将场景提示做A包延迟处理
            mSceneGuideRunnable?.let {
                // Removing the earlier runnable ensures only one delayed reminder is pending at a
                // time, even if this is called repeatedly.
                ThreadUtil.getHandler().removeCallbacks(it)
            }
            mSceneGuideRunnable = Runnable {
                //判断当前场景是否还是之前的场景
                val currentSceneName = mLastSceneComponent?.packageName
                if(sceneNameOfPlayAnim == currentSceneName){
                    //记录当前是否播放了动画
                    if (show.invoke(true)) {
                        //标记已展示 避免重复展示
                        PreferenceStore.putInt(mLastSceneName + SP_COUNT_SUFFIX,1)
                    }
                }
            }
            // Whole-package scenes wait REMIND_DELAY (6 s); other scenes post with no delay, but
            // still run on the handler rather than inline.
            ThreadUtil.getHandler().postDelayed(mSceneGuideRunnable!!, if (mIsScenePageForWholePackage == true) REMIND_DELAY else 0L)
        }else{
            DebugLog.d(tag,"showSceneRemindAnim disabled statues")
            //无需播放场景提示气泡
            show.invoke(false)
        }
    }

    //播放场景引导动画，forceClosePlayingAnim 为 true 时只关闭正在播放的引导
    fun playSceneGuideAnimation(
        tag: String,
        isLeftSide: Boolean,
        forceClosePlayingAnim: Boolean,
        getAnimView: () -> Any,
        isAnimEnable: () -> Boolean,
        callBackOnAnimStart: () -> Unit,
        callBackOnAnimEnd: () -> Unit,
        callBackOnClick: () -> Unit,
    ) {
        // In close-only mode the method returns whether or not a guide was showing, and never
        // starts a new one.
        if (forceClosePlayingAnim) {
            if (mSceneGuideView != null) {
                DebugLog.d(tag, "SceneGuide forceClosePlayingAnim")
                closeSceneGuideAnimationIfNeeded()
            }
            return
        }
        if (!checkSceneGuideEnable(tag, isAnimEnable)) {
            DebugLog.d(tag, "SceneGuide return, checkSceneGuideDisable")
            return
        }
        DebugLog.d(tag, "SceneGuide is ready")
        showSceneRemindAnim(tag) { isShow ->
            if (isShow as Boolean) {
                // Conditions are checked again because the callback may run up to REMIND_DELAY
                // later, when the guide view, window tip or orientation state may have changed.
                if (!checkSceneGuideEnable(tag, isAnimEnable)) {
                    DebugLog.d(tag, "SceneGuide return, checkSceneGuideDisable")
                    // Returning false here keeps showSceneRemindAnim from marking the scene as
                    // reminded, so it can be offered again.
                    return@showSceneRemindAnim false
                }
                DebugLog.d(tag, "SceneGuide start play")
                StatisticsHelper.onSceneRemindAnimEvent()
                startSceneGuideAnim(
                    isLeftSide, getAnimView.invoke() as SceneGuideView,
                    callBackOnAnimStart, callBackOnAnimEnd, callBackOnClick
                )
            } else {
                DebugLog.d(tag, "SceneGuide showSceneRemindAnim failed case already played")
            }
            // Returning true after starting marks the scene as reminded; in the isShow false
            // branch the return value is not used.
            true
        }
    }

    //关闭场景引导，并标记下次无需自动展开
    fun closeSceneGuideAnimationIfNeeded(forceClose: Boolean = true){
        DebugLog.d(TAG,"closeSceneGuideAnimationIfNeeded.. forceClose $forceClose")
        mSceneGuideView?.apply {
            if (!isClosedAnimatorRunning()) {
                closeAnimator(false, true)
            }
        }

        //不需要再弹场景引导气泡
        setSceneAutoExpanded()
    }

    private fun startSceneGuideAnim(
        isLeftSide: Boolean, sceneGuideView: SceneGuideView,
        callBackOnAnimStart: (() -> Unit)?,
        callBackOnAnimEnd: (() -> Unit)?,
        callBackOnClick: () -> Unit,
    ) {
        // Assigning the view first is what blocks further guides via checkSceneGuideEnable until
        // releaseSceneGuide clears it.
        mSceneGuideView = sceneGuideView
        setGuideViewCallback(callBackOnAnimEnd, callBackOnClick)

        mSceneGuideView?.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Measuring with 0 specs (unspecified) fills measuredWidth and measuredHeight, which
            // the position maths below needs before the view is laid out.
            measure(0, 0)
            callBackOnAnimStart?.invoke()

            //位置修改
            val topMargin = PanelLayoutUtil.getTopMargin(
                CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(
                    App.sContext
                ) == 1,
                PanelLayoutUtil.getBottomSpace()
            )
            val maxHeight = PanelLayoutUtil.getScreenHeight()
            val limitTop = StatusBarUtils.getStatusBarHeight(App.sContext)

            // 获取引导View的顶部位置， (maxHeight - measuredHeight) / 2 是为了获取相对中心位置
            val y = ((maxHeight - measuredHeight) / 2) + topMargin

            // 限制getY 最小值和最大值
            var positionY = y
            // The pair's first value is used as the width for x and the second as the height for
            // the bottom limit.
            val screenSize = WindowUtil.getScreenSize()
            // 底部限制位置
            val bottom = screenSize.second - SCENE_GUIDE_BOTTOM_LIMIT

            // The status bar height sets the lower bound and bottom minus the view height sets the
            // upper bound. Example: screen 2400 → bottom 2200 → max y 1800; y 1100 is kept, y 50
            // becomes the status bar height.
            if (positionY < limitTop) {
                positionY = limitTop
            } else {
                // 是否超过最大的height
                if (positionY > bottom - measuredHeight) {
                    positionY = bottom - measuredHeight
                }
            }

            val resolveValue = DisplayUtil.resolveLeft(isLeftSide)
            isLeft = resolveValue


            // The view sits flush against the resolved side: x is 0 on the left, or screen width
            // minus view width on the right.
            val x = if (resolveValue) 0 else screenSize.first - measuredWidth
            DebugLog.d(TAG,"startSceneGuideAnim $x $positionY $resolveValue leftSide $isLeftSide")
            WindowUtil.updateViewPosition(
                this , x, positionY, sideLayoutParams, true)

            //真实开始播放动画
            startAnimator()

            //标记本次已弹出
            PreferenceStore.putBoolean(KEY_SCENE_GUIDE_SHOW, true)

            //展示一段时间后自动关闭引导
            dealGuideShowTime(callBackOnAnimEnd)
        }
    }

    /**
     * The runnable is created once and reused, and is cleared only by releaseSceneGuide.
     */
    private fun dealGuideShowTime(callBackOnAnimEnd: (() -> Unit)?) {
        if (mSceneGuideShowingRunnable == null) {
            mSceneGuideShowingRunnable = Runnable {
                // On timeout the caller's end callback runs before release, which is the reverse
                // of the onAnimateEnd order set in setGuideViewCallback.
                mSceneGuideView?.closeAnimator {
                    callBackOnAnimEnd?.invoke()
                    releaseSceneGuide()
                }
            }
        }

        mSceneGuideShowingRunnable?.let {
            ThreadUtil.getHandler().removeCallbacks(it)
            // Removing before posting keeps a single pending close and restarts the 3000 ms window
            // on each call.
            ThreadUtil.getHandler().postDelayed(it, GUIDE_VIEW_SHOWING_TIME)
        }
    }

    private fun setGuideViewCallback(
        callBackOnAnimEnd: (() -> Unit)?,
        callBackOnClick: () -> Unit,
    ) {
        mSceneGuideView?.apply {
            // Ending or clicking releases shared state first, so the caller's callback already
            // sees mSceneGuideView as null.
            onAnimateEnd = {
                releaseSceneGuide()
                callBackOnAnimEnd?.invoke()
            }

            onClicked = {
                releaseSceneGuide()
                callBackOnClick.invoke()
            }

            // Removing the runnable pauses the auto-close; againTimeCallback below posts it again
            // for a full GUIDE_VIEW_SHOWING_TIME.
            resetTimeCallback = {
                mSceneGuideShowingRunnable?.let {
                    ThreadUtil.getHandler().removeCallbacks(it)
                }
            }

            againTimeCallback = {
                mSceneGuideShowingRunnable?.let {
                    ThreadUtil.getHandler().removeCallbacks(it)
                    ThreadUtil.getHandler().postDelayed(it, GUIDE_VIEW_SHOWING_TIME)
                }
            }
        }
    }

    /**
     * Removes the view from the window and cancels both the pending start and the pending
     * auto-close, so no stale runnable acts on a later guide.
     */
    internal fun releaseSceneGuide() {
        mSceneGuideView?.apply {
            WindowUtil.removeView(this)
        }
        //清除动画启动Runnable
        mSceneGuideRunnable?.let {
            ThreadUtil.getHandler().removeCallbacks(it)
        }

        //清除动画展示Runnable
        mSceneGuideShowingRunnable?.let {
            ThreadUtil.getHandler().removeCallbacks(it)
        }

        //状态重置
        mSceneGuideRunnable = null
        mSceneGuideShowingRunnable = null

        //gc
        mSceneGuideView = null
    }

    fun needSceneAutoExpand(): Boolean {
        // Returns true only between a guide being shown and the next setSceneAutoExpanded or
        // closeSceneGuideAnimationIfNeeded call.
        return  PreferenceStore.getBoolean(KEY_SCENE_GUIDE_SHOW)
    }

     fun setSceneAutoExpanded() {
         //本次已自动展开,下一次进入面板需要不自动展开。
         PreferenceStore.putBoolean(KEY_SCENE_GUIDE_SHOW, false)
    }

    private const val GUIDE_VIEW_SHOWING_TIME = 3000L //ms
    /**
     * Pixels kept clear at the bottom of the screen when clamping the guide's vertical position.
     */
    private const val SCENE_GUIDE_BOTTOM_LIMIT = 200
}

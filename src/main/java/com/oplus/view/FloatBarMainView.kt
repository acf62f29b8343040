package com.oplus.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import kotlin.math.min

class FloatBarMainView {



    /**
     * The runnable shows the tooltip accessibility text for move handler.
     */
    private inner class HoldTipRunnable : Runnable {
        override fun run() {
            // The lambda's result is the filter condition. The tooltip appears only while the bar
            // is showing and visible in portrait.
            mUserDataBinder.showToolTip(4) {
                (mState == State.FLOAT_BAR_SHOWING
                        && mFloatBarShowState
                        && ResourceUtil.isCompatPortrait()).also { isFilter ->
                    if (isFilter) {
                        // The tooltip opens away from the side the bar is on.
                        WindowUtil.showToolTips(mFloatBar, 0, 0, !isLeftSide(),
                            ResourceUtil.getString(R.string.coloros_ep_settings_move_float_bar_description))
                    }
                }
            }
        }
    }


    private inner class SceneGuideCallback(
            private val status: Boolean
    ) : (Any?) -> Boolean {
        override fun invoke(it: Any?): Boolean {
            // A null or non-Boolean argument throws here.
            if (it as Boolean) {
                if (!checkSceneGuideEnable(status)) {
                    // The flag is cleared here too, so later calls also skip until it is armed
                    // again.
                    mIsReadySceneRemind = false
                    DebugLog.d("FloatBarMainView", "SceneGuide1 return, checkSceneGuideDisable")
                    return false
                }
                if (!mIsReadySceneRemind) {
                    DebugLog.d("FloatBarMainView", "SceneGuide1 return, SceneRemind is off")
                    return false
                }
                // The flag is cleared before playing, so one arming plays the guide at most once.
                mIsReadySceneRemind = false
                DebugLog.d("FloatBarMainView", "SceneGuide start play")

                val lScreenSize: Pair<Int, Int> = WindowUtil.screenSize
                StatisticsHelper.onSceneRemindAnimEvent()
                // The float bar stays hidden while the guide runs, and appearFloatBar() brings it
                // back when the guide finishes.
                disappearFloatBar()
                val lSceneGuide: CustomDrawableUnit? = mMainPanel.sceneGuideAnimationUnit
                // This is kept in a field so the end callback can restore and hide the same unit.
                mSceneGuideAnimationUnit = lSceneGuide
                if (lSceneGuide == null) {
                    return false
                }
                post {
                    lSceneGuide.run {
                        if (isLeftSide()) {
                            // The unit starts fully off-screen on the float bar's side.
                            translationX = -measuredWidth.toFloat()
                        } else {
                            translationX = lScreenSize.first.toFloat()
                        }
                        // This centres the unit on the float bar, clamped so its bottom stays
                        // above the navigation bar. For example, verticalPosition 600, bar height
                        // 100 and unit height 300 give 500. A 2400 px screen with a 100 px
                        // navigation bar caps the value at 2000.
                        translationY = min(verticalPosition + mFloatBar.measuredHeight / 2F  - measuredHeight / 2F,
                                (WindowUtil.screenHeight - StatusBarUtils.getRealNavigationBarHeight(App.sContext) - measuredHeight).toFloat())
                        WindowUtil.showDrawableUnit(this)
                        val lAnimator: ValueAnimator = getCommonAnimator(this)!!
                        // The animator is shared, so old listeners are removed before cancel();
                        // otherwise cancelling would fire the previous run's onCancel callbacks.
                        lAnimator.removeAllUpdateListeners()
                        lAnimator.removeAllListeners()
                        lAnimator.cancel()
                        val lOriginX: Float = translationX
                        val lDstX: Float = if (isLeftSide()) {
                            WindowUtil.windowGap
                        } else {
                            // With screen width 1080, unit width 400 and gap 16, the unit stops at
                            // 664.
                            lScreenSize.first - measuredWidth - WindowUtil.windowGap
                        }
                        if (view is RecyclerView) {
                            (view as? RecyclerView)?.run {
                                // -1 leaves the range empty when there is no adapter
                                val lCount: Int = adapter?.itemCount ?: -1
                                // The range includes lCount, one past the last position. Positions
                                // without a bound holder, including that one, return null and are
                                // skipped.
                                for (i in 0..lCount) {
                                    findViewHolderForAdapterPosition(i)?.run {
                                        itemView.translationX = 0f
                                        itemView.background = ResourceUtil.getDrawable(R.drawable.outline)
                                        view?.layoutParams?.width = ResourceUtil.getDimension(R.dimen.coloros_ep_guide_scene_list_width)
                                        itemView.layoutParams.width = ResourceUtil.getDimension(R.dimen.coloros_ep_guide_scene_item_width)
                                        with(view?.findViewById(R.id.img) as ImageView) {
                                            (layoutParams as LinearLayout.LayoutParams).leftMargin = ResourceUtil.getDimension(R.dimen.coloros_ep_scene_item_vertical_outside_padding)
                                            // Reassigning layoutParams makes the margin change
                                            // take effect.
                                            layoutParams = layoutParams
                                        }
                                        (view?.findViewById(R.id.txt) as TextView?)?.run {
                                            setPadding(paddingStart - 4, paddingTop, paddingRight, paddingBottom)
                                        }
                                    }
                                }
                            }
                        }
                        lAnimator.addUpdateListener {
                            move(it.animatedValue as Float, translationY)
                            WindowUtil.invalidateShowing()
                        }
                        lAnimator.setFloatValues(lOriginX, lDstX)
                        lAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
                        lAnimator.duration = 800
                        // Runs on end or cancel. Listeners are removed before cancel() so this
                        // callback is not re-entered. The unit then slides back to its origin
                        // after a 2500 ms hold, taking 470 ms.
                        val doLast: (Animator) -> Unit = { _ ->
                            lAnimator.removeAllListeners()
                            lAnimator.cancel()
                            lAnimator.setFloatValues(lDstX, lOriginX)
                            lAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.5f, 1.0f)
                            lAnimator.duration = 470
                            val doAllLast: (Animator) -> Unit = { _ ->
                                mSceneGuideAnimationUnit?.let { lUnit ->
                                    if (view is RecyclerView) {
                                        (lUnit.view as RecyclerView).run {
                                            // -1 leaves the range empty when there is no adapter
                                            val lCount: Int = adapter?.itemCount ?: -1
                                            for (i in 0..lCount) {
                                                findViewHolderForAdapterPosition(i)?.run {
                                                    itemView.background = ResourceUtil.getDrawable(R.drawable.scene_item_background)
                                                    // -1 is MATCH_PARENT, restoring the list to full
                                                    // width.
                                                    view?.layoutParams?.width = -1
                                                    itemView.layoutParams.width = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)
                                                    with(view?.findViewById(R.id.img) as ImageView) {
                                                        (layoutParams as LinearLayout.LayoutParams).leftMargin = 0
                                                        layoutParams = layoutParams
                                                    }
                                                    (view?.findViewById(R.id.txt) as TextView?)?.run {
                                                        // This undoes the 4 px taken off the start padding
                                                        // when the guide began, so the two offsets must stay
                                                        // equal.
                                                        setPadding(paddingStart + 4, paddingTop, paddingRight, paddingBottom)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The shared animator is detached once the guide is gone.
                                    setCommonAnimator(lUnit, null)
                                    WindowUtil.hideDrawableUnit(lUnit)
                                    mSceneGuideAnimationUnit = null

                                    playHintAnimation(true, false)
                                }
                                appearFloatBar()
                            }
                            lAnimator.addListener(onEnd = doAllLast, onCancel = doAllLast)
                            lAnimator.startDelay = 2500
                            lAnimator.start()
                        }
                        // Listening for cancel as well as end means an interrupted slide-in still
                        // goes on to the slide-out and the float bar restore.
                        lAnimator.addListener(onEnd = doLast, onCancel = doLast)
                        lAnimator.start()
                    }
                }
            } else {
                DebugLog.d("FloatBarMainView", "SceneGuide already played")
            }
            // A false argument (guide already played) also returns true.
            return true
        }
    }
}

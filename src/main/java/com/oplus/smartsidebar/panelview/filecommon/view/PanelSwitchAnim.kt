/*
 * Animates a side panel opening and closing by sliding cloned views apart from, or back onto, an
 * anchor icon, while fading the anchor and the panel. Implementers supply the clone list, the size
 * and layout callbacks, and add or remove clones as children; the default methods here compute
 * each frame. Every frame writes the clones' loc bounds and the shared animatingHeight,
 * animatingUpperViewBottom and animatingUnderViewTop fields, reports the new height and top
 * through onPanelHeightChanged, then requests a layout. isPanelAnimating is shared state:
 * refreshCloneViews reads it to skip rebuilding, and animateAnchorIcon reads it to choose a start
 * delay. Collapse ends by removing the clones and calling onExit and onDestroy; expand ends by
 * removing them and calling expandAnimEnd.
 */
package com.oplus.smartsidebar.panelview.filecommon.view

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.view.View
import android.view.ViewGroup
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.animation.f_2
import com.oplus.smartsidebar.panelview.filebag.utils.PopupWindowUtil
import com.oplus.smartsidebar.panelview.filebag.view.custom.CloneView
import com.oplus.smartsidebar.utils.getAddAnimator

private const val TAG = "FilePanelAnim"

/**
 * 面板展开和面板收起动画帮助类。
 * 面板收起动画：[collapsePanelAnimator]
 * 面板展开动画：[expandPanelAnimator]
 * 展开和收起锚点图标的动画： [animateAnchorIcon]
 * 展开和收起面板透明度动画的：[animatePanelAlpha]
 * 填充被动画拷贝的动画拷贝View并被平移出的View的包装类：[CloneView]
 */
interface PanelSwitchAnim {

    /**
     * 被动画拷贝的View。list包含三部分：
     * 1. 引起展开折叠的锚点图标；
     * 2. 放置在锚点图标区域上方的View
     * 3. 放置在锚点图标下方区域的View
     */
    val cloneViewList: ArrayList<CloneView>
    /**
     * 锚点View对应的CloneView实例
     */
    var anchorView: CloneView?

    /**
     * 面板View的最大高度。
     */
    val getMaxHeightCallback: (() -> Int)?

    /**
     * 面板收起状态下的高度。
     */
    val getHeightCallback: (() -> Int)?

    /**
     * 重新生成被动画平移的拷贝View，收起动画开始前调用。
     */
    val getCloneViewsCallback: (() -> ArrayList<CloneView>)?
    /**
     * 展开动画播放完成的回调
     */
    val expandAnimEnd: (() -> Unit)?

    /**
     * 添加动画拷贝的View
     */
    fun addChildView(view: View)
    /**
     * 移除动画拷贝的View
     */
    fun removeChildView(view: View)

    /**
     * 面板View，展开时透明度渐变为1，收起时渐变为0。
     */
    val panelView: View

    /**
     * 是否正在进行平移动画的标记
     */
    var isPanelAnimating: Boolean

    /**
     * 返回面板布局顶部的起始值和结束值，参数表示是否展开。
     */
    val getPanelLayoutTopCallback: ((Boolean) -> Pair<Int, Int>)?
    /**
     * 动画每帧及结束时回调面板的新高度和新的布局顶部位置。
     */
    val onPanelHeightChanged: ((isExpand: Boolean, animation: Float, newHeight: Int, newLayoutTop: Int) -> Unit)?

    /**
     * 展开时锚点图标透明度动画的进度回调。
     */
    val onAlphaChanged: ((isExpand: Boolean, animation: Float) -> Unit)?

    /**
     * 收起动画结束后回调，表示面板关闭。
     */
    val onExit: (() -> Unit)?
    fun onDestroy()

    /**
     * 动画过程中的高度值
     */
    var animatingHeight: Int
    /**
     * 动画过程中上方区域View的底部位置
     */
    var animatingUpperViewBottom: Int
    /**
     * 动画过程中下方区域View的顶部位置
     */
    var animatingUnderViewTop: Int

    /**
     * 锚点图标的透明度动画。展开时渐隐，收起时渐显。
     */
    private fun animateAnchorIcon(isExpand: Boolean, isPlayAnim: Boolean = true) {
        // On expand the fade always starts from 1, but on collapse it starts from the anchor's
        // current alpha. A collapse that follows refreshCloneViews therefore starts from 0,
        // because that method has just set the anchor's alpha to 0.
        val newAlpha = if (isExpand) 0.0f else 1.0f
        val oldAlpha = if (isExpand) 1.0f else anchorView?.alpha ?: 0.0f

        // The animator only supplies a 0 to 1 fraction. The alpha itself is interpolated by hand
        // between oldAlpha and newAlpha in the update listener.
        val currentValue = anchorView?.getAddAnimator()

        // Listeners are removed before cancel(), so cancelling an earlier run on this animator
        // does not fire that run's doLast and overwrite the new state.
        currentValue?.removeAllUpdateListeners()
        currentValue?.removeAllListeners()
        currentValue?.cancel()
        currentValue?.setFloatValues(0.0f, 1.0f)
        currentValue?.addUpdateListener { valueAnimator ->
            val animationFloat = valueAnimator.animatedFraction
            // Example: collapsing from alpha 0.4 at fraction 0.5 gives 0.4 + (1 - 0.4) * 0.5 =
            // 0.7.
            anchorView?.alpha = oldAlpha + (newAlpha - oldAlpha) * animationFloat
            if (isExpand) {
                // Progress is reported to onAlphaChanged only while expanding; a collapse fades
                // silently.
                onAlphaChanged?.invoke(true, valueAnimator.animatedFraction)
            }
        }

        // Runs on both end and cancel, so the anchor always settles at its target alpha and the
        // listeners are dropped even if the fade is interrupted.
        val doLast = { _: Animator ->
            DebugLog.d(TAG, "animateAnchorIcon doLast")
            anchorView?.alpha = newAlpha
            if (isExpand) {
                onAlphaChanged?.invoke(true, 1.0f)
            }
            currentValue?.removeAllUpdateListeners()
            currentValue?.removeAllListeners()
        }
        val animatorListener: AnimatorListener = object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }
        }
        currentValue?.addListener(animatorListener)
        currentValue?.duration = 200L
        currentValue?.interpolator = c_2()
        //收起且面板未在动画中时延迟播放
        if (!isExpand&&!isPanelAnimating){
            currentValue?.startDelay = 300L
        } else {
            currentValue?.startDelay = 0L
        }
        // With isPlayAnim false the animator is never started; doLast is called directly so the
        // anchor jumps to its end alpha.
        if (isPlayAnim) currentValue?.start() else currentValue?.let { doLast.invoke(it) }
    }

    /**
     * 面板透明度动画。展开时渐显，收起时渐隐。
     */
    private fun animatePanelAlpha(isExpand: Boolean, isPlayAnim: Boolean = true) {
        val newAlpha = if (isExpand) 1.0f else 0.0f
        // Expand always fades up from 0, matching expandPanel forcing panelView.alpha to 0;
        // collapse fades down from whatever alpha the panel currently has.
        val oldAlpha = if (isExpand) 0.0f else panelView.alpha
        val currentValue = panelView.getAddAnimator()

        currentValue?.removeAllUpdateListeners()
        currentValue?.removeAllListeners()
        currentValue?.cancel()
        currentValue?.setFloatValues(0.0f, 1.0f)
        currentValue?.addUpdateListener { valueAnimator ->
            val animationFloat = valueAnimator.animatedFraction
            // Same hand interpolation as the anchor fade: for example, collapsing from 1 at
            // fraction 0.25 gives alpha 0.75.
            panelView.alpha = oldAlpha + (newAlpha - oldAlpha) * animationFloat
        }
        val doLast = { _: Animator ->
            DebugLog.d(TAG, "animatePanelAlpha doLast")
            panelView.alpha = newAlpha
            currentValue?.removeAllUpdateListeners()
            currentValue?.removeAllListeners()
        }
        val animatorListener: AnimatorListener = object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }
        }
        currentValue?.addListener(animatorListener)
        currentValue?.duration = 217L
        currentValue?.interpolator = c_2()
        if (isExpand) {
            //展开时延时显示
            currentValue?.startDelay = 283L
        } else {
            currentValue?.startDelay = 0L
        }
        if (isPlayAnim) currentValue?.start() else currentValue?.let { doLast.invoke(it) }
    }

    /**
     * 面板折叠动画。将拷贝的View上下平移。
     */
    private fun collapsePanel(
        bottomLayoutGroup: ViewGroup,
        animationCallBack: ((isExpand: Boolean, animationFloat: Float) -> Unit)?
    ) {
        DebugLog.d(TAG, "collapsePanel")
        PopupWindowUtil.dismissAllAsync()
        // If a collapse is already running with clones present, refreshCloneViews keeps the
        // existing clones instead of rebuilding them.
        refreshCloneViews()

        //面板高度从当前测量高度变化到收起状态的高度
        val heightVar = bottomLayoutGroup.measuredHeight
        val heightVarStart = getHeightCallback?.invoke() ?: 0
        // This is usually negative. Example: measured 800 and collapsed 200 give -600, so at
        // fraction 0.5 the reported panelHeight is 800 - 300 = 500.
        val heightVarAnimating = heightVarStart - heightVar
        //动画高度从panelView的高度变化到锚点图标的高度
        val panelViewHeight = panelView.measuredHeight
        // The gap between the upper and lower groups shrinks from the panel's height to the
        // anchor's height. For example, 600 and 100 give a delta of -500.
        val panelViewHeightAnimating = (anchorView?.initLoc?.height() ?: 0) - panelViewHeight


        //面板布局顶部的起始值和结束值
        val panelLayoutTopCallback = getPanelLayoutTopCallback?.invoke(false)
        val panelLayoutTopVarStart = panelLayoutTopCallback?.first ?: 0
        val panelLayoutTopVarEnd = panelLayoutTopCallback?.second ?: 0
        val panelLayoutTopVarAnimating = panelLayoutTopVarEnd - panelLayoutTopVarStart

        // The upper group's bottom edge moves from 0 down to the anchor's initial top. If there is
        // no anchor, it moves to the panel's measured height.
        val anchorViewBottom = anchorView?.initLoc?.top ?: panelView.measuredHeight
        val anchorViewHeight = anchorView?.initLoc?.height() ?: 0

        // Clones in the ANCHOR region, or in any region other than UP or DOWN, go into neither
        // list and are not moved per frame.
        val upperViewList = arrayListOf<CloneView>()
        cloneViewList.forEach {
            when (it.viewRegion) {
                CloneView.ViewRegion.UP -> {
                    upperViewList.add(it)
                }
                else -> {}
            }
        }

        val underViewList = arrayListOf<CloneView>()
        cloneViewList.forEach {
            when (it.viewRegion) {
                CloneView.ViewRegion.DOWN -> {
                    underViewList.add(it)
                }
                else -> {}
            }
        }
        // This is set before the animator starts so that the calls in collapsePanelAnimator that
        // run after this method see the flag.
        isPanelAnimating = true

        val currentValue = bottomLayoutGroup.getAddAnimator()

        currentValue?.removeAllUpdateListeners()
        currentValue?.removeAllListeners()
        currentValue?.cancel()
        currentValue?.setFloatValues(0.0f, 1.0f)
        currentValue?.addUpdateListener { valueAnimator ->
            val animationFloat = valueAnimator.animatedFraction
            animationCallBack?.invoke(false, animationFloat)
            animatingHeight = panelViewHeight + (animationFloat * panelViewHeightAnimating).toInt()
            animatingUpperViewBottom = 0 + (animationFloat * anchorViewBottom).toInt()
            // The lower group always starts exactly animatingHeight below the upper group's
            // bottom. Example: fraction 0.5, anchor top 300, heights 600 to 100 give upper bottom
            // 150, height 350 and under top 500.
            animatingUnderViewTop = animatingUpperViewBottom + animatingHeight

            //anchorView的bottom为underViewTop
            anchorView?.loc?.bottom = animatingUnderViewTop
            // The anchor sits directly on top of the lower group, with its own initial height.
            anchorView?.loc?.top = animatingUnderViewTop - anchorViewHeight

            //同一帧里更新上下区域View的top和bottom值
            upperViewList.forEach {
                // Upper clones keep their recorded anchorDistance gap above the moving bottom
                // edge, so the whole group slides as one block.
                it.loc.top = animatingUpperViewBottom - it.anchorDistance - it.viewHeight
                it.loc.bottom = animatingUpperViewBottom - it.anchorDistance
            }
            underViewList.forEach {
                it.loc.top = animatingUnderViewTop + it.anchorDistance
                it.loc.bottom = animatingUnderViewTop + it.anchorDistance + it.viewHeight
            }

            //面板布局新的顶部位置，外层来实现具体的赋值逻辑。
            val panelLayoutTop =
                panelLayoutTopVarStart + (animationFloat * panelLayoutTopVarAnimating).toInt()
            //面板新的高度
            val panelHeight = heightVar + (animationFloat * heightVarAnimating).toInt()

            onPanelHeightChanged?.invoke(false, animationFloat, panelHeight, panelLayoutTop)

            // A layout is requested on every frame so the group is laid out again with the new
            // bounds.
            bottomLayoutGroup.requestLayout()
        }

        // This also runs on cancel, so an interrupted collapse still clears the clones, reports
        // the collapsed height and top, and closes the panel through onExit and onDestroy.
        // animatingUnderViewTop is left at the collapsed height rather than 0.
        val doLast = { _: Animator ->
            animatingHeight = 0
            animatingUpperViewBottom = 0
            animatingUnderViewTop = heightVarStart
            animationCallBack?.invoke(false, 1.0f)
            cloneViewList.forEach {
                removeChildView(it)
            }
            cloneViewList.clear()
            anchorView = null
            onPanelHeightChanged?.invoke(false, 1.0f, heightVarStart, panelLayoutTopVarEnd)
            isPanelAnimating = false
            bottomLayoutGroup.requestLayout()
            onExit?.invoke()
            onDestroy()
            currentValue?.removeAllUpdateListeners()
            currentValue?.removeAllListeners()
        }
        val animatorListener: AnimatorListener = object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }
        }
        currentValue?.addListener(animatorListener)
        currentValue?.duration = 400L
        currentValue?.interpolator = f_2()
        currentValue?.start()
    }

    /**
     * 面板收起全部动画。
     */
    fun collapsePanelAnimator(
        view: ViewGroup,
        animationCallBack: ((isExpand: Boolean, animationFloat: Float) -> Unit)? = null
    ) {
        // The order matters: collapsePanel rebuilds the clones and sets the anchor's alpha to 0,
        // which the icon fade then starts from.
        collapsePanel(view, animationCallBack)
        animateAnchorIcon(false)
        animatePanelAlpha(false)
    }

    /**
     * 面板展开动画。将拷贝的View上下平移。
     */
    private fun expandPanel(
        bottomLayoutGroup: ViewGroup,
        isPlayAnim: Boolean,
        animationCallBack: ((isExpand: Boolean, animationFloat: Float) -> Unit)?
    ) {
        DebugLog.d(TAG, "expandPanel anchorView is not null " + (anchorView != null))
        // On expand the gap grows from the anchor's own height to the maximum height, for example
        // from 100 to 900.
        val upperViewBottomVarStart = anchorView?.viewHeight ?: 0
        val upperViewBottomVarEnd = getMaxHeightCallback?.invoke() ?: 0
        val upperViewBottomVarAnimating = upperViewBottomVarEnd - upperViewBottomVarStart

        //上方区域View的底部从锚点图标顶部移动到0
        val anchorViewTop = anchorView?.initLoc?.top ?: 0
        // The upper group's bottom moves from the anchor's initial top up to 0. With a top of 300,
        // it is at 150 at fraction 0.5.
        val upperViewBottomVar = 0 - anchorViewTop
        //上移中心View合集高度值
        val heightVarStart = getHeightCallback?.invoke() ?: 0
        val heightVarEnd = getMaxHeightCallback?.invoke() ?: 0
        val heightVarAnimating = heightVarEnd - heightVarStart

        val panelLayoutTopCallback = getPanelLayoutTopCallback?.invoke(true)
        val panelLayoutTopVarStart = panelLayoutTopCallback?.first ?: 0
        val panelLayoutTopVarEnd = panelLayoutTopCallback?.second ?: 0
        val panelLayoutTopVarAnimating = panelLayoutTopVarEnd - panelLayoutTopVarStart

        //下方区域View的顶部从锚点图标底部移动到最大高度处
        val underViewTopVar = anchorView?.initLoc?.bottom ?: 0
        // The lower group's top moves from the anchor's initial bottom to the maximum height.
        val underViewTopVarAnimating = heightVarEnd - underViewTopVar

        // Unlike collapse, expand does not call refreshCloneViews; it animates whatever
        // cloneViewList already holds.
        val upperViewList = arrayListOf<CloneView>()
        cloneViewList.forEach {
            when (it.viewRegion) {
                CloneView.ViewRegion.UP -> {
                    upperViewList.add(it)
                }
                else -> {}
            }
        }

        val underViewList = arrayListOf<CloneView>()
        cloneViewList.forEach {
            when (it.viewRegion) {
                CloneView.ViewRegion.DOWN -> {
                    underViewList.add(it)
                }
                else -> {}
            }
        }
        // The real panel is hidden while the clones slide; animatePanelAlpha fades it back in
        // after its delay.
        panelView.alpha = 0.0f
        isPanelAnimating = true

        val currentValue = bottomLayoutGroup.getAddAnimator()

        currentValue?.removeAllUpdateListeners()
        currentValue?.removeAllListeners()
        currentValue?.cancel()
        currentValue?.setFloatValues(0.0f, 1.0f)
        currentValue?.addUpdateListener { valueAnimator ->
            val animationFloat = valueAnimator.animatedFraction
            animationCallBack?.invoke(true, animationFloat)
            animatingHeight = upperViewBottomVarStart + (animationFloat * upperViewBottomVarAnimating).toInt()
            animatingUpperViewBottom = anchorViewTop + (animationFloat * upperViewBottomVar).toInt()
            animatingUnderViewTop = underViewTopVar + (animationFloat * underViewTopVarAnimating).toInt()

            //anchorView的bottom为underViewTop
            anchorView?.loc?.bottom = animatingUnderViewTop
            // The anchor keeps its viewHeight and rides on top of the lower group as that group
            // moves down.
            anchorView?.loc?.top = animatingUnderViewTop - upperViewBottomVarStart

            //同一帧里更新上下区域View的top和bottom值
            upperViewList.forEach {
                it.loc.top = animatingUpperViewBottom - it.anchorDistance - it.viewHeight
                it.loc.bottom = animatingUpperViewBottom - it.anchorDistance
            }
            underViewList.forEach {
                it.loc.bottom = animatingUnderViewTop + it.anchorDistance + it.viewHeight
                it.loc.top = animatingUnderViewTop + it.anchorDistance
            }

            //面板布局新的顶部位置，外层来实现具体的赋值逻辑。
            val panelLayoutTop =
                panelLayoutTopVarStart + (animationFloat * panelLayoutTopVarAnimating).toInt()
            //面板新的高度
            val panelHeight = heightVarStart + (animationFloat * heightVarAnimating).toInt()

            onPanelHeightChanged?.invoke(true, animationFloat, panelHeight, panelLayoutTop)

            bottomLayoutGroup.requestLayout()
        }

        // Like the collapse doLast, this also runs on cancel or when isPlayAnim is false. In those
        // cases the final height heightVarEnd and top are still reported, then expandAnimEnd is
        // called; onDestroy is not called.
        val doLast = { _: Animator ->
            animatingHeight = 0
            animatingUpperViewBottom = 0
            animatingUnderViewTop = 0
            animationCallBack?.invoke(true, 1.0f)
            cloneViewList.forEach {
                removeChildView(it)
            }
            cloneViewList.clear()
            anchorView = null

            onPanelHeightChanged?.invoke(true, 1.0f, heightVarEnd, panelLayoutTopVarEnd)
            isPanelAnimating = false
            bottomLayoutGroup.requestLayout()

            expandAnimEnd?.invoke()
            currentValue?.removeAllUpdateListeners()
            currentValue?.removeAllListeners()
        }
        val animatorListener: AnimatorListener = object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }
        }
        currentValue?.addListener(animatorListener)
        currentValue?.duration = 500L
        currentValue?.interpolator = f_2()
        // With isPlayAnim false the animator is never started, and doLast applies the fully
        // expanded state at once.
        if (isPlayAnim) currentValue?.start() else currentValue?.let { doLast.invoke(it) }
    }

    /**
     * 面板展开全部动画。
     */
    fun expandPanelAnimator(view:ViewGroup, isPlayAnim: Boolean = true,animationCallBack: ((isExpand: Boolean, animationFloat: Float) -> Unit)? = null) {
        // The same isPlayAnim value is passed to all three animations, so a skipped expand jumps
        // the slide, the anchor alpha and the panel alpha together.
        expandPanel(view, isPlayAnim,animationCallBack)
        animateAnchorIcon(true, isPlayAnim)
        animatePanelAlpha(true, isPlayAnim)
    }

    /**
     * 重新获取拷贝的View，并把锚点View放到最大高度处。动画进行中且已有拷贝View时跳过。
     */
    private fun refreshCloneViews() {
        // This guard only applies while a slide is running and clones exist; otherwise the clones
        // are always rebuilt.
        if (isPanelAnimating && cloneViewList.size > 0) {
            DebugLog.d(TAG, "refreshCloneViews $isPanelAnimating cloneViewList.size ${cloneViewList.size}")
            return
        }
        val upperViewBottomVarEnd = getMaxHeightCallback?.invoke() ?: 0
        val newCloneViews = getCloneViewsCallback?.invoke()
        // A null or empty result leaves the current clones and the anchor untouched.
        if (!newCloneViews.isNullOrEmpty()){
            cloneViewList.forEach {
                removeChildView(it)
            }
            cloneViewList.clear()
            cloneViewList.addAll(newCloneViews)
            newCloneViews.forEach { view ->
                addChildView(view)
            }
            // The first clone in the ANCHOR region becomes the anchor. If there is none, the
            // anchor is null and the lines that position it do nothing.
            anchorView = newCloneViews.filter {
                it.viewRegion == CloneView.ViewRegion.ANCHOR
            }.firstOrNull()
            val anchorViewHeight = anchorView?.initLoc?.height() ?: 0
            // The anchor is placed with its bottom at the maximum height and made invisible;
            // animateAnchorIcon then fades it in from 0.
            anchorView?.loc?.bottom = upperViewBottomVarEnd
            anchorView?.loc?.top = upperViewBottomVarEnd - anchorViewHeight
            anchorView?.alpha = 0.0f
        }
    }

    /**
     * Swaps in the given clones unconditionally, ignoring isPanelAnimating. Unlike
     * refreshCloneViews, it leaves the anchor's position and alpha as they are.
     */
    private fun replaceCloneViews(viewList: ArrayList<CloneView>) {
        cloneViewList.forEach {
            removeChildView(it)
        }
        cloneViewList.clear()
        cloneViewList.addAll(viewList)
        cloneViewList.forEach {
            addChildView(it)
        }
        anchorView = cloneViewList.filter {
            it.viewRegion == CloneView.ViewRegion.ANCHOR
        }.firstOrNull()
    }
}

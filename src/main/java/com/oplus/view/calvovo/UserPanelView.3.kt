package com.oplus.view.calvovo

import android.content.Context
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.e.e.c_2
import com.oplus.utils.d_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import com.oplus.view.utils.ResourceUtil

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(), c_2.a_2, IAddStateProvider,
    IEditStateSensitiveChild, ImageDataHandlerGetter {
    private lateinit var mSceneViewDataHandler: ISceneViewDataHandler
    override var mImageDataHandler: IImageDataHandler? = null

    private var mPanelWidth = 0
    private var mHorizontalPanelMargin = 0
    private var mSceneVerticalPadding = 0

    private val BOTTOM_BACK_POSITION_DURATION =
        CalvoVoFloatWindow.ANIMATION_DURATION.toLong()
    private val BOTTOM_BACK_POSITION_INTERPOLATOR: DecelerateInterpolator = DecelerateInterpolator()

    // recently applied
    override var onNotifyRemoved: (String) -> Unit = {}
    override var onNotifyRefresh: () -> Unit = {}

    // scene
    private var mSceneDataShowing = ArrayList<SceneLabelData>()

    var onPanelExpanding: () -> Unit = {}
    var onPanelCollapsing: () -> Unit = {}

    var onSplitDragChanged: (state: Boolean) -> Unit = {}

    lateinit var MIMETYPE_APPLICATION_ACTIVITY: String
        private set
    lateinit var MIMETYPE_APPLICATION_SHORTCUT: String
        private set

    lateinit var EXTRA_SMART_SIDE_BAR_RECT: String
        private set

    private var mMaxHeight = 0
    private var mMaxHeightLandscape = 0

    var doLastRunnable: Runnable? = null

    lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mDragBar: FrameLayout
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentZone: ViewGroup
    lateinit var mRecentDivider: View
    lateinit var mEditDivider: View
    lateinit var mEditText: TextView
    var mUserList: RecyclerView? = null

    var isExpandAnimating = false
    private var mDragVelocity = 0

    var topTmp = 0
    var sceneTopTmp = 0
    private var isTouched = false

    override fun computeScroll() {
        super.computeScroll()
        if (mDragVelocity == 0) {
            return
        }

        val consumed = IntArray(2)
        consumed[1] = 0
        // The panel cell gets first claim on this frame's drag distance. The list then scrolls
        // what is left, and whatever the list cannot take goes back to the panel cell as
        // unconsumed scroll.
        mPanelCell.onNestedPreScroll(mUserList!!, 0, mDragVelocity, consumed, 0)

        var remaining = mDragVelocity - consumed[1]
        val offset = mUserList!!.computeVerticalScrollOffset()
        mUserList!!.scrollBy(0, remaining)
        // The list's real share is read from the change in its scroll offset, because scrollBy
        // stops at the list's ends and can move less than asked.
        consumed[1] += mUserList!!.computeVerticalScrollOffset() - offset
        remaining = mDragVelocity - consumed[1]
        mPanelCell.onNestedScroll(mUserList!!, 0, 0, 0, remaining, 0, consumed)

        // Invalidating schedules another computeScroll, so the drag keeps stepping every frame
        // until mDragVelocity is 0. mUserList must be set whenever the velocity is non-zero.
        invalidate()
    }

    private fun setupPanelCell() {
        mPanelCell.setStretchBack {
            stretchBack(it)
        }
        mPanelCell.getStretchedLen = {
            getStretchedLen()
        }
        mPanelCell.appendStretchLen = {
            appendStretchLen(it)
        }
    }

    private fun stretchBack(panelScroll: PanelNestedScrollView) {
        // While a finger is down the stretch follows the touch, so no spring-back starts.
        if (!isTouched) {
            val stretchedLength = getStretchedLen()
            // The animator is shared through mEditText and must already be stored there, or this
            // throws.
            val animator =
                getCommonAnimator(mEditText)!!
            panelScroll.isAnimating = true

            // Old listeners are removed before cancel, so cancelling the previous run does not
            // fire its callbacks against this one.
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            animator.setIntValues(
                stretchedLength,
                0
            )
            animator.addUpdateListener(
                StretchBackUpdateListener(
                    this,
                    animator, panelScroll
                )
            )

            // Both finishing and cancelling snap the stretch to 0, clear the animating flag and
            // drop the stored animator, so an interrupted run never leaves views offset.
            animator.addListener(
                StretchBackAnimatorListener(
                    doLast = {
                        setStretchLen(0)
                        panelScroll.isAnimating = false

                        setCommonAnimator(mEditText, null)
                    },
                    doCancel = {
                        setStretchLen(0)
                        panelScroll.isAnimating = false

                        setCommonAnimator(mEditText, null)
                    }
                )
            )

            animator.interpolator = BOTTOM_BACK_POSITION_INTERPOLATOR
            animator.duration = BOTTOM_BACK_POSITION_DURATION
            animator.start()
        }
    }

    fun releaseRunnable() {
        doLastRunnable?.let {
            d_2.b_4.a().removeCallbacks(it)
            doLastRunnable = null
        }
        // This can run before mPanelCell is assigned.
        if (::mPanelCell.isInitialized) {
            mPanelCell.releaseRunnable()
        }
    }

    /**
     * The user list's translationY is the stretch length.
     */
    private fun getStretchedLen(): Int {
        return mUserList!!.translationY.toInt()
    }

    /**
     * Moves the recent zone, its divider and the user list by len, and the edit divider and edit
     * text by less. editLine is 2/9 of len and fakeCornerHeight is 7/18 of len. For len = 90 these
     * are 20 and 35, so the edit divider moves 70 and the edit text 35. In edit state those two
     * are left alone.
     */
    fun setStretchLen(len: Int) {
        // recently line == editText line
        val editLine = len / 9f * 2

        // recently divider == edit divider
        val fakeCornerHeight = len / 9f * 7 / 2

        mRecentZone.translationY = len.toFloat()
        mRecentDivider.translationY = len.toFloat()
        mUserList!!.translationY = len.toFloat()

        if (getStateProvider()?.isInEditState() != true) {
            mEditDivider.translationY = len - editLine
            mEditText.translationY = len - fakeCornerHeight - editLine
        }
    }

    /**
     * Same split as setStretchLen, but relative: len is subtracted from the current offsets, so a
     * positive len pulls the views up.
     */
    private fun appendStretchLen(len: Int) {
        // recently line == editText line
        val editLine = len / 9f * 2

        // recently divider == edit divider
        val fakeCornerHeight = len / 9f * 7 / 2

        mRecentZone.translationY = mRecentZone.translationY - len
        mRecentDivider.translationY = mRecentDivider.translationY - len
        mUserList!!.translationY = mUserList!!.translationY - len

        if (getStateProvider()?.isInEditState() != true) {
            mEditDivider.translationY = mEditDivider.translationY - (len - editLine)
            mEditText.translationY =
                mEditText.translationY - (len - fakeCornerHeight - editLine)
        }
    }

    private fun notifyParentEditButtonClicked() {
        getStateProvider()?.onEdit()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val isPortrait = this.isPortrait
        val sceneState = this.isShowSceneData
        // Portrait stacks the scene list above the panel cell and centres the pair. For
        // measuredHeight 1000, a 200 scene list, 20 padding and a 500 panel cell: wholeHeight is
        // 720 and baseLine 140, so the scene list spans 140..340 and the panel cell 360..860.
        if (isPortrait) {
            val sceneListHeight = if (sceneState) {
                mSceneList.measuredHeight + mSceneVerticalPadding
            } else 0
            val wholeHeight = sceneListHeight + mPanelCell.measuredHeight
            val baseLine = ((measuredHeight - wholeHeight) / 2).coerceIn(0, measuredHeight)
            val panelHeight =
                (baseLine + sceneListHeight + mPanelCell.measuredHeight).coerceIn(
                    0,
                    measuredHeight
                )

            if (!isDraggingPanel()) { // 竖屏展开收起的逻辑。 拖拽中不走这里
                mPanelCell.layout(
                    0, panelHeight - mPanelCell.measuredHeight,
                    mPanelCell.measuredWidth, panelHeight
                )
                // The drag bar covers only the panel cell's top padding.
                mDragBar.layout(
                    0,
                    panelHeight - mPanelCell.measuredHeight,
                    mPanelCell.measuredWidth,
                    panelHeight - mPanelCell.measuredHeight + mPanelCell.paddingTop
                )

                if (sceneState) {
                    mSceneList.layout(
                        0,
                        baseLine,
                        mSceneList.measuredWidth,
                        baseLine + mSceneList.measuredHeight
                    )
                }

                // Saved so that during a drag the panel top and the scene list stay where the last
                // normal layout put them; only the panel bottom follows new measurements.
                topTmp = panelHeight - mPanelCell.measuredHeight
                sceneTopTmp = ((measuredHeight - wholeHeight) / 2).coerceIn(0, measuredHeight)
            } else {
                mPanelCell.layout(0, topTmp, mPanelCell.measuredWidth, panelHeight)
                mDragBar.layout(0, topTmp, mPanelCell.measuredWidth, topTmp + mPanelCell.paddingTop)
                if (sceneState) {
                    mSceneList.layout(
                        0,
                        sceneTopTmp,
                        mSceneList.measuredWidth,
                        sceneTopTmp + mSceneList.measuredHeight
                    )
                }
            }
        } else {
            val panelHeight = mPanelCell.measuredHeight
            // Landscape centres on the panel cell alone. If the scene list would run past the
            // bottom, sceneTop moves up by the overflow: for measuredHeight 800, a 400 panel cell
            // and a 700 scene list, sceneTop goes from 200 to 100.
            var sceneTop = (measuredHeight - panelHeight) / 2
            if (sceneState) {
                // Re-measured with an exact panel width and an unspecified height, so
                // measuredHeight is the full content height rather than the onMeasure result.
                mSceneList.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        mPanelWidth,
                        View.MeasureSpec.EXACTLY
                    ), 0
                )
                val height = measuredHeight - (sceneTop + mSceneList.measuredHeight)
                if (height < 0) {
                    sceneTop += height
                }
            }
            // Only ROTATION_90 and ROTATION_270 are laid out here; any other rotation leaves
            // children where they were. ROTATION_90 puts the panel cell left of the scene list,
            // ROTATION_270 the reverse.
            when (ResourceUtil.getRotation()) {
                Surface.ROTATION_90 -> {
                    mPanelCell.layout(
                        0,
                        sceneTop,
                        mPanelCell.measuredWidth,
                        sceneTop + mPanelCell.measuredHeight
                    )
                    if (sceneState) {
                        val sceneLeft = mPanelCell.measuredWidth + mHorizontalPanelMargin
                        mSceneList.layout(
                            sceneLeft,
                            sceneTop,
                            sceneLeft + mSceneList.measuredWidth,
                            sceneTop + mSceneList.measuredHeight
                        )
                    }
                }
                Surface.ROTATION_270 -> {
                    // Laid out even when scene data is hidden.
                    mSceneList.layout(
                        0,
                        sceneTop,
                        mSceneList.measuredWidth,
                        sceneTop + mSceneList.measuredHeight
                    )
                    val panelLeft = mPanelCell.measuredWidth + mHorizontalPanelMargin
                    mPanelCell.layout(
                        panelLeft,
                        sceneTop,
                        panelLeft + mPanelCell.measuredWidth,
                        sceneTop + mPanelCell.measuredHeight
                    )
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isCompatPortrait = ResourceUtil.isCompatPortrait()
        // The drag bar gets the parent's specs unchanged.
        val dragBarWidthSpec = widthMeasureSpec
        val dragBarHeightSpec = heightMeasureSpec
        val maxHeight = if (isCompatPortrait) mMaxHeight else mMaxHeightLandscape
        val widthSpec = View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        var heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        mDragBar.measure(dragBarWidthSpec, dragBarHeightSpec)

        if (isCompatPortrait) {
            mSceneList.measure(widthSpec, heightSpec)
            val sceneDataHeight = if (isShowSceneData) mSceneList.measuredHeight else 0

            // Padding is subtracted even when scene data is hidden.
            val maxHeightCalculated = mMaxHeight - sceneDataHeight - mSceneVerticalPadding

            val dstLayoutHeight = mPanelCell.layoutParams.height
            val dstLayoutWidth = mPanelCell.layoutParams.width
            // Outside expand animation and edit state the panel cell must fit below the scene
            // list. Otherwise it may use all of mMaxHeight. An explicit layout height is always
            // measured exactly, capped at mMaxHeight.
            if (!isExpandAnimating && getStateProvider()?.isInEditState() != true) {
                heightSpec =
                    if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                        Math.min(
                            mMaxHeight,
                            dstLayoutHeight
                        ), View.MeasureSpec.EXACTLY
                    )
                    else View.MeasureSpec.makeMeasureSpec(
                        maxHeightCalculated,
                        View.MeasureSpec.AT_MOST
                    )
                val calculatedWidthSpec =
                    View.MeasureSpec.makeMeasureSpec(
                        Math.min(mPanelWidth, dstLayoutWidth),
                        View.MeasureSpec.EXACTLY
                    )
                mPanelCell.setMMaxHeightCalculated(
                    Math.min(
                        mPanelCell.getMMaxHeight(),
                        maxHeightCalculated
                    )
                )
                // The last measure wins: while dragging the width is min(mPanelWidth, layout
                // width), otherwise the full mPanelWidth.
                mPanelCell.measure(calculatedWidthSpec, heightSpec)
                if (isDraggingPanel()) {
                    mPanelCell.measure(calculatedWidthSpec, heightSpec)
                } else {
                    mPanelCell.measure(widthSpec, heightSpec)
                }
            } else {
                heightSpec =
                    if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                        Math.min(
                            mMaxHeight,
                            dstLayoutHeight
                        ), View.MeasureSpec.EXACTLY
                    )
                    else View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST)
                mPanelCell.measure(widthSpec, heightSpec)
            }
        } else {
            val dstLayoutWidth = mSceneList.layoutParams.width
            // In landscape the scene list takes the whole height, and a non-negative layout width
            // replaces the panel width.
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
            if (dstLayoutWidth >= 0) {
                mSceneList.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        dstLayoutWidth,
                        View.MeasureSpec.EXACTLY
                    ), heightSpec
                )
            } else {
                mSceneList.measure(widthSpec, heightSpec)
            }

            val dstLayoutHeight = mPanelCell.layoutParams.height
            val panelHeightSpec =
                if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                    Math.min(
                        mMaxHeightLandscape,
                        dstLayoutHeight
                    ), View.MeasureSpec.EXACTLY
                )
                else View.MeasureSpec.makeMeasureSpec(
                    mMaxHeightLandscape,
                    View.MeasureSpec.AT_MOST
                )
            mPanelCell.measure(widthSpec, panelHeightSpec)
        }

        // Height is always the orientation's max height; landscape width adds the margin and the
        // scene list.
        setMeasuredDimension(
            if (isCompatPortrait) mPanelWidth
            else mPanelWidth + mHorizontalPanelMargin + mSceneList.measuredWidth, maxHeight
        )
    }

    private fun initSceneList(context: Context) {
        val layoutManager = SceneLinearLayoutManager(context)
        mSceneList.layoutManager = layoutManager
        mSceneList.adapter =
            SceneAdapter(mSceneDataShowing, this) { pos ->
                // pos == -100 closes the panel without an item click
                if ((pos >= 0 && pos < mSceneDataShowing.size) || pos == -100) {
                    // click is true for -100, the handler's result for an item, and false if the
                    // handler is not set yet. The panel closes only when click is true and not in
                    // edit state; out-of-range positions are only logged.
                    val click = if (pos != -100) {
                        if (this@UserPanelView::mSceneViewDataHandler.isInitialized) {
                            mSceneViewDataHandler.onItemClick(mSceneDataShowing[pos])
                        } else false
                    } else true
                    getStateProvider()?.let {
                        if (click && !it.isInEditState()) {
                            it.closePanelImmediately()
                        }
                    }
                } else {
                    DebugLog.d("UserPanelView", "onItemClick outofBounds $pos")
                }
            }
    }


}

/*
 * A vertical NestedScrollView for a panel that shares each vertical drag and fling between itself,
 * the RecyclerView in mUserList and an overscroll offset on its first child. Its own drags and
 * flings go from a GestureDetector into nestedScrollSelf. Nested scrolls from descendants arrive
 * through onNestedPreScroll, onNestedScroll and onNestedFling. On either path, leftover distance
 * reaches overScroll, which shifts the child's translationY at the top or calls the stretch
 * callbacks at the bottom. Setting isTouched to false returns both to rest, and isAnimating blocks
 * touch handling while the return animation runs.
 */
package com.oplus.view.calvovo

import android.animation.Animator
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.garberex.appcompat.widget.t
import com.oplus.utils.d
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Needs mUserList set, with an adapter that is a UserListAdapter, before scrolling or measuring,
 * because nestedScrollSelf and isShowingEditView use !! and an unchecked cast on it.
 */
class PanelNestedScrollView(context: Context, set: AttributeSet?= null): NestedScrollView(context, set) {

    companion object {
        private val OVERSCROLL_DIS = ResourceUtil.getDimension(R.dimen.nested_overscroll_distance)
        /**
         * Each 24 px of existing overscroll doubles the divisor applied to new overscroll, so the
         * offset grows more slowly the further it goes.
         */
        private const val OVERSCROLL_FACTOR = 24
        /**
         * Caps a single overscroll step, before division, at 60 px.
         */
        private const val MAX_MOVE_DIS = 60
        /**
         * Fling velocity is clamped to ±2000 before it is passed to mSpringOverScroller.
         */
        private const val MAX_VELOCITY = 2000
    }
    private val TAG = "PanelNestedScrollView"
    /**
     * A changed value makes the view query outlineProvider again, so the rounded clip follows;
     * setting the same value does nothing.
     */
    var clipRadius :Float = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidateOutline()
            }
        }
    /**
     * Setting false returns the view to rest: a nonzero bottom stretch goes to stretchBack, and
     * any top translation is animated back. Setting true only records the flag.
     */
    var isTouched :Boolean = false
        set(value) {
            field = value
            if (!value) {
                if (getStretchedLen() != 0) {
                    stretchBack(this)
                }
                overScrollBack();
            }
        }
    /**
     * Holds the last c() value seen by computeScroll, so each frame passes on only the change
     * since the previous frame.
     */
    private var mFlingStart = 0
    private var mIsFling = false
    var mEditText :View? = null
    var mRecentZone :View? = null
    var mUserList :RecyclerView? = null
    var mTouchHelper :CustomItemTouchHelper? = null
    /**
     * Set while overScrollBack animates; onTouchEvent and onInterceptTouchEvent return early while
     * it is true.
     */
    var isAnimating = false;

    private val TOP_BACK_POSITION_DURATION = 200L
    private val TOP_BACK_POSITION_INTERPOLATOR = DecelerateInterpolator();
    /**
     * Caps how far onNestedPreScroll scrolls this view in a single call.
     */
    private val UI_LIMIT_SINGLE_MOVE_MAX = 100;
    /**
     * Overscroll steps smaller than 15 px abort mSpringOverScroller's animation.
     */
    private val LIMIT_SPRING_SCROLL_ABORT = 15f

    private var mLastValue = -1f;
    private var mSpringOverScroller = t(getContext())
    /**
     * ACTION_DOWN reaches the detector from dispatchTouchEvent, and later events reach it from
     * onTouchEvent.
     */
    private val detector = GestureDetector(context, object : GestureDetector.OnGestureListener {
        override fun onShowPress(event: MotionEvent) {}

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent, e2: MotionEvent,
            distanceX: Float, distanceY: Float
        ): Boolean {
                // Only mostly vertical moves act, and the parent is told to stop intercepting so
                // it does not take the gesture.
                if (abs(distanceX) < abs(distanceY)) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    // The first vertical onScroll after a down only clears mStartDown. From the
                    // next one on, distanceY (positive while the finger moves up) goes to
                    // nestedScrollSelf.
                    if (mStartDown) {
                    } else {
                        nestedScrollSelf(distanceY.toInt())
                    }
                    mStartDown = false
                }
            return false
        }

        override fun onDown(event: MotionEvent): Boolean {
            mStartDown = true
            return false
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // The velocity is passed unchanged; onNestedFling negates its own velocity, so
            // animateFling gets the same sign convention from both callers.
            animateFling(velocityY)
            return false
        }

        override fun onLongPress(event: MotionEvent) {
        }
    })
    /**
     * Declared after detector, but it is only read inside the detector callbacks, which run after
     * construction.
     */
    private var mStartDown = true
    /**
     * Heights of these views are subtracted from the child's height when the height is not
     * EXACTLY. Because it is a set, a view added twice counts once.
     */
    private val mViewsExcluded = mutableSetOf<View>()
    var isScrollable = true

    /**
     * -1 means no limit. Otherwise scrollTo clamps y to [0, mMaxScrollY] and canScrollVertically
     * caps its range at it.
     */
    var mMaxScrollY = -1
    /**
     * The default callbacks do nothing and report zero, so bottom overscroll has no effect until
     * they are assigned. getStretchedLen is negative while the bottom is stretched, and
     * appendStretchLen takes a change.
     */
    var stretchBack : (PanelNestedScrollView) -> Unit = { it -> }
    var getStretchedLen : () -> Int = { 0 }
    var appendStretchLen : (Int) -> Unit = {}
    var mMaxHeight = 0
    /**
     * Filled only when an AttributeSet is given; it caps the measured height when the height spec
     * is not EXACTLY.
     */
    var mMaxHeightCalculated = 0

    /**
     * These three are looked up once per instance and made accessible; canScrollVertically invokes
     * them on this view.
     */
    private val computeVerticalScrollRangeMethod = NestedScrollView::class.java.getDeclaredMethod("computeVerticalScrollRange")
            .also { it.isAccessible = true }
    private val computeVerticalScrollOffsetMethod = NestedScrollView::class.java.getDeclaredMethod("computeVerticalScrollOffset")
            .also { it.isAccessible = true }
    private val computeVerticalScrollExtentMethod = NestedScrollView::class.java.getDeclaredMethod("computeVerticalScrollExtent")
            .also { it.isAccessible = true }
    constructor(context: Context): this(context,null);



    init {

        if (set == null) {
        } else {
            // Chooses the portrait or landscape panel limit at construction; it is not recomputed
            // later.
            mMaxHeightCalculated = if (ResourceUtil.isCompatPortrait()) {
                WindowUtil.getPanelMaxHeightPortrait()
            } else {
                WindowUtil.getPanelMaxHeightLandScape()
            }
            mMaxHeight = mMaxHeightCalculated
        }

        context.obtainStyledAttributes(set, R.styleable.PanelNestedScrollView).let {
            // Index 0 is the first attribute of the styleable. With no value the radius stays 0
            // and the corners are square.
            clipRadius = it.getDimensionPixelSize(0,0).toFloat()
            it.recycle()
        }

        // Turns off the built-in edge effect; overscroll is shown through child translation and
        // stretch callbacks instead.
        overScrollMode = View.OVER_SCROLL_NEVER

        //软解圆角
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(0, 0, measuredWidth, measuredHeight, clipRadius)
            }
        }
        // Without this the outline is only used for shadows, and the rounded corners would not
        // clip the content.
        clipToOutline = true
    }

    /**
     * Logs c() of the current instance, then replaces it with a new one, dropping any fling in
     * progress.
     */
    fun resetAnimateFling() {
        DebugLog.d(TAG, "resetAnimateFling: ${mSpringOverScroller.c()}")
        mSpringOverScroller = t(getContext())
    }
    private fun animateFling(velocityY :Float) {
        // Zeroed so the first computeScroll delta is c() itself. invalidate() schedules a draw,
        // and the draw is what calls computeScroll.
        mFlingStart = 0
        mSpringOverScroller.a(0, 0, 0 , velocityY.toInt().coerceIn(-MAX_VELOCITY, MAX_VELOCITY))
        invalidate()
    }

    /**
     * Runs each frame while computeScrollOffset() returns true. If c() moves 0, 35, 60, the deltas
     * are 35 and 25, and each is negated into nestedScrollSelf.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mSpringOverScroller.computeScrollOffset()) {
            val unconsumed= mSpringOverScroller.c() - mFlingStart
            mFlingStart = mSpringOverScroller.c()
            nestedScrollSelf(-unconsumed)
            invalidate()
        }
    }

    /**
     * Splits dy across three stages in order: this view's onNestedPreScroll (undo translation or
     * stretch, then scroll toward the list top), the list itself, then this view's own scroll; the
     * rest goes to overScroll. Example: dy 50, pre-scroll takes 20, the list moves 25, this view
     * moves 5, overScroll gets 0.
     */
    private fun nestedScrollSelf(dy: Int) {
        //把滑动分给自己
        val parentConsumed = IntArray(2)
        onNestedPreScroll(mUserList!!, 0, dy, parentConsumed, 0)
        val leftY = dy - parentConsumed[1]
        val yBefore = mUserList?.computeVerticalScrollOffset() ?: 0
        mUserList?.scrollBy(0, leftY)
        val yAfter = mUserList?.computeVerticalScrollOffset() ?: 0
        // scrollBy returns nothing, so the list's movement is measured from the change in its
        // offset.
        val rvUnconsumed = leftY - (yAfter - yBefore)
        val leaveY = rvUnconsumed

        //把自己分给自己
        val yBeforeP = scrollY
        val itemCount = (mUserList?.adapter as UserListAdapter).getItemCountWithRecentData()
        // When the adapter count is over 10 and odd, and the leftover points opposite to dy, this
        // view does not scroll. The whole leftover then goes to overScroll.
        if (itemCount > 10 && itemCount % 2 != 0 && (leaveY < 0 && dy > 0 || leaveY > 0 && dy < 0)) {
            DebugLog.d(TAG, "nestedScrollSelf dy:${leaveY} input: ${dy}")
            scrollBy(0,0)
        } else{
            scrollBy(0, leaveY)
        }

        val yAfterP = scrollY
        val undisY = leaveY - (yAfterP - yBeforeP)
        overScroll(undisY);
    }

    fun isShowingEditView() :Boolean {
        // True when mData is empty. onMeasure then leaves a short child at its own height.
        val data = (mUserList?.adapter as UserListAdapter).mData
        return data.size == 0
    }
    /**
     * Both branches use child 0, so the view needs exactly one child before it is measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val child = getChildAt(0)
        // EXACTLY mode grows a shorter child to fill the given height, unless the edit view is
        // showing. Otherwise the height is the child's height minus excluded views, capped: child
        // 900, excluded 200, cap 600 gives 600.
        if (heightMode == MeasureSpec.EXACTLY) {
            if (child.measuredHeight < heightSize && !isShowingEditView()) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                )
            }
            setMeasuredDimension(widthSize, heightSize)
        } else {
            val childHeight = child.measuredHeight - getExcludedHeight()
            setMeasuredDimension(widthSize, min(childHeight, mMaxHeightCalculated))
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A second finger going down is consumed here and not dispatched, so it never reaches
        // children or the detector.
        if (ev.action == MotionEvent.ACTION_POINTER_2_DOWN) {
            DebugLog.d(TAG, "dispatchTouchEvent:ACTION_POINTER_2_DOWN")
            return true
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Feeds the down to the detector here, because onTouchEvent does not receive it when a
            // child takes the down. mStartDown is then set for each gesture.
            this.detector.onTouchEvent(ev)
            mLastValue = -1f
        }
        return super.dispatchTouchEvent(ev)
    }
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_POINTER_2_DOWN) {
            DebugLog.d(TAG, "onTouchEvent:ACTION_POINTER_2_DOWN")
            return true
        }
        // Returning true keeps receiving the gesture while ignoring it.
        if (!isScrollable) return true
        if (isAnimating) return true
        this.detector.onTouchEvent(ev)
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepts every event while scrolling is off or an animation runs, so children get
        // none.
        return !isScrollable || isAnimating || super.onInterceptTouchEvent(ev)
    }

    override fun scrollTo(x: Int, y: Int) {
        // scrollBy goes through scrollTo, so every scroll of this view is clamped too.
        super.scrollTo(x, if (mMaxScrollY >= 0) y.coerceIn(0, mMaxScrollY) else y)
    }
    /**
     * Order matters: super first offers the distance to this view's own nested parent. Then the
     * top translation or bottom stretch is reduced, and only then does this view scroll toward the
     * target.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(target, dx, dy, consumed, type)


        val view = getChildAt(0)
        val ty = view.translationY
        val stretchedLen = getStretchedLen()
        // A positive translationY comes from top overscroll; upward dy reduces it first. With ty
        // 30 and dy 50, ty becomes 0 and 30 is consumed.
        if (ty != 0f && dy > 0) {
            if (ty - dy < 0) {
                view.translationY = 0f
            } else {
                view.translationY -= dy
            }
            consumed[1] += (ty - view.translationY).toInt()
        } else if (stretchedLen != 0 && dy < 0){
                // If stretchedLen - dy is positive (for example -20 with dy -30), stretchedLen
                // itself is passed and counted as consumed; otherwise dy is.
                if (stretchedLen - dy > 0) {
                    appendStretchLen(stretchedLen);
                    consumed[1] += stretchedLen;
                } else {
                    appendStretchLen(dy);
                    consumed[1] += dy;
                }
            }
        val leftDy = dy - consumed[1]

        if (leftDy > 0) {
            // target.y is the target's top in this view's content. This view scrolls at most to
            // that top and at most 100 px per call: scrollY 0, topY 80, leftDy 120 gives 80.
            val topY = target.y
            if (topY > scrollY) {
                //目标视图还在可见区域顶部之下，先滚动自己，最多滚到目标视图处
                val limitY = if ((scrollY + leftDy) > topY) {
                    (topY - scrollY).toInt()
                } else leftDy
                val lastScrollY = scrollY
                var final = limitY.coerceIn(-UI_LIMIT_SINGLE_MOVE_MAX, UI_LIMIT_SINGLE_MOVE_MAX)
                scrollBy(0, final)
                consumed[1] += (scrollY - lastScrollY)
            }
        } else if (leftDy < 0) {
            val topY = target.y
            // The mirror case scrolls this view down until the target's top is at its top.
            if (scrollY > topY) {
                //目标视图在可见区域顶部之上，先滚动自己，最多滚到目标视图处
                val limitY = if ((scrollY + leftDy) < topY) {
                    (topY - scrollY).toInt()
                } else leftDy
                val lastScrollY = scrollY
                var final = limitY.coerceIn(-UI_LIMIT_SINGLE_MOVE_MAX, UI_LIMIT_SINGLE_MOVE_MAX)
                scrollBy(0, final)
                consumed[1] += (scrollY - lastScrollY)
            }
        }

    }

    override fun onNestedScroll(
        target: View, dxConsumed: Int, dyConsumed: Int,
        dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray
    ) {
        // The list's unconsumed distance becomes overscroll before super passes it further up.
        overScroll(dyUnconsumed)
        super.onNestedScroll(
            target, dxConsumed, dyConsumed, dxUnconsumed,
            dyUnconsumed, type, consumed
        )
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        animateFling(-velocityY)
        return super.onNestedFling(target, velocityX, velocityY, consumed)
    }

    /**
     * The range is the scroll range minus the extent, capped by mMaxScrollY. With a range of 500,
     * an offset of 499 already counts as unable to scroll down.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        var mScrollRangeY = computeVerticalScrollRangeMethod.invoke(this) as Int -
                computeVerticalScrollExtentMethod.invoke(this) as Int
        mScrollRangeY = if (mMaxScrollY >= 0) mScrollRangeY.coerceAtMost(mMaxScrollY) else mScrollRangeY
        if (mScrollRangeY == 0) {
            return false
        } else {
            val topY = computeVerticalScrollOffsetMethod.invoke(this) as Int

            return if (direction < 0) topY > 0 else topY < mScrollRangeY - 1
        }
    }
    private fun overScroll(dy :Int) {
        // Skipped while mTouchHelper is dragging, so item drags do not stretch the panel.
        if (mTouchHelper?.isDragging() == true) return

        if (dy > 0 && !canScrollVertically(dy)) {

            onPanelOverScrollBottom(dy)
            abortOverScrollSpringAnimation(dy)

        } else if (dy < 0 && !canScrollVertically(dy)) {
            onPanelOverScrollTop(dy)
            abortOverScrollSpringAnimation(dy)
        }
    }

    private fun abortOverScrollSpringAnimation(dy: Int) {
        if (abs(dy) < LIMIT_SPRING_SCROLL_ABORT) {
            mSpringOverScroller?.abortAnimation()
        }
    }

    private fun onPanelOverScrollBottom(dy :Int) {
        val stretchedLen = getStretchedLen()
        // stretchedLen is the list's translationY, negative while stretched at the bottom. Integer
        // division steps the factor. With stretchedLen -23 the factor is 1. With -48 it is
        // 2^2 = 4, so dy 20 gives an append of 5.
        val factor = Math.pow(2.0, (-stretchedLen / OVERSCROLL_FACTOR).toDouble()).toFloat()
        // dy is capped at 60 before division, and the result is truncated toward zero, so steps
        // smaller than the factor add nothing.
        val appendLen = min(dy, MAX_MOVE_DIS).toFloat() / factor
        appendStretchLen(
            appendLen
                .toInt()
        )
        // When no finger is down the stretch is handed straight back to stretchBack.
        if (!isTouched && !mIsFling) {
            stretchBack(this)
        }
    }
    /**
     * Here the exponent uses float division, so it is not stepped like the bottom factor. With
     * translation 48 and dy -20, the divisor is 4 and translation rises by 5; with 36 it is about
     * 2.83.
     */
    private fun onPanelOverScrollTop(dy: Int) {
        val view = getChildAt(0)
        view.translationY -= max(dy, -MAX_MOVE_DIS).toFloat() /
                Math.pow(2.0, (view.translationY / OVERSCROLL_FACTOR).toDouble()).toFloat()
        overScrollBack()
    }

    /**
     * Does nothing while a finger is down or the child is already at rest.
     */
    private fun overScrollBack() {
        if (!isTouched && !mIsFling) {
            val view = getChildAt(0)
            if (view.translationY == 0f) {
                return
            }

            // The child must already have a common animator attached. Its old listeners are
            // removed before cancel, so an earlier doLast does not run for this cancel.
            val animator = view.getCommonAnimator()!!
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            isAnimating = true
            animator.setFloatValues(view.translationY, 0f)
            // Each update replaces the pending runnable with one posted 25 ms later. If updates
            // stop while the animator still reports running, that runnable puts the translation to
            // 0 and clears the state.
            animator.addUpdateListener {
                if (null != doLastRunnable) {
                    d.b.a().removeCallbacks(doLastRunnable!!)
                }
                view.translationY = it.animatedValue as Float
                doLastRunnable = Runnable {
                    if (animator.isRunning) {
                        isAnimating = false
                        view.translationY = 0f
                        view.setCommonAnimator(null)
                    }
                }
                d.b.a().postDelayed(doLastRunnable!!, DEFAULT_ANIMATE_INTERVAL)
            }

            // Runs on end or cancel; it clears isAnimating and detaches the animator from the
            // view.
            val doLast = {
                isAnimating = false
                view.translationY = 0f
                view.setCommonAnimator(null)
            }
            animator.addListener(object :Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    doLast.invoke()
                }

                override fun onAnimationCancel(animation: Animator?) {
                    doLast.invoke()
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animator.duration = TOP_BACK_POSITION_DURATION
            animator.interpolator = TOP_BACK_POSITION_INTERPOLATOR
            animator.start()
        }
    }

    private var doLastRunnable :Runnable? = null
    val DEFAULT_ANIMATE_INTERVAL = 25L
    /**
     * Removes a pending runnable from d.b.a() and forgets it.
     */
    fun releaseRunnable() {
        doLastRunnable ?.let {
            d.b.a().removeCallbacks(it)
            doLastRunnable = null
        }
    }

    fun addExcludedView(vararg view : View) {
        mViewsExcluded.addAll(view)
    }

    fun removeExcludedView(vararg view: View) {
        mViewsExcluded.removeAll(view)
    }

    /**
     * Reads measuredHeight, so the result is only meaningful after the excluded views have been
     * measured.
     */
    fun getExcludedHeight() :Int{
        var excldedHeight = 0;
        mViewsExcluded.forEach {
            excldedHeight += it.measuredHeight
        }
        return excldedHeight
    }

    /**
     * Accepts every nested scroll on any axis and type, so all descendants route their nested
     * scrolls through this view.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        return true
    }
}

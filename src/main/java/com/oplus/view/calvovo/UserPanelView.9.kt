package com.oplus.view.calvovo

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.GridLayoutManager
import com.coloros.smartsidebar.R
import com.oplus.e.e.c_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator

class UserPanelView constructor(context: Context, attrs: AttributeSet) :
    BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attrs), c_2.a_2, IAddStateProvider,
    IEditStateSensitiveChild, ImageDataHandlerGetter {

    /**
     * Adding is capped at 20 user items and refused while the expand animation runs; the key is
     * not consulted.
     */
    override fun canAdd(key: String): Boolean {
        return mUserData.size < 20 && !isExpandAnimating
    }

    override fun isAdded(key: String): Boolean {
        // The probe is built from an empty label and the key, so whether it matches depends on how
        // AppLabelData defines equality.
        return mUserData.contains(AppLabelData("", key))
    }

    override fun performAdd(data: AppLabelData) {
        mUserData.add(data)
        if (mUserList != null) {
            val adapter = mUserList!!.adapter
            adapter?.notifyItemInserted(mUserData.size - 1)
        }
        refreshUserListDataZoneHeightNoAnimation()
        // Deferred by 16 ms, about one frame at 60 Hz, so the scroll runs after the inserted item
        // has been laid out.
        postDelayed({ mUserList?.smoothScrollToPosition(mUserData.size - 1) }, 16)
    }

    fun unsubscribeRecentList() {
        if (mRecentDataBinder != null) {
            mRecentDataBinder!!.unSubscribeRecentDataList(mRecentDataObserver)
        }
    }

    fun subscribeRecentList() {
        if (mRecentDataBinder != null) {
            mRecentDataBinder!!.subscribeRecentDataList(mRecentDataObserver)
        }
    }

    private fun expandUserList() {
        //折叠下列组件
        mEditDivider.visibility = View.GONE
        mEditText.visibility = View.GONE
        mDragBar.visibility = View.GONE
        fadeSceneListOut()
        mRecentDivider.setBackgroundColor(ResourceUtil.getColor(R.color.divider_color_edit))
        //淡出最近数据区域
        mRecentZone.animate().alpha(0.3f)
            .setInterpolator(ENTER_EDIT_INTERPOLATOR).setDuration(EMERGE_DURATION)
            .start()
        //有最近数据时显示分割线，否则隐藏
        if (mRecentDataShowing.isNotEmpty() && isShowRecentData()) {
            mRecentDivider.visibility = View.VISIBLE
            resetRecentZoneBottomMargin()
        } else {
            mRecentDivider.visibility = View.GONE
        }
        //更改文字颜色
        val textView1: TextView = mRecentData1!!.findViewById(R.id.text_label)
        val textView2: TextView = mRecentData2!!.findViewById(R.id.text_label)
        textView1.visibility = View.VISIBLE
        textView2.visibility = View.VISIBLE
        textView1.setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
        textView2.setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
        val mark1 = mRecentData1!!.findViewById<TextView>(R.id.label_margin)
        val mark2 = mRecentData2!!.findViewById<TextView>(R.id.label_margin)
        //收起来
        mark1.visibility = View.GONE
        mark2.visibility = View.GONE
        // Stays true until doLastAction runs, which blocks canAdd for the whole animation.
        isExpandAnimating = true
        // Scrolling stays off while the heights change and is turned back on in doLastAction.
        mPanelCell!!.setScrollable(false)
        mPanelCell!!.requestLayout()
        // Captured before any height changes, because every frame pins the last item at this same
        // offset.
        val beforeAdjustBottom =
            mUserList!!.computeVerticalScrollOffset()
        val beginCellHeight = mPanelCell!!.measuredHeight
        val beginViewHeight = mUserList!!.measuredHeight
        val adapter = mUserList!!.adapter as UserListAdapter
        // Clamped to the space left under the top area. For example, 1200 px of items with a 700
        // px max panel becomes 700.
        val finalViewHeight = adapter.getItemTotalHeight()
            .coerceIn(userListExpandMinHeight(), userListExpandMaxHeight())
        val finalCellHeight = getMaxCellHeight()
        val beginScrollY = mPanelCell!!.scrollY
        val finalScrollY =
            getPanelExpandMaxScrollY(finalViewHeight)
        /**
         * 处理边距
         */
        val adjustParams = mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams
        val adjustTopBegin: Int = adjustParams?.topMargin ?: 0
        // The top margin animates to 0 when the list is empty or recent data is hidden.
        val adjustTopEnd: Int =
            if (finalViewHeight == 0 || !isShowRecentData()) 0 else targetMargin
        /**
         * 处理高度
         */
        val animator = mUserList!!.getCommonAnimator()!!
        // Old listeners are removed before cancel(), so cancelling a previous run does not fire
        // that run's doLastAction with stale targets.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(beginViewHeight, finalViewHeight)
        // Registered for both end and cancel, so the final heights, scroll and alpha are applied
        // even when the animation is interrupted.
        val doLastAction: (Animator) -> Unit = {
            isExpandAnimating = false
            mPanelCell!!.setMMaxScrollY(finalScrollY)
            mPanelCell!!.setScrollable(true)
            mPanelCell!!.setCommonAnimator(null)
            mPanelCell!!.getBackground().setAlpha(76.5f.toInt())
            mPanelCell!!.layoutParams.height = finalCellHeight
            val userListParams = mUserList!!.layoutParams
            userListParams.height = finalViewHeight
            mUserList!!.layoutParams = userListParams
            mPanelCell!!.scrollY = finalScrollY
            mPanelCell!!.setCommonAnimator(null)
        }
        animator.addUpdateListener { it: ValueAnimator ->
            val progress = it.animatedFraction
            //手动执行背景的渐变！
            mPanelCell!!.background.alpha = ((-progress * 0.7f + 1) * 255).toInt()
            //然后是视图的升高动画
            mPanelCell!!.layoutParams.height =
                (beginCellHeight + (finalCellHeight - beginCellHeight) * progress).toInt()
            val userListParams = mUserList!!.layoutParams as ViewGroup.MarginLayoutParams
            userListParams.height = it.animatedValue as Int
            userListParams.topMargin =
                (adjustTopBegin + (adjustTopEnd - adjustTopBegin) * it.animatedFraction).toInt()
            userListParams.bottomMargin = 0
            mUserList!!.layoutParams = userListParams
            //最后的滚动操作
            val scrollY =
                (beginScrollY + (finalScrollY - beginScrollY) * progress).toInt()
            mPanelCell!!.scrollY = scrollY
            onPanelExpanding()
            if (!isShowAppLabel()) {
                val layoutParams =
                    mRecentZone!!.layoutParams
                if (isShowRecentData() && !mRecentDataShowing.isEmpty()) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    layoutParams.height = 0
                }
                mRecentZone!!.layoutParams = layoutParams
                // Index of the last item; the list is kept scrolled to it while it grows.
                val countCurrent = (mUserList!!.adapter as UserListAdapter).itemCount - 1

                val layoutManager = mUserList!!.layoutManager as GridLayoutManager
                layoutManager.scrollToPositionWithOffset(
                    countCurrent, beforeAdjustBottom
                )
            }
        }
        animator.addListener(
            onEnd = doLastAction, onCancel = doLastAction
        )
        animator.duration = EMERGE_DURATION
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.start()
        playUserListChangeAnimation(true)
    }

    /**
     * Returns how far the content overflows the panel. It is negative when everything fits. For
     * example, a 40 drag bar, 100 recent, 10 margin and 600 list against a 700 max gives 50.
     */
    internal fun getPanelExpandMaxScrollY(finalViewHeight: Int): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        // In edit state without app labels, the recent area counts as one item row plus the
        // divider instead of its measured height.
        val recentHeight = if (!isShowAppLabel() && isInEditState) {
            (mUserList?.adapter as UserListAdapter).itemHeight + mRecentDivider.measuredHeight
        } else {
            mRecentZone!!.measuredHeight + mRecentDivider.measuredHeight
        }
        val recentZoneHeight = if (isShowRecentData()) recentHeight else 0
        val topHeight = (if (isPortrait()) mDragBarViewHeight else targetMargin) + recentZoneHeight
        val topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        return topHeight + topMargin + finalViewHeight - maxPanelHeight
    }

    /**
     * The list gets whatever the max panel height leaves after the top area and margins. The
     * bottom margin is ignored in edit state.
     */
    internal fun userListExpandMinHeight(): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        val recentHeight = if (!isShowAppLabel() && isInEditState) {
            (mUserList?.adapter as UserListAdapter).itemHeight + mRecentDivider.measuredHeight
        } else {
            mRecentZone!!.measuredHeight + mRecentDivider.measuredHeight
        }
        val recentZoneHeight = if (isShowRecentData()) recentHeight else 0
        val restHeight =
            maxPanelHeight - (if (isPortrait()) mDragBarViewHeight else targetMargin) - recentZoneHeight
        val topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val bottomMargin = if (isInEditState) 0 else
            (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        return restHeight - topMargin - bottomMargin
    }

    internal fun userListExpandMaxHeight(): Int {
        return maxPanelHeight
    }

    private val maxPanelHeight: Int
        get() = if (isPortrait()) {
            mMaxHeight
        } else {
            mMaxHeightLandscape
        }

    private fun fadeSceneListOut() {
        // INVISIBLE rather than GONE, so the scene list keeps its layout space once faded.
        mSceneList.animate().alpha(0F).setDuration(180).setStartDelay(0)
            .setInterpolator(ALPHA_OUT_INTERPOLATOR)
            .withEndAction { mSceneList.visibility = View.INVISIBLE }.start()
    }

    private fun fadeSceneListIn() {
        // Made visible before fading in, otherwise the alpha change would not be seen.
        mSceneList.visibility = View.VISIBLE
        mSceneList.animate().alpha(1F).setStartDelay(120).setDuration(280)
            .setInterpolator(ALPHA_IN_INTERPOLATOR).start()
    }

    fun subscribeSceneList() {
        if (mSceneViewDataHandler != null) {
            mSceneViewDataHandler!!.subscribeSceneDataList(mSceneDataObserver)
        }
    }

    fun unSubscribeSceneList() {
        if (mSceneViewDataHandler != null) {
            mSceneViewDataHandler!!.unSubscribeSceneDataList(mSceneDataObserver)
        }
    }

    fun getPanelWidth(): Int {
        return mPanelCell!!.measuredWidth +
                ((mPanelCell!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
                ((mPanelCell!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
    }

    fun getPanelX(): Float {
        return x + mPanelCell!!.x
    }

    fun translateSceneList(process: Float) {
        var process = process
        // The progress is clamped to 0..1.
        process = process.coerceAtLeast(0f).coerceAtMost(1f)
        val isLeftSide: Boolean = getStateProvider()?.isLeftSide() == true
        val count = mSceneList.childCount
        for (i in 0 until count) {
            val child = mSceneList.getChildAt(i)
            if (isLeftSide) {
                // Lower indices shift further. With 3 children at progress 1, the right side gives
                // 240, 150 and 60. The left side mirrors this with negative values.
                child.translationX = (-90F * (count - i) + 30F) * process
            } else {
                child.translationX = (90F * (count - i) - 30F) * process
            }
        }
    }

    fun animateBackSceneList(duration: Long, interpolator: PathInterpolator) {
        val count = mSceneList.childCount
        for (i in 0 until count) {
            mSceneList.getChildAt(i).animate().translationX(0F).setDuration(duration)
                .setInterpolator(interpolator).start()
        }
    }

    fun resetSceneItemPosition() {
        val count = mSceneList.childCount
        for (i in 0 until count) {
            mSceneList.getChildAt(i).translationX = 0F
        }
    }

    companion object {
        val ENTER_EDIT_INTERPOLATOR =
            PathInterpolator(0.3f, 0.0f, 0.33f, 1.0f)
        private val ALPHA_IN_INTERPOLATOR =
            PathInterpolator(0.4f, 0.0f, 0.6f, 1f)
        private val ALPHA_OUT_INTERPOLATOR = PathInterpolator(0.6f, 0.0f, 1.0f, 0.2f)
        private const val EMERGE_DURATION: Long = 400
    }
}

package com.oplus.view.calvovo.userpanel

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.COUIRecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.DataCache
import com.oplus.view.calvovo.utils.CustomButton
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import com.oplus.view.utils.ResourceUtil
import themecolor.AttrColorUtil
import kotlin.math.max
import kotlin.math.roundToInt

class UserPanelView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attrs, defStyleAttr, defStyleRes),
    IEditStateSensitiveChild, IAddStateProvider {
    companion object {
        private const val TAG: String = "UserPanelView"
        private const val ENTER_EDIT_ANIM_DURATION = 400L
        private const val EXPAND_PANEL_ANIM_DURATION = 700L
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.31f, 1.0f)
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }

    private var mUserList: COUIRecyclerView
    private var mUserDataBeforeEdit: ArrayList<AppLabelData>
    private var mUserData: ArrayList<AppLabelData>
    private var mRecentViewData: AppLabelData
    private var mSceneAskData: AppLabelData
    private var mEditBtnData: AppLabelData
    private var mScenePanelData: AppLabelData
    private var mAddViewData: AppLabelData? = null
    private var mPanelData: ArrayList<AppLabelData>
    private var mStateProvider: IEditStateProvider? = null
    private var mUserListPanel: UserListPanel
    private var mCompleteButton: CustomButton? = null
    private var mPanelLayoutTop = 0
    private var isSceneListExpanding = false
    private var isExpandAnimating = false

    /**
     * 创建编辑按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun createEditButton(): CustomButton {
        val editButton =
            LayoutInflater.from(App.sContext).inflate(R.layout.layout_item_edit, null, false) as CustomButton
        editButton.setOnClickListener {
            // Taps during an animation are ignored.
            if (isAnimating()) {
                return@setOnClickListener
            }
            notifyParentEditButtonClicked()
        }
        // 监听触摸事件，设置一个按压动画
        editButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> performPressAnim(view).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> performCancelAnim(view).start()
                else -> {}
            }
            // Returning false lets the button still handle the event, so the click listener runs
            // after the press animation.
            false
        }
        return editButton
    }

    /**
     * 展开场景区
     */
    private fun expandSceneList() {
        DebugLog.d(
            TAG,
            "expandSceneList mUserListPanel.mScenePanel.alpha " + mUserListPanel.mScenePanel.alpha
                    + " mUserListPanel.mScenePanel.visibility " + mUserListPanel.mScenePanel.visibility
        )
        isSceneListExpanding = true
        val userPanelItemTotalHeight = SizeUtil.getItemTotalHeight()
        val startHeight = mUserListPanel.measuredHeight
        val suitableHeight = calculateSuitableHeight(userPanelItemTotalHeight, getMaxPanelHeight())
        val endHeight = suitableHeight
        val heightOffset = endHeight - startHeight
        val scrollDistance =
            mUserListPanel.scenePanelHeight + (if (ResourceUtil.isCompatPortrait()) mUserListPanel.mDragBar.measuredHeight else 0) - SizeUtil.getUserListMarginTop()
        val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
        val sceneHeight = (scenePanelViewHolder?.itemView?.measuredHeight ?: 0) - scrollDistance
        // Scrolls 20 px past the scene item and is never negative.
        val scrollTarget: Int = max(sceneHeight + 20, 0)
        DebugLog.d(TAG, "scrollDistance $scrollTarget")
        var lastAnimatedFraction = 0f
        mUserListPanel.mScenePanelDivider.alpha = 0f
        val animator = mUserList.getCommonAnimator()!!
        // The animator is shared, so old listeners are dropped before cancel(). Cancelling first
        // would run the previous animation's end callbacks.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0f, 1f)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val animatedFraction = valueAnimator.animatedFraction
            // For example, a start of 400, an end of 1000 and a fraction of 0.5 give 700.
            val height = (startHeight + heightOffset * animatedFraction).roundToInt()
            val params = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            params.height = height
            mUserListPanel.layoutParams = params
            // Only the change in fraction since the last frame is scrolled, so the steps add up to
            // about scrollTarget over the whole run. Per-step rounding can leave it a few pixels
            // off. For scrollTarget 300 and a fraction going from 0.2 to 0.5, this scrolls by -90.
            val scrollBy = -((animatedFraction - lastAnimatedFraction) * scrollTarget).roundToInt()
            mUserList.scrollBy(0, scrollBy)
            lastAnimatedFraction = animatedFraction
            mUserListPanel.handleSceneListScroll(ScrollDirection.DOWN)
        }
        val expandListener = ExpandSceneListDoLast(this, scenePanelViewHolder, suitableHeight)
        animator.addListener(ExpandSceneListAnimatorListener(expandListener, expandListener))
        animator.duration = EXPAND_PANEL_ANIM_DURATION
        animator.interpolator = EXPAND_INTERPOLATOR
        animator.start()
    }

    /**
     * 展开面板，显示所有应用
     */
    fun expandUserList() {
        DebugLog.d(TAG, "expandUserList ...")
        isExpandAnimating = true
        // A new list holding the same elements, so later changes to the order or size of mUserData
        // do not touch this snapshot.
        mUserDataBeforeEdit = ArrayList(mUserData.map { it })
        if (ResourceUtil.isCompatPortrait()) {
            mUserListPanel.onShowDragBar(false)
        }
        val originAdapter = mUserList.adapter as UserListAdapter
        val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
        val sceneAskViewHolder = findViewHolder(ViewType.SCENE_ASK)
        val recentAppViewHolder = findViewHolder(ViewType.RECENT_APP)
        val userListExpandStartHeight: Int
        val recentHeight: Int
        val sceneHeight: Int
        val sceneAskHeight: Int
        val marginTop: Int
        val recentLocation = getRecentViewRelativeLocation()

        run {
            mPanelData.map { it.viewType }.apply {
                DebugLog.d(TAG, "viewTypes: ${joinToString()}")
                recentHeight =
                    if (contains(ViewType.RECENT_APP) && recentLocation[0] != 0) recentLocation[1] + SizeUtil.getRawRecentViewHeight() else 0

                val sceneLocation = getSceneViewRelativeLocation()
                // Scene and scene-ask heights count only when there is no recent item. The start
                // height therefore uses either the recent height or the scene heights, never both.
                sceneHeight = if (!contains(ViewType.RECENT_APP) && contains(ViewType.SCENE_PANEL) && sceneLocation[0] != 0) {
                    sceneLocation[1] + (scenePanelViewHolder?.itemView?.measuredHeight ?: 0)
                } else
                    0

                val sceneAskLocation = getSceneAskViewRelativeLocation()
                sceneAskHeight = if (!contains(ViewType.RECENT_APP) && contains(ViewType.SCENE_ASK) && sceneAskLocation[0] != 0)
                    (sceneAskLocation[1] + (DataCache.sceneAskPanelHeight ?: 0))
                else
                    0

                marginTop = SizeUtil.getUserListMarginTop()
                // Never below marginTop, even when every header height is 0.
                userListExpandStartHeight =
                    max(marginTop + recentHeight + sceneHeight + sceneAskHeight, marginTop)
            }
        }

        // With no item animator, the removals below take effect at once instead of running the
        // default remove animation.
        mUserList.itemAnimator = null
        // Each index is looked up after the previous removal, so it always matches the current
        // mPanelData. notifyItemRemoved gets the same index as removeAt to keep the adapter in
        // step.
        val indexOfScenePanelData = mPanelData.indexOf(mScenePanelData)
        if (indexOfScenePanelData >= 0) {
            mPanelData.removeAt(indexOfScenePanelData)
            mUserList.adapter?.notifyItemRemoved(indexOfScenePanelData)
            // A View can have only one parent, so the item view is detached from the list before
            // it is given to the panel.
            mUserList.removeView(scenePanelViewHolder?.itemView)
            mUserListPanel.onAddSceneListView(scenePanelViewHolder?.itemView)
        }
        val indexOfSceneAskData = mPanelData.indexOf(mSceneAskData)
        if (indexOfSceneAskData >= 0) {
            mPanelData.removeAt(indexOfSceneAskData)
            mUserList.adapter?.notifyItemRemoved(indexOfSceneAskData)
            mUserList.removeView(sceneAskViewHolder?.itemView)
            mUserListPanel.onAddSceneAskView(sceneAskViewHolder?.itemView)
        }
        val indexOfRecentData = mPanelData.indexOf(mRecentViewData)
        if (indexOfRecentData >= 0) {
            mPanelData.removeAt(indexOfRecentData)
            mUserList.adapter?.notifyItemRemoved(indexOfRecentData)
            mUserList.removeView(recentAppViewHolder?.itemView)
            mUserListPanel.onAddRecentView(recentAppViewHolder?.itemView)
        }
        // Read before the edit button item is removed from the list.
        val editButtonLocation = getEditButtonRelativeLocation()
        val indexOfEditBtnData = mPanelData.indexOf(mEditBtnData)
        // The complete button replaces the edit item only when there are user items. Otherwise
        // only the add item, if present, is dropped.
        if (mUserData.size > 0 && (indexOfEditBtnData >= 0)) {
            mPanelData.removeAt(indexOfEditBtnData)
            mUserList.adapter?.notifyItemRemoved(indexOfEditBtnData)
            val completeButton = createEditButton()
            mCompleteButton = completeButton
            mUserListPanel.onAddCompleteBtn(mStateProvider, completeButton)
        } else {
            val indexOfAddData = mPanelData.indexOf(mAddViewData)
            if (mAddViewData != null && indexOfAddData >= 0) {
                mPanelData.removeAt(indexOfAddData)
                mUserList.adapter?.notifyItemRemoved(indexOfAddData)
            }

        }
        setUserListScroll2Bottom()

        mPanelData.map { it.viewType }.apply {
            DebugLog.d(TAG, "expand left viewTypes : ${joinToString()}")
        }

        val userPanelBeginHeight = mUserListPanel.measuredHeight
        val userPanelEndHeight = getMaxPanelHeight()
        val userPanelTranslationYBegin = mPanelLayoutTop
        val userPanelTranslationYEnd: Int = getPanelLayoutTopInEdit()
        val userPanelTranslationY = userPanelTranslationYEnd - userPanelTranslationYBegin
        val labelViewHolder = findViewHolder(ViewType.APP_FOLDER)
        val labelView = labelViewHolder?.mAppFolderLabel
        val editButtonHeight = getEditButtonHeight()
        val userListMarginTopBegin =
            if (editButtonLocation[1] != Int.MIN_VALUE) editButtonLocation[1] else userPanelBeginHeight - marginTop - editButtonHeight

        // The list's starting height leaves out the header items, which move out of the list
        // during this expansion.
        var userListHeightBegin = userListMarginTopBegin
        userListHeightBegin -= recentHeight
        userListHeightBegin -= sceneHeight
        userListHeightBegin -= sceneAskHeight
        // At the end, the list fills the panel except for the height of the complete button.
        val userListEditButtonMarginTopEnd = userPanelEndHeight - editButtonHeight
        val userListHeightOffset = userListEditButtonMarginTopEnd - userListHeightBegin
        val userListMarginTopEnd = 0
        DebugLog.d(
            TAG,
            "userPanelEndHeight $userPanelEndHeight userListEndHeight $userListEditButtonMarginTopEnd editButtonHeight $editButtonHeight"
        )
        val userListMarginTopOffset = userListExpandStartHeight - userListMarginTopEnd
        // Decided once before the animation. The list is pinned to its last item on every frame
        // only when all items cannot fit in the final height.
        val needScroll2Bottom = SizeUtil.getItemTotalHeight(true, true) > userPanelEndHeight
        // Taken after the removals above, so it is the last remaining item.
        val index = originAdapter.itemCount - 1
        val scenePanelAlphaBegin = mUserListPanel.mScenePanel.alpha
        val scenePanelAlphaEnd = 0f
        val userPanelAlphaBegin = 1f
        // Labels fade from 1 to 0.06, the same value handed to ExpandUserListDoLast as
        // userPanelAlphaEnd.
        val userPanelAlphaOffset = 0.94f
        val colorBackground = ResourceUtil.getColor(R.color.user_panel_background_color)
        val colorStart = AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorPrimary)
        val drawableColor = colorStart
        val colorStroke2Start = AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorDivider)
        val colorStrokeStart = colorStroke2Start
        val colorEndStroke1 = ResourceUtil.getColor(R.color.coui_btn_borderless_text_color)
        val colorEndStroke2 = ResourceUtil.getColor(R.color.coui_btn_large_text_color)
        val textColorEnd = colorEndStroke2
        mCompleteButton?.setAnimType(1)
        val isPortrait = isPortrait()
        val hoverMode = ResourceUtil.isHoverMode()

        // Listeners are cleared before cancel() here too, so a running animation's end handler
        // never fires into this one.
        val animator = mUserListPanel.getCommonAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(userPanelBeginHeight, userPanelEndHeight)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            if (isPortrait || hoverMode) {
                mPanelLayoutTop =
                    (userPanelTranslationYBegin + userPanelTranslationY * valueAnimator.animatedFraction).roundToInt()
            }
            if (isPortrait) {
                mUserListPanel.setDragBarAlpha(1 - valueAnimator.animatedFraction)
            }
            mUserListPanel.mListHeight =
                (userListHeightBegin + userListHeightOffset * valueAnimator.animatedFraction).roundToInt()
            // The margin goes from userListExpandStartHeight down to 0 and is clamped at 0.
            mUserListPanel.mListMarginTop = max(
                (userListExpandStartHeight - userListMarginTopOffset * valueAnimator.animatedFraction).roundToInt(),
                0
            )
            val labelAlpha = userPanelAlphaBegin - valueAnimator.animatedFraction * userPanelAlphaOffset
            labelView?.alpha = labelAlpha
            recentAppViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            scenePanelViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            sceneAskViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            mUserListPanel.onScenePanelAlphaChange(
                scenePanelAlphaBegin,
                scenePanelAlphaEnd,
                valueAnimator.animatedFraction
            )
            if (needScroll2Bottom) {
                mUserList.scrollToPosition(index)
            }
            val params = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            // The animator runs on the int values from setIntValues, so animatedValue is the panel
            // height in pixels.
            params.height = valueAnimator.animatedValue as Int
            mUserListPanel.layoutParams = params
            if (!isShowAppLabel()) {
                setAllItemLabelAlpha(valueAnimator.animatedFraction)
            }
            // The complete button fades its fill from the panel background to the primary color,
            // its stroke to transparent, and its text to the large-button text color.
            val currentDrawableColor =
                computeGradientColor(colorBackground, drawableColor, valueAnimator.animatedFraction)
            mCompleteButton?.setDrawableColor(currentDrawableColor)
            val currentStrokeColor =
                computeGradientColor(colorStrokeStart, Color.TRANSPARENT, valueAnimator.animatedFraction)
            mCompleteButton?.setStrokeColor(currentStrokeColor)
            val currentTextColor =
                computeGradientColor(colorEndStroke1, textColorEnd, valueAnimator.animatedFraction)
            mCompleteButton?.setTextColor(currentTextColor)
        }

        val expandUserListDoLast =
            ExpandUserListDoLast(
                this,
                hoverMode,
                userPanelTranslationYEnd,
                isPortrait,
                userListEditButtonMarginTopEnd,
                userListMarginTopEnd,
                labelView,
                userPanelAlphaEnd = 0.06f,
                recentAppViewHolder,
                scenePanelViewHolder,
                sceneAskViewHolder,
                drawableColor,
                Color.TRANSPARENT,
                textColorEnd,
                userPanelEndHeight
            )
        animator.addListener(ExpandUserListAnimatorListener(expandUserListDoLast, expandUserListDoLast))
        animator.duration = ENTER_EDIT_ANIM_DURATION
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.start()
        playEmptyListAnimation(true)
        playUserListChangeAnimation(true)
    }
}

package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.CustomButton
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import prefs.PreferenceStore
import theme.ColorAttrUtil
import java.lang.reflect.Method
import java.util.ArrayList
import kotlin.math.ceil
import kotlin.math.roundToInt

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild,
    IAddStateProvider {

    internal var hasShowGTSceneTips = false
    private var hasShowPanelDragTips = false
    internal var hasShowRecentTips = false
    internal var hasShowSplitScreenTips = false
    private var isCollapseAnimating = false
    private var isSceneCollapsedTop = false
    private var mAddViewData: AppLabelData? = null
    internal var mAnimator: ValueAnimator? = null
    internal var mCompleteButton: CustomButton? = null
    internal var mPanelLayoutTop = 0
    private var mOverScrollMethod: Method? = null
    internal lateinit var mRecentViewData: AppLabelData
    internal lateinit var mScenePanelData: AppLabelData
    internal lateinit var mSceneAskData: AppLabelData
    internal lateinit var mUserData: ArrayList<AppLabelData>
    internal lateinit var mPanelData: ArrayList<AppLabelData>
    internal lateinit var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView

    private fun checkTipsState() {
        // Only a stored 1 marks a tip as already shown; any other value means not shown.
        hasShowPanelDragTips = PreferenceStore.getInt("TIPS_KEY_4") == 1
        hasShowRecentTips = PreferenceStore.getInt("TIPS_KEY_1") == 1
        hasShowSplitScreenTips = PreferenceStore.getInt("TIPS_KEY_2") == 1
        hasShowGTSceneTips = PreferenceStore.getInt("TIPS_KEY_3") == 1
    }

    private fun collapseSceneList2Top() {
        DebugLog.d(TAG, "collapseSceneList2Top...")
        isSceneCollapsedTop = true
        mUserList.scrollToPosition(0)

        val itemMargin = SizeUtil.getUserListMarginTop()
        val listHeight = SizeUtil.getTotalHeightWithoutEditButton(false, 0) - itemMargin
        val sceneHeight = mUserListPanel.getScenePanelHeight()
        var dragBarHeight = 0
        if (ResourceUtil.isCompatPortrait()) {
            dragBarHeight = mUserListPanel.getMDragBar().measuredHeight
        }
        // The collapsed height is capped at the maximum panel height.
        val noExpandHeight = (listHeight + sceneHeight + dragBarHeight).coerceAtMost(getMaxPanelHeight())
        DebugLog.d(TAG, "noExpandHeight $noExpandHeight")
        mUserListPanel.let {
            it.layoutParams = it.layoutParams.apply {
                    height = noExpandHeight
                }
        }

        val manager = mUserList.layoutManager as LinearLayoutManager
        // Puts item 1 right below the scene panel and drag bar, less the top list margin.
        manager.scrollToPositionWithOffset(1, sceneHeight + (dragBarHeight - itemMargin))

        mUserListPanel.setScenePanelAlpha(1.0f)
        mUserListPanel.setScenePanelVisibility(VISIBLE)
        val sceneHolder = findViewHolder(ViewType.SCENE_PANEL)
        // The scene title is hidden while the panel is collapsed to the top.
        sceneHolder?.getMSceneTitle()?.alpha = 0.0f
        mUserListPanel.getMScenePanel().collapse2Top()
    }

    private fun collapseUserList() {
        DebugLog.d(TAG, "collapseUserList ...viewTypes " + mPanelData
            .map { it.getViewType() }
            .joinToString())
        if (ResourceUtil.isCompatPortrait()) {
            mUserListPanel.setDragBarVisibility(VISIBLE)
        }
        filterRecentData()
        isCollapseAnimating = true
        mUserList.let {
            val manager = mUserList.layoutManager as GridLayoutManager
            val firstVisiblePosition = manager.findFirstVisibleItemPosition()
            val firstVisibleChild = manager.findViewByPosition(firstVisiblePosition)
            val topOffset = firstVisibleChild?.top
            DebugLog.d(TAG, "collapseUserList position $firstVisiblePosition top $topOffset")

            mUserListPanel.onRemoveSceneListView()
            mUserListPanel.onRemoveRecentView()
            mUserListPanel.onRemoveSceneAskView()
            // Without an item animator the inserts below take effect at once, with no default
            // insert animation.
            mUserList.itemAnimator = null

            val isRemoveSceneAsk = SceneCommonUtil.checkSceneAskFunction()
            if (isShowSceneData() && !isRemoveSceneAsk) {
                filterSceneData()
                mPanelData.add(0, mScenePanelData)
                mUserList.adapter?.notifyItemInserted(0)
                // Inserting at 0 shifts every row down by one, so anchoring at
                // firstVisiblePosition + 1 with the old top offset keeps the same item in place;
                // the clamp keeps the index inside the list.
                val offsetPosition = (firstVisiblePosition + 1).coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
                DebugLog.d(TAG, "collapseUserList insert scene viewTypes ${mPanelData
                    .map { it.getViewType() }
                    .joinToString()}")
            }

            // When checkSceneAskFunction() is true the ask row is inserted instead of the scene
            // panel.
            if (isRemoveSceneAsk) {
                mPanelData.add(0, mSceneAskData)
                mUserList.adapter?.notifyItemInserted(0)
                val offsetPosition = (firstVisiblePosition + 1).coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
            }

            if (isShowRecentData()) {
                val scenePos = mPanelData.indexOf(mScenePanelData)
                val askPos = mPanelData.indexOf(mSceneAskData)
                var insertPos = 0
                if (scenePos >= 0) {
                    insertPos = scenePos + 1
                } else if (askPos >= 0) {
                    insertPos = askPos + 1
                }
                // The recent row goes right after the scene or ask row, or at the top when neither
                // is present.
                mPanelData.add(insertPos, mRecentViewData)
                mUserList.adapter?.notifyItemInserted(insertPos)
                // Adds the header rows now ahead of the old first visible item; with the scene row
                // present insertPos is 1, giving firstVisiblePosition + 2.
                val offsetPosition = (firstVisiblePosition + insertPos + 1)
                    .coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
            }

            val startHeight = mUserListPanel.getMeasuredHeight()
            val panelLayoutHeight = SizeUtil.getItemTotalHeight()
            val originListHeight = ResourceUtil.getDimension(R.dimen.user_list_margin_height)
            val maxPanelHeight = getMaxPanelHeight()
            val endHeight = calculateSuitableHeight(panelLayoutHeight, maxPanelHeight)
            // Items sit two per row, plus one slot for the add button; 5 user items give ceil(6 /
            // 2) = 3 rows. Capped so the list never exceeds the starting panel minus the edit
            // button.
            val originHeight =
                (ceil((mUserData.size + 1.0f) / 2).toInt() * SizeUtil.getItemHeight(false) + originListHeight)
                    .coerceAtMost(startHeight - getEditButtonHeight())
            val originListTop = SizeUtil.getUserListMarginTop()
            // The edit button's height is reserved only when there are user items and all content
            // fits within endHeight.
            val editHeight =
                if (mUserData.isEmpty() || panelLayoutHeight > endHeight) 0 else getEditButtonHeight()
            val startListHeight = (endHeight - originListTop - editHeight).coerceAtLeast(0)
            // The list height animates from originHeight down to startListHeight; with
            // originHeight 600 and startListHeight 400, endListHeight is 200 and the height goes
            // 600 → 400.
            val endListHeight = originHeight - startListHeight
            val startLayoutTop = mPanelLayoutTop
            calculatePanelLayoutTop().let { endLayoutTop ->
                val layoutTopOffset = startLayoutTop - endLayoutTop
                val customButton = findViewHolder(ViewType.APP_FOLDER)?.itemView
                    ?.findViewById<TextView>(R.id.text_label)
                val listMarginTop = 0 + SizeUtil.getUserListMarginTop()
                var addBtnHolder: UserDataViewHolder? = null
                // With no user items, the add button is appended so the panel is not empty; the
                // update listener then fades it in from 0.
                if (mUserData.size == 0) {
                    addLastAddItem()
                    mUserList.adapter?.notifyItemInserted((mPanelData.size - 1).coerceAtLeast(0))
                    addBtnHolder = findViewHolder(ViewType.ADD_BUTTON)
                    addBtnHolder?.itemView?.alpha = 1.0f
                }
                mUserListPanel.setMListMarginTop(0)
                mUserListPanel.setMListHeight(originHeight)
                mUserListPanel.let { UserPanelLayout ->
                    UserPanelLayout.layoutParams = UserPanelLayout.layoutParams
                            .apply {
                                height = startHeight
                            }
                }
                val findFirst = manager.findFirstCompletelyVisibleItemPosition()

                // Two items per row: with findFirst 3, ceil(1.5) = 2 rows are scrolled, plus the
                // recent and scene row heights.
                var needScrollY = SizeUtil.getItemHeight(false) * ceil(findFirst / 2.0f) +
                    SizeUtil.calculateRecentViewHeight() +
                    SizeUtil.getSceneItemHeight()
                val headerList = mPanelData
                    .map { it.getViewType() }
                    .toMutableList()
                    .apply {
                        add(ViewType.SCENE_ASK)
                    }
                needScrollY += SizeUtil.getSceneAskHeight(headerList)
                DebugLog.d(TAG, "collapseUserList needScrollY $needScrollY")
                var lastFraction = 0.0f
                var updateCount = 0
                val startIconColor = ColorAttrUtil.getColorAttrFromContext(
                    App.sContext, R.attr.couiColorPrimary)
                val endIconColor = ResourceUtil.getColor(R.color.user_panel_background_color)
                val endStrokeColor = ColorAttrUtil.getColorAttrFromContext(
                    App.sContext, R.attr.couiColorDivider)
                val startTextcolor = ResourceUtil.getColor(R.color.coui_btn_large_text_color)
                val endTextcolor = ResourceUtil.getColor(R.color.coui_btn_borderless_text_color)
                mCompleteButton?.setText(R.string.coloros_ep_edit_button_edit)
                val isPortrait = isPortrait()
                val isHoverMode = ResourceUtil.isHoverMode()
                val recentViewHolder = findViewHolder(ViewType.RECENT_APP)
                val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
                val askViewHolder = findViewHolder(ViewType.SCENE_ASK)
                mAnimator = getCommonAnimator(mUserListPanel)
                mAnimator?.let {
                    // Listeners are removed before cancel() so a previous run's end handler is not
                    // fired by this cancel.
                    it.removeAllUpdateListeners()
                    it.removeAllListeners()
                    it.cancel()
                    it.setIntValues(startHeight, endHeight)
                    it.addUpdateListener { animator ->
                        updateCount++
                        if (isPortrait || isHoverMode) {
                            // Moves the panel top linearly from startLayoutTop to endLayoutTop.
                            mPanelLayoutTop =
                                (startLayoutTop - layoutTopOffset * animator.animatedFraction).roundToInt()
                        }
                        if (isPortrait) {
                            mUserListPanel.setDragBarAlpha(animator.animatedFraction)
                        }
                        // Fades the label from 0.06 to 1.0 (0.06 + 0.94 × fraction); at fraction
                        // 0.5 alpha is 0.53.
                        customButton?.alpha = 0.06f - animator.animatedFraction * -0.94f
                        addBtnHolder?.itemView?.alpha = animator.animatedFraction
                        recentViewHolder?.itemView?.alpha = animator.animatedFraction
                        scenePanelViewHolder?.itemView?.alpha = animator.animatedFraction
                        askViewHolder?.itemView?.alpha = animator.animatedFraction
                        val listHeight = (originHeight - endListHeight * animator.animatedFraction).roundToInt()
                        // Scroll the list by the share of needScrollY that belongs to this frame
                        val scrollY = -ceil((animator.animatedFraction - lastFraction) * needScrollY)
                        // Each frame's share is rounded up before negating, so the summed scroll
                        // can exceed needScrollY by up to one pixel per frame.
                        lastFraction = animator.animatedFraction
                        // The list scrolls and the complete button fades only when the content is
                        // taller than the target panel height.
                        if (panelLayoutHeight > endHeight) {
                            try {
                                mUserList.stopScroll()
                                // Any exception here, including a null mOverScrollMethod, is
                                // logged and skips this frame's scrollBy; the height, alpha and
                                // colour updates below still run.
                                mOverScrollMethod!!.invoke(mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
                                mUserList.scrollBy(0, scrollY.roundToInt())
                            } catch (e: Exception) {
                                DebugLog.e(TAG, "collapseUserList scrollBy ${e.localizedMessage}")
                            }
                            mUserListPanel.getMCompleteButton()?.alpha = 1 - animator.animatedFraction
                        }
                        mUserListPanel.setMListHeight(listHeight)
                        mUserListPanel.setMListMarginTop(
                            (0 + listMarginTop * animator.animatedFraction).roundToInt().coerceAtLeast(0))
                        val iconColor =
                            computeGradientColor(startIconColor, endIconColor, animator.animatedFraction)
                        mCompleteButton?.setDrawableColor(iconColor)
                        // Starting from 0 (fully transparent), the stroke fades in along with its
                        // colour.
                        val strokeColor = computeGradientColor(0, endStrokeColor, animator.animatedFraction)
                        mCompleteButton?.setStrokeColor(strokeColor)
                        val textColor =
                            computeGradientColor(startTextcolor, endTextcolor, animator.animatedFraction)
                        mCompleteButton?.setTextColor(textColor)
                        mUserListPanel.let { panel ->
                            panel.layoutParams = panel.layoutParams.apply {
                                height = animator.animatedValue as Int
                            }
                        }
                    }
                }
                // Runs on both end and cancel so items never stay partly faded and the list always
                // reaches its final height.
                val doLast = { _: Animator ->
                    isCollapseAnimating = false
                    if (isPortrait || isHoverMode) {
                        mPanelLayoutTop = endLayoutTop
                    }
                    customButton?.alpha = 1.0f
                    addBtnHolder?.itemView?.alpha = 1.0f
                    recentViewHolder?.itemView?.alpha = 1.0f
                    scenePanelViewHolder?.itemView?.alpha = 1.0f
                    askViewHolder?.itemView?.alpha = 1.0f
                    mUserListPanel.setMListHeight(startListHeight)
                }
                mAnimator?.addListener(onEnd = doLast, onCancel = doLast)
                mAnimator?.duration = 400
                mAnimator?.interpolator = ENTER_EDIT_INTERPOLATOR
                mAnimator?.start()
                playEmptyListAnimation(false)
                playUserListChangeAnimation(false)
            }
        }
    }

    /**
     * Interpolates each ARGB channel linearly, alpha included. toInt() truncates, so red 0 → 255
     * at 0.5 gives 127; each channel is clamped to 0..255 for fractions outside 0..1.
     */
    private fun computeGradientColor(startColor: Int, endColor: Int, fraction: Float): Int {
        val sr = Color.red(startColor)
        val sg = Color.green(startColor)
        val sb = Color.blue(startColor)
        val sa = Color.alpha(startColor)

        val er = Color.red(endColor)
        val eg = Color.green(endColor)
        val eb = Color.blue(endColor)
        val ea = Color.alpha(endColor)

        val r = (sr + (er - sr) * fraction).toInt().coerceIn(0, 255)
        val g = (sg + (eg - sg) * fraction).toInt().coerceIn(0, 255)
        val b = (sb + (eb - sb) * fraction).toInt().coerceIn(0, 255)
        val a = (sa + (ea - sa) * fraction).toInt().coerceIn(0, 255)
        return Color.argb(a, r, g, b)
    }

    private fun createAddView() {
        mAddViewData = AppLabelData(EntryBean.Factory.createSimpleBean(
            "add_data_view", "", 0, false
        ).also {
            it.setIconRes(R.drawable.ic_user_panel_item_add)
        })
        // Tags this bean as the add-button row, so it is rendered differently from user entries.
        mAddViewData?.setViewType(ViewType.ADD_BUTTON)
    }

    companion object {
        private const val TAG = "UserPanelView"

        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }
}

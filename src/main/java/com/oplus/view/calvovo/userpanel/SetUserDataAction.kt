/*
 * Replaces the user apps and rebuilds the flat row list in this order: a scene row, an optional
 * recent row, margin items, the user apps, the all-apps row, then the edit button or the last add
 * item. It then picks a full rebind or a range update and refreshes recent data, scene data and
 * the list height.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.AppLabelData
import com.oplus.view.calvovo.scene.SceneCommonUtil
import ka.r_2

class SetUserDataAction(
    private val newData: List<AppLabelData>,
    private val panel: UserPanelView
) : () -> Unit {
    override fun invoke() = with(panel) {
        DebugLog.d("UserPanelView", "setUserData new  : ${newData.size} old : ${mUserData.size} isAnimate ${isAnimating()}")

        // A full rebind is needed when a drag is in progress (the drag is restored first), when
        // scene data is showing, when the app count changes, or when either list is empty. For
        // example, 5 old and 5 new apps with none of the other cases allow a range update.
        val toAllRefresh = when {
            mItemTouchHelper.isDragging -> {
                mItemTouchHelper.restore(mUserList)
                true
            }
            isShowSceneData() && mSceneDataShowing.size > 0 -> true
            mUserData.size > 0 && newData.size != mUserData.size -> true
            newData.isEmpty() || mUserData.isEmpty() -> true
            else -> false
        }

        DebugLog.d("UserPanelView", "toAllRefresh $toAllRefresh")
        val isInEdit = stateProvider?.isInEditState() == true
        // While editing, new data equal to the pre-edit copy leaves both lists untouched.
        if (isInEdit && CommonUtils.isListDataSame(newData, mUserDataBeforeEdit)) {
            DebugLog.d("UserPanelView", "edit now and user data is same,don't setData")
            return@with
        }

        mUserData.clear()
        mUserData.addAll(newData)

        // This is read before mPanelData is cleared, since clearing loses whether a loading row
        // was present.
        val hasSceneLoading = mPanelData.map { it.viewType }.contains(ViewType.SCENE_LOADING)
        DebugLog.d("UserPanelView", "hasSceneLoading $hasSceneLoading")
        mPanelData.clear()
        // A pending loading row takes precedence over both the scene panel row and the scene-ask
        // row.
        if (hasSceneLoading) {
            mPanelData.add(mSceneLoadingData)
        } else {
            val isSceneAskEnable = SceneCommonUtil.checkSceneAskFunction()
            if (isShowSceneData() && !isSceneAskEnable) {
                mPanelData.add(mScenePanelData)
            } else if (isSceneAskEnable) {
                mPanelData.add(mSceneAskData)
            }
        }

        if (isShowRecentData()) {
            mPanelData.add(mRecentViewData)
        }

        addMarginItemData()
        // This is captured after the header and margin rows, so the range update starts at the
        // first user app.
        val firstUserIndex = mPanelData.size
        mPanelData.addAll(mUserData)
        mPanelData.add(mAllAppViewData)
        if (mUserData.size == 0) {
            addLastAddItem()
        } else {
            mPanelData.add(mEditBtnData)
        }

        val viewTypes = mPanelData.map { it.viewType }
        DebugLog.d("UserPanelView", "panel data view type ${r_2.l(viewTypes)}")

        if (toAllRefresh) {
            mUserList.adapter?.notifyDataSetChanged()
        } else {
            DebugLog.d("UserPanelView", "notifyItemRangeChanged firstUserIndex $firstUserIndex")
            // Covers the user apps plus the all-apps row after them, e.g. firstUserIndex 3 with 5
            // apps updates positions 3 to 8.
            mUserList.adapter?.notifyItemRangeChanged(firstUserIndex, mUserData.size + 1)
        }

        filterRecentData()
        DebugLog.d("UserPanelView", "mSceneLoadingState $mSceneLoadingState")
        // Scene data is refiltered only while no scene load is in progress.
        if (mSceneLoadingState == UserPanelView.SceneLoadingState.UNDEFINE) {
            filterSceneData()
            refreshSceneList()
        }
        refreshUserListHeight()

        if (stateProvider?.isInEditState() == true) {
            notifyRefresh()
        }
    }
}

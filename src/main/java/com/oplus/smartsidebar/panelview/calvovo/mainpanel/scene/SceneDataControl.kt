/*
 * Holds the scene items pushed by the scene data handler and turns them into the rows of the
 * panel's scene section. The observer posts each incoming list on the panel view, with a delay
 * while the panel is moving. It stores the list only when it differs from the current one, then
 * hands it to the callback. assembleSceneData rebuilds the showing list and fills the caller's
 * list with the title row, the items and the line row. The getters return that showing list, so
 * they reflect the most recent assembly.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil
import com.oplus.smartsidebar.permanent.repository.datafusion.PreferenceStore
import io.reactivex.rxjava3.functions.Consumer as ListSubscriber

private const val SCENE_TITLE_CODE = "scene_title_view"

private const val SCENE_GT_CODE = "scene_gt_view"

private const val SCENE_LINE_CODE = "scene_line_view"

private const val SCENE_VIDEO_CODE = "scene_video_view"

private const val FRESH_DELAY_FOR_PANEL_BACK = 300L

private const val TAG = "SceneDataControl"

/**
 * userPanelView is used only inside the observer, to read the panel's moving state and to post
 * work; callback receives each list that differs from the stored one.
 */
class SceneDataControl(userPanelView: UserPanelView, callback: (List<SceneLabelData>) -> Unit) {

    private lateinit var mSceneTitleData: SceneLabelData

    private lateinit var mSceneGTData: SceneLabelData

    private lateinit var mSceneGTDataRealme: SceneLabelData

    private lateinit var mSceneLineData: SceneLabelData

    private lateinit var mVideoAssistantData: SceneLabelData

    private val mSceneData = ArrayList<SceneLabelData>()

    /**
     * Items from the last assembly, without the title and line rows; every getter below returns
     * this same list object, so callers see it change on the next assembly.
     */
    private val mSceneDataShowing = ArrayList<SceneLabelData>()

    /**
     * Pending dealSceneData post, kept so that a newer list can cancel it and only the latest list
     * is applied.
     */
    private var mSceneShowDelayRunnable: Runnable? = null

    private lateinit var mSceneDataObserver: ListSubscriber<List<SceneLabelData>>

    init {
        mSceneTitleData = SceneLabelData("SceneTitle", SCENE_TITLE_CODE).apply {
            viewType = ViewType.SCENE_TITLE
        }
        mSceneGTData = SceneLabelData("SceneGT", SCENE_GT_CODE).apply {
            viewType = ViewType.SCENE_ITEM_GT
        }
        mSceneGTDataRealme = if (SceneIconResource.isVideoAssistantEnabled()) {
            SceneLabelData("SceneGT", SCENE_GT_CODE).apply {
                viewType = ViewType.SCENE_ITEM_GT
            }
        } else {
            SceneLabelData("SceneGT", SCENE_GT_CODE).apply {
                viewType = ViewType.SCENE_ITEM_GT
            }
        }

        mSceneLineData = SceneLabelData("SceneLine", SCENE_LINE_CODE).apply {
            viewType = ViewType.SCENE_LINE
        }
        mVideoAssistantData = SceneLabelData(SceneIconResource.videoAssistantTitle(), SCENE_VIDEO_CODE).apply {
            viewType = ViewType.VIDEO_ASSISTANT
        }

        // Example: a list that arrives while the panel is moving is applied 300 ms later; if
        // another list arrives before then, the first post is removed and the new one waits its
        // own delay.
        mSceneDataObserver = ListSubscriber { data ->
            val delay = if (userPanelView.userListPanel.getStateProvider()?.isOnPanelMoving() == true) FRESH_DELAY_FOR_PANEL_BACK else 0L
            DebugLog.d(TAG, "setSceneData size:${data.size} delay:$delay")
            // while the panel is moving, the scene data is shown with a delay
            mSceneShowDelayRunnable?.let { userPanelView.removeCallbacks(it) }
            val runnable = Runnable {
                dealSceneData(data, callback)
            }
            mSceneShowDelayRunnable = runnable
            userPanelView.postDelayed(runnable, delay)
        }
    }

    private fun assembleSceneDataRealme(scenePanelData: ArrayList<SceneLabelData>) {
        DebugLog.d(TAG, "assembleSceneDataRealme")
        mSceneDataShowing.clear()
        scenePanelData.clear()
        val isShowGT: Boolean = GtUtil.showGtView()
        val isShowVideo: Boolean = SceneIconResource.isVideoAssistantEnabled()
        // The section appears when there are scene items or when the GT entry or the video
        // assistant is enabled; otherwise scenePanelData stays empty.
        if (mSceneData.isNotEmpty() || isShowGT || isShowVideo) {
            scenePanelData.add(mSceneTitleData)
            if (isShowGT) {
                mSceneDataShowing.add(mSceneGTDataRealme)
            }
            if (isShowVideo) {
                // The stored flag sets the order: when it is true the video assistant follows the
                // scene items, otherwise it comes first. Both paths set every scene item's
                // viewType to SCENE_TITLE_REALME.
                if (PreferenceStore.getBoolean(FIRST_ADD_VIDEO_ASSISTANT, false)) {
                    mSceneData.map { it.viewType = ViewType.SCENE_TITLE_REALME }
                    mSceneDataShowing.addAll(mSceneData)
                    mSceneDataShowing.add(mVideoAssistantData)
                } else {
                    mSceneDataShowing.add(mVideoAssistantData)
                    mSceneData.map { it.viewType = ViewType.SCENE_TITLE_REALME }
                    mSceneDataShowing.addAll(mSceneData)
                }
                // Removes duplicates by equals and keeps first occurrences, so an item equal to
                // the video assistant entry is not listed twice; the list is rebuilt only when
                // something was removed.
                val distinctList = mSceneDataShowing.distinct()
                if (distinctList.size != mSceneDataShowing.size) {
                    mSceneDataShowing.clear()
                    mSceneDataShowing.addAll(distinctList)
                }
            } else {
                mSceneDataShowing.addAll(mSceneData)
            }
            scenePanelData.addAll(mSceneDataShowing)
            scenePanelData.add(mSceneLineData)
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "assembleSceneData result ${mSceneDataShowing.map { it.text }}")
        }
    }

    private fun dealSceneData(data: List<SceneLabelData>, callback: (List<SceneLabelData>) -> Unit) {
        DebugLog.d(TAG, "saveSceneData... data ${data.map { it.text }}")
        // Equal lists are ignored, so the callback fires only on real changes; mSceneData takes
        // its own copy of the element references, so later changes to the caller's list do not
        // alter it.
        if (mSceneData == data) {
            DebugLog.d(TAG, "set the same scene data!!")
            return
        }
        mSceneData.clear()
        mSceneData.addAll(data)
        callback.invoke(data)
    }

    /**
     * Fills [scenePanelData] with the scene title, the showing scene items and the scene line.
     */
    fun assembleSceneData(scenePanelData: ArrayList<SceneLabelData>) {
        DebugLog.d(TAG, "assembleSceneData")
        // Video-assistant builds use the separate assembly; both paths clear mSceneDataShowing and
        // scenePanelData first, so the result holds only the current state.
        if (SceneIconResource.isVideoAssistantEnabled()) {
            assembleSceneDataRealme(scenePanelData)
            return
        }
        mSceneDataShowing.clear()
        scenePanelData.clear()
        val isShowGT: Boolean = GtUtil.showGtView()
        // Example: with GT shown and two scene items, scenePanelData becomes title, GT, item1,
        // item2, line, and mSceneDataShowing holds GT, item1, item2.
        if (mSceneData.isNotEmpty() || isShowGT) {
            scenePanelData.add(mSceneTitleData)
            if (isShowGT) {
                mSceneDataShowing.add(mSceneGTData)
            }
            mSceneDataShowing.addAll(mSceneData)
            scenePanelData.addAll(mSceneDataShowing)
            scenePanelData.add(mSceneLineData)
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "assembleSceneData result ${mSceneDataShowing.map { it.text }}")
        }
    }

    fun getSceneDataForRealme(): ArrayList<SceneLabelData> = mSceneDataShowing

    fun getSceneShowingData(): ArrayList<SceneLabelData> = mSceneDataShowing

    fun getSceneShowingSize(): Int = mSceneDataShowing.size

    fun isSceneShowingNotEmpty(): Boolean = mSceneDataShowing.isNotEmpty()

    /**
     * Returns -1 when the line row is not in panelData, for example after an assembly that left
     * the section out.
     */
    fun sceneLineIndexOfPanel(panelData: ArrayList<TitleLabelData>) = panelData.indexOf(mSceneLineData)

    /**
     * Both calls do nothing while the handler is null; unsubscribing works with the same observer
     * instance that was created in init.
     */
    fun subscribeSceneList() {
        ViewDataHandlerImpl.mSceneDataHandler?.subscribeSceneDataList(mSceneDataObserver)
    }

    fun unSubscribeSceneList() {
        ViewDataHandlerImpl.mSceneDataHandler?.unSubscribeSceneDataList(mSceneDataObserver)
    }

    companion object {
        const val FIRST_ADD_VIDEO_ASSISTANT = "first_add_video_assistant"
    }

}

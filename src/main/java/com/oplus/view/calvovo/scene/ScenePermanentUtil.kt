/*
 * Takes scene data as a loosely typed map, turns its function list into SceneLabelData and
 * schedules a guide animation for them. updateScene is the entry point: it returns early unless
 * the dynamic overlay setting is 1, stores the map with SceneCommonUtil.setLastScene, then posts
 * showScenePopAnimIfNeeded through runDelayed. That method gives SceneCommonUtil a SceneGuideView
 * factory plus lambdas that check and change float bar and scroll state. SceneList is a
 * RecyclerView that neither intercepts nor handles touches.
 */
package com.oplus.view.calvovo.scene

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.resident.repository.database.OnlineEntryBean
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IImageDataHandler
import state.FloatBarStateManager
import state.ScrollStateManager
import prefs.PreferenceStore
import tasks.runDelayed
import java.lang.ref.WeakReference

object ScenePermanentUtil {
    private const val TAG = "ScenePermanentUtil"

    @JvmStatic
    private fun isLeftSide(): Boolean = PreferenceStore.isLeftSide()

    @JvmStatic
    private fun isShowSceneData() = CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1

    @JvmStatic
    private fun showScenePopAnimIfNeeded(data: List<SceneLabelData>) {
        // Arguments in order: a view factory, a condition that no scroll view exists and the bar
        // is visible, then lambdas that hide the bar, start its scene animation and reset scroll
        // progress; when each runs is decided by SceneCommonUtil.
        SceneCommonUtil.playSceneGuideAnimation(
            TAG,
            isLeftSide(),
            data.isEmpty(),
            {
                // Copies the list into a new ArrayList before handing it to the view.
                SceneGuideView(
                    App.sContext,
                    ArrayList(data),
                    WeakReference<IImageDataHandler>(ImageDataHandleImpl).get()
                )
            },
            { ScrollStateManager.scrollView() == null && FloatBarStateManager.isBarVisible() },
            { FloatBarStateManager.mainView()?.toUpdateBarShow(false) },
            { FloatBarStateManager.mainView()?.toUpdateBarSceneAnimate(true) },
            { ScrollStateManager.setScrollProgress(0F) },
        )
    }

    /**
     * update scene tips data
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST", "KotlinConstantConditions")
    fun updateScene(data: Map<Any, Any>?) {
        if (!isShowSceneData()) {
            DebugLog.d(TAG, "isShowSceneData , dynamic setting is off")
            return
        }
        // The map is stored even when it carries no usable function list.
        SceneCommonUtil.setLastScene(data)
        // A null map, missing key or non-List value gives null and nothing is scheduled; the
        // element type is not checked by this cast.
        val functionList = data?.get("SceneFunctionList") as? List<OnlineEntryBean>
        // Label text falls back from nameTranslated to name to an empty string; an empty list
        // still schedules the call, with isEmpty passed as true.
        functionList?.map { oneTrackList ->
            SceneLabelData(
                oneTrackList.nameTranslated ?: oneTrackList.name ?: "",
                oneTrackList.aliasName ?: "",
                oneTrackList,
            )
        }?.let { dataList -> runDelayed { showScenePopAnimIfNeeded(dataList) } }
    }

    internal class SceneList(context: Context) : RecyclerView(context) {
        /**
         * Returning false here and in onTouchEvent means this list never takes or consumes a
         * touch, leaving it to its parent.
         */
        override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
            return false
        }

        override fun onTouchEvent(e: MotionEvent?): Boolean {
            return false
        }
    }
}

/*
 * Turns a scene map into labels and, when the dynamic overlay setting is on, schedules a guide
 * animation for them. updateScene checks the setting, caches the scene, maps each OnlineEntryBean
 * to a SceneLabelData, then posts showScenePopAnimIfNeeded through runDelayed. That method gives
 * SceneCommonUtil the side, an emptiness flag, a view factory, a show condition and callbacks for
 * the bar and scene alpha.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IImageDataHandler
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.utils.runDelayed
import pa.FloatBarManager
import pa.SceneStateManager
import com.oplus.smartsidebar.utils.TipsStore
import java.lang.ref.WeakReference

/**
 * 场景标签更新与场景引导动画的工具类
 */
object ScenePermanentUtil {
    private const val TAG = "ScenePermanentUtil"

    /**
     * 是否开启动态显示设置
     *
     * @return true-打开，false-关闭
     */
    private val isShowSceneData: Boolean
        get() {
            // Counts as on only when the stored value is exactly 1.
            return CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1
        }

    private val isLeftSide: Boolean
        get() = TipsStore.TipsStoreHolder.isLeft()

    private fun showScenePopAnimIfNeeded(list: MutableList<SceneLabelData>) {
        // The lambdas are passed unevaluated, so the guide view is built and the show condition
        // checked only when SceneCommonUtil calls them.
        SceneCommonUtil.playSceneGuideAnimation(TAG,
            isLeftSide,
            list.isEmpty(),
            { SceneGuideView(App.sContext, ArrayList<SceneLabelData?>(list), WeakReference<IImageDataHandler>(ImageDataHandleImpl).get()) },
            { SceneStateManager.activeScene == null && FloatBarManager.canShowScene() },
            { FloatBarManager.floatBarView?.toUpdateBarShow(false) },
            { FloatBarManager.floatBarView?.toUpdateBarSceneAnimate(true) },
            { SceneStateManager.setSceneAlpha(0f) })
    }

    @JvmStatic
    fun updateScene(scene: MutableMap<Any, Any>?) {
        // Returning here also skips caching, so the last scene keeps its older value.
        if (!isShowSceneData) {
            DebugLog.d(TAG, "isShowSceneData , dynamic setting is off")
            return
        }
        // 缓存当前场景
        SceneCommonUtil.setLastScene(scene)
        // The safe cast gives null when the key is missing or holds no MutableList, and then
        // nothing is shown.
        val list = scene?.get("SceneFunctionList") as? MutableList<OnlineEntryBean>
        list?.let {
            val data = ArrayList<SceneLabelData>(it.size)
            it.forEach { item ->
                val main = item.nameTranslated ?: item.name ?: ""
                val sub = item.aliasName ?: ""
                data.add(SceneLabelData(main, sub, item))
            }
            // The labels are built now, but the animation runs later.
            runDelayed {
                showScenePopAnimIfNeeded(data)
            }
        }
    }


    /**
     * 功能实现的RecyclerView
     */
    class SceneList(context: Context) : RecyclerView(context) {
        /**
         * 不拦截子元素的触摸事件，单击时，给外部布局处理
         */
        override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
            return false
        }

        /**
         * Declining touches here too means the list consumes none, leaving them to the outer
         * layout.
         */
        override fun onTouchEvent(e: MotionEvent?): Boolean {
            return false
        }
    }
}

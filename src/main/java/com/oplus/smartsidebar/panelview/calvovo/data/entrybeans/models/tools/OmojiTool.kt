/*
 * Provides the omoji sidebar tool, which on a click starts a foreground service in the omoji
 * package through an intent with an explicit package. The intent carries the camera state stored
 * in TipsStore and the package and class of the page currently in front. Availability is false
 * whenever CommonFeatureOption.sIsVersionExp is set; otherwise it depends on whether the package
 * exposes the panel action. handle runs super.handle() before building the intent and logs any
 * Throwable, so a failed launch never leaves this method.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.utils.TipsStore

class OmojiTool @JvmOverloads constructor(context: Context?) : AbsTool(context) {
    override fun getAlias(): String = OMOJI_ALIAS
    override fun getCategory(): Int = 1
    override fun getNameRes(): Int = StringIds.coloros_ep_omoji
    override fun getIconRes(): Int = DrawableIds.coloros_ep_tool_omoji
    override fun getPkgs(): Array<String> = arrayOf(OMOJI_PACKAGE)

    /**
     * sIsVersionExp short-circuits to false without querying the package; otherwise CalvoVoUtils
     * checks that OMOJI_PACKAGE exposes OMOJI_ACTION, with false passed as the third argument.
     */
    override fun isToolAvailable(): Boolean {
        return if (CommonFeatureOption.sIsVersionExp) false else CalvoVoUtils.isAppActionAvailable(
            OMOJI_PACKAGE,
            OMOJI_ACTION,
            false
        )
    }

    override fun handle() {
        super.handle()
        DebugLog.i(TAG, "$OMOJI_ALIAS CLICK TYPE $mClickType")
        try {
            Intent(OMOJI_ACTION).apply {
                setPackage(validPkg)
                putExtra(OMOJI_TYPE_EXTRA_KEY, OMOJI_TYPE_EXTRA_VALUE)
                putExtra("from_package", App.sContext.packageName)
                // If TipsStore has no value stored for "isCameraOpened", the extra is sent as
                // false.
                val isCameraOpened = TipsStore.getBoolean("isCameraOpened", false)
                putExtra(OMOJI_CAMERA_STATE_EXTRA_KEY, isCameraOpened)
                // pageInfo is null when no front page is found, and both scene extras then fall
                // back to "", so the service always receives both keys.
                val pageInfo: ComponentName? = CalvoVoUtils.getFrontPageInfoForScene(CalvoVoUtils.getAllTopAppInfo(), null)
                putExtra(SCENE_PACKAGE_EXTRA, pageInfo?.packageName ?: "")
                putExtra(SCENE_CLASS_EXTRA, pageInfo?.className ?: "")
                DebugLog.d(TAG, "$OMOJI_ALIAS CLICK camera:$isCameraOpened page:${pageInfo?.toString()}")
                // The service is started from the app-wide context, and any exception it throws is
                // caught below and only logged.
                App.sContext.startForegroundService(this)
            }
        } catch (exception: Throwable) {
            DebugLog.e(TAG, "error", exception)
        }
    }

    companion object {
        private const val OMOJI_PACKAGE = "com.oplus.omoji"
        private const val OMOJI_ACTION = "com.oplus.omoji.panel"
        private const val OMOJI_TYPE_EXTRA_KEY = "videochattype"
        private const val OMOJI_TYPE_EXTRA_VALUE = "3"
        private const val OMOJI_ALIAS = "omoji_effect"
        private const val OMOJI_CAMERA_STATE_EXTRA_KEY = "cameraState"
        private const val SCENE_PACKAGE_EXTRA = "scene_package"
        private const val SCENE_CLASS_EXTRA = "scene_class"
    }
}

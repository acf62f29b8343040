/*
 * Passes an optional configuration to the App object, resets blur parameters and rebuilds the view
 * on the calling thread. Unlike ChangeLanguageTask, it keeps cached data and queued IO work.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.content.res.Configuration
import com.coloros.common.App
import com.oplus.smartsidebar.utils.BlurUtil

class RebuildViewTask(private val configuration: Configuration?) : (() -> Unit) {
    override fun invoke() {
        configuration?.let {
            val appContext = App.sContext.applicationContext
            if (appContext is App) {
                appContext.onConfigurationChanged(configuration)
            }
        }
        // Blur parameters are reset before the rebuild runs.
        BlurUtil.resetBlurParams()
        ViewDataHandlerImpl.rebuildView()
    }
}

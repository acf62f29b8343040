/*
 * Handles a language or configuration change. It first passes any given configuration to the App
 * object, then clears the IO handler's queue and queues a reset at its front. On the IO thread,
 * that reset clears entry data, the default recent app and the theme cache. It then switches to
 * the main thread to rebuild the view and clear PANEL_REBUILD_STATE.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.content.res.Configuration
import com.coloros.common.App
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecentAppSource
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely

class ChangeLanguageTask(private val configuration: Configuration?) : (() -> Unit) {
    override fun invoke() {
        configuration?.let {
            val appContext = App.sContext.applicationContext
            // The configuration is passed on only when the application context is an App;
            // otherwise it is ignored.
            if (appContext is App) {
                appContext.onConfigurationChanged(configuration)
            }
        }
        // Drop pending background work and reload data ahead of anything else queued
        ThreadUtil.ioHandler.removeCallbacksAndMessages(null)
        ThreadUtil.ioHandler.postAtFrontOfQueue {
            EntryBeanHelper.getActiveInstance()?.destroyAndResetAllData()
            RecentAppSource.releaseDefaultRecentApp()
            DataCache.initColorOSTheme()
            // The rebuild is posted only after the three reset calls return on the IO thread, so
            // it runs after them.
            runOnMainThread {
                ViewDataHandlerImpl.rebuildView()
                runSafely {
                    // Sets PANEL_REBUILD_STATE to false, the opposite of RebuildStateOnTask, which
                    // sets it to true.
                    ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(
                        SingleStateType.PANEL_REBUILD_STATE,
                        false
                    )
                }
            }
        }
    }
}

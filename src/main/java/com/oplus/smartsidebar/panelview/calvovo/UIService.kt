/*
 * Bound service that hands out one of two ViewDataHandlerImpl binders, chosen by the binding
 * intent's action. On creation it cancels process recycling and notifies ViewDataHandlerImpl. It
 * then registers package, date, state, settings and haptic listeners on a background thread. On
 * destruction it releases SauHelper, the input-event hook and granted URI permissions, then asks
 * the application to recycle the process immediately.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.coloros.common.App
import com.coloros.common.utils.ProcessRecycler
import com.coloros.calvovo.observers.HapticFeedbackObserver
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SauHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.GestureSlideOutBlockManager
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener.DateChangeReceiver
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener.GtStateChangeReceiver
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener.PackageReceiver
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener.UiSettingChangeObserver
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filecommon.util.UriPermissionUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.runInBackground

class UIService : Service() {
    companion object {
        private const val TAG = "UIService"
        private const val UI_SERVICE_ACTION = "oplus.intent.action.EDGE_PANEL_UI_SERVICE"
    }

    /**
     * Created with the service and registered in onCreate on a background thread, with callbacks
     * delivered on the IO handler.
     */
    private val mPackageReceiver = PackageReceiver()
    private val mDateChangeReceiver = DateChangeReceiver()
    private val mGtStateChangeReceiver = GtStateChangeReceiver()
    private val mUiSettingChangeObserver = UiSettingChangeObserver()

    override fun onBind(intent: Intent?): IBinder? {
        DebugLog.d(TAG, "onBind")
        // A null intent or any other action gets the UI process binder.
        if (intent?.action == UI_SERVICE_ACTION) {
            return ViewDataHandlerImpl.mSideBarUiServiceHandler
        }
        return ViewDataHandlerImpl.mUiProcessHandler
    }

    override fun onCreate() {
        super.onCreate()
        DebugLog.d(TAG, "onCreate")
        (application as ProcessRecycler).cancelRecycle()
        // The application object must implement ProcessRecycler, or the cast above throws.
        // Recycling is cancelled before the handler is told the service exists.
        ViewDataHandlerImpl.onUIServiceCreate()
        // Registration runs off the main thread, so onCreate can finish before the listeners are
        // active.
        runInBackground(runnable = {
            mPackageReceiver.register(App.sContext, ThreadUtil.getIOHandler())
            mDateChangeReceiver.register(App.sContext, ThreadUtil.getIOHandler())
            mGtStateChangeReceiver.register(App.sContext, ThreadUtil.getIOHandler())
            mUiSettingChangeObserver.register(App.sContext)
            HapticFeedbackObserver.getInstance().register(App.sContext)
        })
        // Cleared through SauHelper.onDestroy when the service is destroyed.
        SauHelper.mServiceContext = this
        DebugLog.d(TAG, "onCreate end")
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(TAG, "onDestroy...")
        // The final step below triggers immediate process recycling, the counterpart of
        // cancelRecycle in onCreate.
        SauHelper.onDestroy()
        GestureSlideOutBlockManager.unregisterInputEvent()
        UriPermissionUtil.revokeAll()
        (application as ProcessRecycler).doRecycleImmediately()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        DebugLog.d(TAG, "onUnbind...")
        // Returning false means onRebind is not called when clients bind again.
        return false
    }
}

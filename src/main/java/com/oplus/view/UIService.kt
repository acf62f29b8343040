/*
 * An Android service whose binding hands out the UI process handler. On create, it cancels the
 * application's pending recycle, initializes the view data handler, and registers the package,
 * date and GT state receivers on the main handler. On destroy, it asks the application to recycle
 * at once. The application must implement ProcessRecycler, or both casts throw ClassCastException.
 */
package com.oplus.view

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.coloros.common.App
import com.coloros.common.utils.ProcessRecycler
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.entrybeans.changelistener.DateChangeReceiver
import com.oplus.view.data.entrybeans.changelistener.GtStateChangeReceiver
import com.oplus.view.data.entrybeans.changelistener.PackageReceiver
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import k9.MainHandlerHolder

class UIService : Service() {
    private val mPackageReceiver: PackageReceiver = PackageReceiver()
    private val mDateChangeReceiver: DateChangeReceiver = DateChangeReceiver()
    private val mGtStateChangeReceiver: GtStateChangeReceiver = GtStateChangeReceiver()

    override fun onBind(intent: Intent?): IBinder? {
        DebugLog.d(TAG, "onBind")
        // Every bind returns the same shared handler object held by ViewDataHandlerImpl.
        return ViewDataHandlerImpl.mUiProcessHandler
    }

    override fun onCreate() {
        super.onCreate()
        DebugLog.d(TAG, "onCreate")
        (application as ProcessRecycler).cancelRecycle()
        ViewDataHandlerImpl.onUIServiceCreate()
        mPackageReceiver.register(
            App.sContext,
            MainHandlerHolder.handler()
        )
        mDateChangeReceiver.register(
            App.sContext, MainHandlerHolder.handler()
        )
        mGtStateChangeReceiver.register(
            App.sContext, MainHandlerHolder.handler()
        )
        DebugLog.d(TAG, "onCreate end")
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(TAG, "onDestroy...")
        (application as ProcessRecycler).doRecycleImmediately()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        DebugLog.d(TAG, "onUnbind...")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Not sticky: if the system kills the process after a start, the service is not recreated
        // until it is started or bound again.
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "UIService"
    }
}

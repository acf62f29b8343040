/*
 * In test mode, the service is stopped by a delayed intent. startGcCodeIfTestMode sets the shared
 * flag, and 30 seconds later the main handler sends a start intent carrying the stop action.
 * onStartCommand sees that action and calls stopSelf.
 */
package com.oplus.smartsidebar.gc

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.oplus.smartsidebar.utils.ThreadUtil

class GCCodeService : Service() {

    companion object {
        /**
         * Shared across the process; this class sets it to true and never resets it.
         */
        private var testMode: Boolean = false

        @JvmStatic
        fun isTestModeEnabled(): Boolean {
            return testMode
        }

        @JvmStatic
        fun startGcCodeIfTestMode(context: Context) {
            testMode = true
            Log.i("GCCodeService", "startGcCodeIfTestMode test mode delay")
            ThreadUtil.mainHandler
                .postDelayed({ sendStopIntent(context) }, 30000)
        }

        private fun sendStopIntent(context: Context) {
            Log.i("GCCodeService", "startGcCodeIfTestMode start gc code")
            val intent = Intent(context, GCCodeService::class.java)
            intent.action = "com.smartsidebar.STOP_SERVICE"
            // If the service is not running, this call creates it first, so onCreate runs before
            // onStartCommand stops it.
            context.startService(intent)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("GCCodeService", "onCreate")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == "com.smartsidebar.STOP_SERVICE") {
            Log.i("GCCodeService", "Received stop command, stopping service...")
            stopSelf()
        }
        // Not sticky: if the process is killed, the system does not restart the service by itself.
        return START_NOT_STICKY
    }
}

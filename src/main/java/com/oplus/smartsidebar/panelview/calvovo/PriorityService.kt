/*
 * Keeps a foreground service running for this process. It posts an empty notification on a
 * high-importance channel, using the special-use service type. Callers use the companion's
 * startService and stopService, and both act only when the toggle state reads 0. startService
 * sends ACTION_STAR_FOREGROUND_SERVICE, and onStartCommand then promotes the service with
 * startForeground. The shared flag isForegroundStarting links the two paths: stopService refuses
 * to stop while a start has been requested but has not yet reached the foreground.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy

class PriorityService : Service() {
    companion object {
        private const val TAG = "PriorityService"
        private const val CHANNEL_ID = "foreground"
        const val ACTION_STOP = "com.smartsidebar.STOP_SERVICE"
        const val ACTION_STAR_FOREGROUND_SERVICE = "action_star_foreground_service"
        /**
         * Set as soon as a start is requested and cleared only after startForeground returns.
         * Requests and the service callback both write it, so it spans the gap between
         * startForegroundService and onStartCommand.
         */
        private var isForegroundStarting: Boolean  = false
        fun startService() {
            runCatching {
                // Any exception from the settings read or the start request is logged here and not
                // rethrown.
                if (CalvoVoSettingsValueProxy.getToggleState(App.sContext) == 0) {
                    val intent = Intent(App.sContext, PriorityService::class.java)
                    intent.action = ACTION_STAR_FOREGROUND_SERVICE
                    App.sContext?.startForegroundService(intent)
                    // Set right after the request because onStartCommand runs later,
                    // asynchronously. Until then, stopService returns early.
                    isForegroundStarting = true
                    DebugLog.w(TAG, "startService")
                }
            }.onFailure {
                DebugLog.e(TAG, "startService ${it.message}")
            }
        }

        fun stopService() {
            // A stop that arrives before the foreground start completes is dropped, not queued, so
            // a caller has to call again later.
            if (isForegroundStarting) {
                DebugLog.w(TAG, "start foreground not complete do nothing")
                return
            }
            runCatching {
                if (CalvoVoSettingsValueProxy.getToggleState(App.sContext) == 0) {
                    val intent = Intent(App.sContext, PriorityService::class.java)
                    App.sContext.stopService(intent)
                    isForegroundStarting = false
                    DebugLog.w(TAG, "stopService")
                }
            }.onFailure {
                DebugLog.e(TAG, "stopService ${it.message}")
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
    override fun onCreate() {
        super.onCreate()
        DebugLog.w(TAG, "onCreate")
    }
    @SuppressLint("ForegroundServiceType")
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Stops through stopSelf without touching isForegroundStarting.
        if (intent.action == ACTION_STOP) {
            DebugLog.w(TAG, "Received stop command, stopping service...")
            stopSelf()
        } else if (intent.action == ACTION_STAR_FOREGROUND_SERVICE) {
            DebugLog.w(TAG, "start foreground service...")
            isForegroundStarting = true
            runCatching {
                val notificationManager = App.sContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel is created on each start request.
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        App.sContext.getString(StringIds.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
                // Nothing is set on the builder beyond the channel, so the notification carries no
                // content.
                val builder = Notification.Builder(applicationContext, CHANNEL_ID)
                val notification = builder.build()
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
                // If anything above throws, this line is skipped and the flag stays true, so
                // stopService keeps returning early.
                isForegroundStarting = false
                DebugLog.w(TAG, "start foreground success")
            }.onFailure {
                DebugLog.e(TAG, "start foreground failed ${it.message}")
            }
        }
        // Not recreated after the process is killed; only startService starts it again.
        return START_NOT_STICKY
    }
}

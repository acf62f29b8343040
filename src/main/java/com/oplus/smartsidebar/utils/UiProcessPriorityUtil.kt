/*
 * Checks whether the ":ui" process is running, and binds or unbinds a PriorityService in the app's
 * own package. One shared ServiceConnection, whose callbacks only log, is used for both, so
 * unbinding refers to the same connection the bind used. Both methods catch exceptions and only
 * log them.
 */
package com.oplus.smartsidebar.utils

import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.util.OplusPackageFreezeData
import compat.UserHandleCompat

object UiProcessPriorityUtil {
    val activityManager = OplusActivityManager()
    val priorityServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            DebugLog.d(TAG, "onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            DebugLog.d(TAG, "onServiceDisconnected")
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            DebugLog.d(TAG, "onBindingDied")
        }
    }

    /**
     * Compares exact process names, so only a process named exactly com.coloros.smartsidebar:ui
     * counts.
     */
    fun isUiProcessRunning(): Boolean {
        val runningProcesses: List<OplusPackageFreezeData> =
            activityManager.getRunningProcesses()
        val processNames: List<String> =
            runningProcesses.map { info: OplusPackageFreezeData -> info.processName }
        // 匹配UI进程
        return processNames.contains("com.coloros.smartsidebar:ui")
    }

    fun bindPriorityService() {
        val intent: Intent = Intent()
        intent.setComponent(
            ComponentName(
                App.sContext.packageName,
                "com.oplus.smartsidebar.panelview.calvovo.PriorityService"
            )
        )
        try {
            val currentUserId: Int = ActivityManagerNative.b()
            // BIND_AUTO_CREATE starts the service if needed. The binding is made for the user
            // handle built from ActivityManagerNative.b().
            App.sContext.bindServiceAsUser(intent, priorityServiceConnection,
                BIND_AUTO_CREATE, UserHandleCompat.fromUserId(currentUserId)
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "bindServiceForIncreasePriority", e)
        }
    }

    fun unbindPriorityService() {
        try {
            // Unbinding a connection that is not bound throws, and the catch absorbs it.
            App.sContext.unbindService(priorityServiceConnection)
        } catch (e: Exception) {
            DebugLog.e(TAG, "unBindServiceForDecreasePriority", e)
        }
    }

    private const val TAG = "UiProcessPriorityUtil"
}

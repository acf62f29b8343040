/*
 * Wraps activity-manager, package-manager and launcher calls so callers need not care which
 * platform they run on. Each method checks CalvoVoUtils.isColorOSPlatform15() and uses the Oplus
 * or wrapper APIs when it is true, and ActivityManagerNative, the app context or ContextHelper
 * otherwise. Every call runs inside a catch of Throwable that only logs the message. Failures
 * therefore surface as a null result, a fallback user, or a start that silently does not happen.
 * The two Oplus managers are created lazily on first use, and the current user id is cached across
 * calls.
 */
package com.oplus.smartsidebar.utils

import android.app.OplusActivityManager
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.OplusLauncherAppsManager
import android.content.pm.OplusPackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import com.coloros.calvovo.utils.DebugLog
import com.coloros.common.App
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.wrapper.app.IActivityManager
import com.oplus.wrapper.os.ServiceManager
import context.bridge.ContextHelper

object AppPlatformUtils {
    private const val TAG = "AppPlatformUtils"

    private val sPlusActivityManager: OplusActivityManager by lazy {
        OplusActivityManager()
    }

    private val sPlusPackageManager: OplusPackageManager by lazy {
        OplusPackageManager()
    }

    /**
     * Cached user id; -1 means it has not been fetched yet or the last fetch failed.
     */
    private var currentUserId: Int = -1

    @JvmStatic
    fun getConfiguration(): Configuration? {
        try {
            if (CalvoVoUtils.isColorOSPlatform15()) {
                // Asks the "activity" system service binder directly for its configuration.
                return IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).configuration
            } else {
                return ActivityManagerNative.a() //Configuration
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, e.message.toString())
        }
        return null
    }

    /**
     * 获取当前用户
     */
    @JvmStatic
    fun getCurrentUser(forceGet: Boolean = false): Int {
        // Fetches only on the first call, after a failed fetch, or when forced. For example, a
        // first fetch of 10 is cached, and later calls return 10 without asking the system until
        // forceGet is true.
        if (currentUserId == -1 || forceGet) {
            try {
                currentUserId = if (CalvoVoUtils.isColorOSPlatform15()) {
                    sPlusActivityManager.currentUser
                } else {
                    ActivityManagerNative.b()
                }
            } catch (e: Throwable) {
                DebugLog.d(TAG, e.message.toString())
            }
        }
        DebugLog.d(TAG, "getCurrentUser $currentUserId")
        // A failed fetch leaves -1, which is reported as user 0, and the next call tries again.
        return if (currentUserId == -1) 0 else currentUserId
    }

    @JvmStatic
    fun queryIntentActivitiesAsUser(intent: Intent, flags: Int, userId: Int): List<ResolveInfo>? {
        DebugLog.d(TAG, "queryIntentActivitiesAsUser")
        try {
            if (CalvoVoUtils.isColorOSPlatform15()) {
                return sPlusPackageManager.queryIntentActivitiesAsUser(intent, flags, userId)
            } else {
                return App.sContext.packageManager.queryIntentActivitiesAsUser(intent, flags, userId)
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, e.message.toString())
        }
        // Null here means the query threw, not that nothing matched.
        return null
    }

    @JvmStatic
    fun startActivity(intent: Intent) {
        DebugLog.d(TAG, "startActivity")
        try {
            if (CalvoVoUtils.isColorOSPlatform15()) {
                PageRoutUtils.startActivity(intent, false)
            } else {
                ContextHelper.startActivity(intent)
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, e.message.toString())
        }
    }


    @JvmStatic
    fun startActivityAsUser(intent: Intent, optionBundle: Bundle, userHandle: UserHandle) {
        DebugLog.d(TAG, "startActivityAsUser")
        try {
            if (CalvoVoUtils.isColorOSPlatform15()) {
                sPlusActivityManager.startActivityAsUser(intent, optionBundle, userHandle)
            } else {
                ContextHelper.startActivityAsUser(intent, optionBundle, userHandle)
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, e.message.toString())
        }
    }

    @JvmStatic
    fun startShortcut(
        packageName: String?,
        shortcutId: String?,
        sourceBounds: Rect?,
        startOpts: Bundle?,
        user: UserHandle?
    ) {
        DebugLog.d(TAG, "startShortcut")
        try {
            if (CalvoVoUtils.isColorOSPlatform15()) {
                OplusLauncherAppsManager.getInstance().startShortcut(
                    packageName,
                    shortcutId,
                    sourceBounds,
                    startOpts,
                    user
                )
            } else {
                // The null checks here throw inside the try, so a null package name, shortcut id
                // or user is only logged and no shortcut starts. A missing LauncherApps service is
                // skipped without any log.
                App.sContext.getSystemService(LauncherApps::class.java)
                    ?.startShortcut(packageName!!, shortcutId!!, sourceBounds, startOpts, user!!)
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, e.message.toString())
        }
    }
}

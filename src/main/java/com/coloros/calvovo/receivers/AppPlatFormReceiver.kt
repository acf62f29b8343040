/*
 * Watches package-changed broadcasts and reacts only to the package com.oplus.appplatform.
 * register builds the filter from getActions and adds the package data scheme in beforeRegister.
 * It then registers the shared mReceiver once on the application context, requiring senders to
 * hold a permission. onReceive checks availability, records the time and posts an error
 * notification when the package is unavailable, and ends the current process in either case.
 */
package com.coloros.calvovo.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Process
import android.text.TextUtils
import android.util.Log

import com.coloros.common.App
import com.coloros.common.receiver.AbstractReceiver
import com.coloros.calvovo.utils.CalvoVoUtils

/**
 * AppPlatFormReceiver
 *
 * @description 监听使用appplatform应用的广播
 */
class AppPlatFormReceiver: AbstractReceiver() {

    override fun getActions(): Array<String> {
        return arrayOf(
            Intent.ACTION_PACKAGE_CHANGED
        )
    }

    override fun register(context: Context) {
        Log.d(TAG, "register() mHasRegister:$mHasRegister")
        // mHasRegister prevents registering the same receiver twice; it is set only after
        // registerReceiver returns.
        if (!mHasRegister && actions.isNotEmpty()) {
            IntentFilter().apply {
                for (action in actions) {
                    addAction(action)
                }
            }.also {
                beforeRegister(it)
                App.sContext
                    .applicationContext
                    .registerReceiver(
                        mReceiver,
                        it,
                        "oppo.permission.OPPO_COMPONENT_SAFE",
                        null
                    )
                mHasRegister = true
            }
        }
    }

    override fun beforeRegister(filter: IntentFilter) {
        super.beforeRegister(filter)
        // Package broadcasts carry a package: data URI, and a filter without a data scheme would
        // not match them.
        filter.addDataScheme("package")
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive mHasRegister: $mHasRegister intent = ${CalvoVoUtils.formatIntent(intent)}")
        if (!mHasRegister) {
            Log.w(TAG, "has not register")
            return
        }

        val action = intent.action
        if (action == Intent.ACTION_PACKAGE_CHANGED) {
            // The package name is the scheme-specific part of that URI.
            val data = intent.data ?: return
            val pkg = data.schemeSpecificPart
            if (TextUtils.isEmpty(pkg)) {
                Log.w(TAG, "return with empty package")
                return
            }
            if ("com.oplus.appplatform" == pkg) {
                val isAppUnavailable = CalvoVoUtils.isAppPlatFormUnavailable(context)
                Log.d(TAG, "onReceive pkg = ${CalvoVoUtils.formatPkgName(pkg)}")
                Log.d(TAG, "onReceive isAppUnavailable:$isAppUnavailable")
                if (isAppUnavailable) {
                    val mSp: SharedPreferences = context.getSharedPreferences(
                        "edge_panel_prefs",
                        Context.MODE_PRIVATE
                    )
                    // commit writes synchronously, so the timestamp is stored before the process
                    // is killed below.
                    mSp.edit().putLong("last_time", System.currentTimeMillis()).commit()
                    CalvoVoUtils.showAppPlatFormErrorNotification(App.sContext)
                }
                Process.killProcess(Process.myPid())
            }
        } else {
            Log.w(TAG, "return with action:${action}")
        }
    }
}

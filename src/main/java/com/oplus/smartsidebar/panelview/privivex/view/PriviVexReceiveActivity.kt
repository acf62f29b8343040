package com.oplus.smartsidebar.panelview.privivex.view

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.os.Process
import android.view.MotionEvent
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import app.res.StringIds

/**
 * 文件: PriviVexReceiveActivity.kt
 *
 * 类说明: 接收分享文件的Activity
 */
class PriviVexReceiveActivity : Activity() {

    /**
     * Android calls this overload only when persistableMode is persistAcrossReboots.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        DebugLog.d(TAG, "onCreate")
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Returning false means no touch reaches the views of this activity.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onStart() {
        DebugLog.d(TAG, "onStart")
        // Folder shares are refused with a toast before any handling takes place.
        if (intent.extras?.getBoolean("is_folder", false) == true) {
            ToastManager.showToast(StringIds.not_support_folder_share_tips)
            finish()
            // finish() only schedules closing, so super.onStart() is still required here.
            super.onStart()
            return
        }

        // A failure while handling is only logged, and the activity still finishes below.
        try {
            checkSidebarPermission()
        } catch (e: Exception) {
            DebugLog.e(TAG, "onStart", e)
        }
        finish()
        super.onStart()
    }

    override fun onResume() {
        DebugLog.d(TAG, "onResume")
        super.onResume()
    }

    override fun finish() {
        // Passing zero for both animations closes the activity without any visible transition.
        overridePendingTransition(0, 0)
        super.finish()
    }

    /**
     * 记录调用方并处理分享的Intent
     */
    private fun checkSidebarPermission() {
        // A null referrer is recorded as the text "null". This value is stored before the intent
        // is handled.
        PriviVexUtil.callingApp = referrer.toString()
        // The from_package extra is the sender's own claim. It lets this app's own-authority uris
        // through, so it is dropped unless the system reports this app as the one that started
        // the share (it can tell from Android 14 on).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && launchedFromUid != Process.myUid()) {
            intent.removeExtra("from_package")
        }
        PriviVexUtil.handleTransferByIntent(intent)
    }

    override fun onDestroy() {
        DebugLog.d(TAG, "onDestroy")
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PriviVexReceiveActivity"
    }
}

/*
 * Reacts to split-screen mode changes by scheduling a float bar visibility update. The observer is
 * created on the first subscribe and then kept. Later subscribes register that same instance with
 * OplusSplitScreenManager, and unsubscribe removes that same instance. Only the
 * "splitScreenModeChange" event triggers an update; every other event is handed to super and then
 * ignored.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.os.Bundle
import com.coloros.calvovo.utils.DebugLog
import com.oplus.app.OplusSplitScreenObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.splitscreen.OplusSplitScreenManager

class SplitScreenSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "SplitScreenSubject"
    }

    private var mSplitScreenObserver: OplusSplitScreenObserver? = null

    /**
     * create mSplitScreenObserver
     */
    private fun createSplitScreenObserver() {
        // Repeated onSubscribe calls keep the existing observer instead of replacing it, so the
        // instance that was registered is still the one onUnsubscribe removes.
        if (null != mSplitScreenObserver) {
            DebugLog.w(TAG, "OplusSplitScreenObserver has created")
            return
        }

        mSplitScreenObserver = object : OplusSplitScreenObserver() {
            override fun onStateChanged(event: String, bundle: Bundle) {
                super.onStateChanged(event, bundle)
                if ("splitScreenModeChange" == event) {
                    DebugLog.d(TAG, "splitScreenModeChange")
                    notifyChange()
                }
            }
        }
    }

    override fun notifyChange() {
        // isFloatBarVisible is not overridden in this class, so this logs the inherited value.
        DebugLog.d(TAG, "notifyChange  FloatBarVisible  ${isFloatBarVisible()}")
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(SplitScreenSubject::class.java.simpleName, false)
    }

    override fun onSubscribe() {
        createSplitScreenObserver()
        // After createSplitScreenObserver runs, the field is non-null. Inside run, this refers to
        // the observer being registered.
        mSplitScreenObserver?.run {
            OplusSplitScreenManager.getInstance().registerSplitScreenObserver(this)
        }
    }

    override fun onUnsubscribe() {
        // If onSubscribe never ran, the field is null and nothing is unregistered.
        mSplitScreenObserver?.run {
            OplusSplitScreenManager.getInstance().unregisterSplitScreenObserver(this)
        }
    }
}

/*
 * Controls float bar visibility from two conditions: the screen drag state and single-hand mode. A
 * broadcast receiver and a settings observer both lead into notifyChange, which asks
 * DisplayDataManager to schedule a float bar visibility update. Both listeners are registered with
 * the subject's context in onSubscribe and removed with that same context in onUnsubscribe.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.Intent
import android.view.OplusScreenDragUtil
import com.coloros.calvovo.observers.SingleHandAndroidObserver
import com.coloros.calvovo.receivers.SingleHandModeReceiver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class SingleHandModeSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "SingleHandModeSubject"
    }

    /**
     * The bar counts as visible only when neither condition holds. For example, if a drag is in
     * progress and single-hand mode is off, this still returns false.
     */
    override fun isFloatBarVisible(): Boolean = !OplusScreenDragUtil.isDragState()
            && !mSingleHandModeObserver.isInSingleHandMode

    private val mSingleHandModeReceiver = object : SingleHandModeReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            super.onReceive(context, intent)
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "SingleHandModeReceiver onReceive")
            }
            notifyChange()
        }

    }

    private val mSingleHandModeObserver = object : SingleHandAndroidObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "SingleHandAndroidObserver onChange")
            }
            notifyChange()
        }
    }

    override fun notifyChange() {
        // Each condition is logged on its own, so the log shows which one hid the bar.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "dragState show: ${!OplusScreenDragUtil.isDragState()}" +
                    " observer show: ${!mSingleHandModeObserver.isInSingleHandMode}")
        }

        // The second argument is true here, whereas SplitScreenSubject passes false for the same
        // call.
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(TAG, true)
    }

    override fun onSubscribe() {
        mSingleHandModeReceiver.register(mContext)
        mSingleHandModeObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mSingleHandModeReceiver.unregister(mContext)
        mSingleHandModeObserver.unregister(mContext)
    }
}

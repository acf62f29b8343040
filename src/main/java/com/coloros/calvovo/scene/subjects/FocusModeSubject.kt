/*
 * Hides the float bar while FocusModeObserver reports focus mode, and observes only between
 * onSubscribe and onUnsubscribe. Each change is logged, then schedules a float-bar visibility
 * update with true as the second argument, the same call ChildModeSubject makes.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.FocusModeObserver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class FocusModeSubject(context: Context) : CalvoVoSubject(context) {

    private val mFocusModeObserver =
            object : FocusModeObserver() {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    // The tag is the literal observer name, because this class declares no TAG
                    // constant.
                    DebugLog.d("FocusModeObserver", "onChange")
                    notifyChange()
                }
            }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(
                FocusModeSubject::class.java.simpleName, true
        )
    }

    override fun isFloatBarVisible(): Boolean {
        return !mFocusModeObserver.isInFocusMode()
    }

    override fun onSubscribe() {
        mFocusModeObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mFocusModeObserver.unregister(mContext)
    }
}

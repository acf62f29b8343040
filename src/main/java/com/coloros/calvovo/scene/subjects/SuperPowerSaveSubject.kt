/*
 * Hides the float bar while super power save mode is on. Every change the observer reports calls
 * notifyChange, which schedules a visibility update. isFloatBarVisible reads the observer's
 * current mode flag. The observer is registered on subscribe and unregistered on unsubscribe.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.observers.SuperPowerSaveObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class SuperPowerSaveSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "SuperPowerSaveSubject"
    }

    private val mSuperPowerSaveObserver = object : SuperPowerSaveObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    /**
     * Returns true exactly when the observer does not report super power save mode as active.
     */
    override fun isFloatBarVisible(): Boolean = !mSuperPowerSaveObserver.isInSuperPowerSaveMode

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(SuperPowerSaveSubject::class.java.simpleName, true)
    }

    override fun onSubscribe() {
        mSuperPowerSaveObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mSuperPowerSaveObserver.unregister(mContext)
    }
}

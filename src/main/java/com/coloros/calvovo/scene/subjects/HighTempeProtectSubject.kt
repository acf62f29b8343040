/*
 * Reports the float bar as hidden while the device is in high-temperature protection. When the
 * observer fires, notifyChange asks DisplayDataManager to schedule a visibility update, and
 * isFloatBarVisible returns false while isInHighTempeProtect is true. The observer is registered
 * with mContext only between onSubscribe and onUnsubscribe.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.observers.HighTempeProtectObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class HighTempeProtectSubject(context: Context) : CalvoVoSubject(context) {

    private val mHighTempeProtectObserver = object : HighTempeProtectObserver() {
        override fun onChange(selfChange: Boolean) {
            // The base observer's handler runs before the update is scheduled.
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun isFloatBarVisible(): Boolean {
        return !mHighTempeProtectObserver.isInHighTempeProtect()
    }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(HighTempeProtectSubject::class.java.simpleName)
    }

    override fun onSubscribe() {
        mHighTempeProtectObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mHighTempeProtectObserver.unregister(mContext)
    }

    companion object {
        private const val TAG = "HighTempeProtectSubject"
    }

}

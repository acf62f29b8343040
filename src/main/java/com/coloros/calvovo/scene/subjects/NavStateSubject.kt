/*
 * Refreshes float bar visibility whenever the navigation state observer fires. Its onChange calls
 * notifyChange, which schedules an update in DisplayDataManager under this class's simple name.
 * The observer is registered with mContext in onSubscribe and removed in onUnsubscribe, so no
 * updates are scheduled outside a subscription.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.observers.NavStateObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class NavStateSubject(context: Context) : CalvoVoSubject(context) {

    private val mNavStateObserver = object : NavStateObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(NavStateSubject::class.java.simpleName)
    }

    override fun onSubscribe() {
        mNavStateObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mNavStateObserver.unregister(mContext)
    }

    companion object {
        private const val TAG = "NavStateSubject"
    }
}

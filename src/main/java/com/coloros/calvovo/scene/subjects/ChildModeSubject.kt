/*
 * Hides the float bar while ChildrenModeObserver reports child mode, and watches the setting only
 * between onSubscribe and onUnsubscribe. Each observed change asks DisplayDataManager to schedule
 * a float-bar visibility update under this class's simple name.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.ChildrenModeObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class ChildModeSubject(context: Context) : CalvoVoSubject(context) {
    companion object {
        private const val TAG = "ChildModeSubject"
    }

    private val mChildrenModeObserver =
        object : ChildrenModeObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                notifyChange()
            }
        }

    override fun notifyChange() {
        // Passes true as the second argument, as FocusModeSubject does, while
        // DeviceProvisionedSubject leaves it at its default.
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(
            ChildModeSubject::class.java.simpleName, true
        )
    }

    override fun isFloatBarVisible(): Boolean {
        return !mChildrenModeObserver.isInChildMode()
    }

    override fun onSubscribe() {
        mChildrenModeObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mChildrenModeObserver.unregister(mContext)
    }
}

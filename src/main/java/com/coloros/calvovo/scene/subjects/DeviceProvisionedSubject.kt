/*
 * Hides the float bar while DeviceProvisionedObserver reports isInDeviceProvisioned, and observes
 * only between onSubscribe and onUnsubscribe. Each observed change schedules a float-bar
 * visibility update under this class's simple name. It leaves the second argument at its default,
 * where ChildModeSubject and FocusModeSubject pass true.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.DeviceProvisionedObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class DeviceProvisionedSubject(context: Context) : CalvoVoSubject(context) {
    companion object {
        private const val TAG = "DeviceProvisionedSubject"
    }

    private val mDeviceProvisionedObserver =
        object : DeviceProvisionedObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                notifyChange()
            }
        }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(
            DeviceProvisionedSubject::class.java.simpleName
        )
    }

    override fun isFloatBarVisible(): Boolean {
        return !mDeviceProvisionedObserver.isInDeviceProvisioned()
    }

    override fun onSubscribe() {
        mDeviceProvisionedObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mDeviceProvisionedObserver.unregister(mContext)
    }
}

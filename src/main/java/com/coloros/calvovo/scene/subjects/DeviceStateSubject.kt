/*
 * Turns device-state changes into float bar visibility updates. onSubscribe registers a callback
 * on the main executor, and the callback compares each reported identifier with the last one and
 * calls notifyChange only on a real change. onUnsubscribe removes the callback and forgets the
 * last state, so the first report after subscribing again is only remembered. Failures to reach or
 * register with the service are swallowed.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.hardware.devicestate.DeviceState
import android.hardware.devicestate.DeviceStateManager
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

/**
 * Follows the device state (folded, half-open, open) and updates the float bar when it changes.
 * A device without the device-state service is left alone.
 */
class DeviceStateSubject(context: Context) : CalvoVoSubject(context) {
    /**
     * Null when the service lookup throws, so every later call through ?. does nothing.
     */
    private val mDeviceStateManager by lazy {
        runCatching { mContext.getSystemService(DeviceStateManager::class.java) }.getOrNull()
    }

    /**
     * The first callback after registering reports the current state; it is only remembered.
     */
    private var mLastState: Int? = null

    private val mCallback = DeviceStateManager.DeviceStateCallback { state: DeviceState ->
        val last = mLastState
        mLastState = state.identifier
        // Reports A, A, B give this sequence: the first A is remembered, the second A is ignored,
        // and B triggers one update.
        if (last != null && last != state.identifier) {
            DebugLog.d(TAG, "onDeviceStateChanged $last -> ${state.identifier}")
            notifyChange()
        }
    }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(TAG)
    }

    override fun onSubscribe() {
        runCatching {
            mDeviceStateManager?.registerCallback(mContext.mainExecutor, mCallback)
        }.onFailure { DebugLog.e(TAG, "registerCallback ${it.message}") }
    }

    override fun onUnsubscribe() {
        runCatching {
            mDeviceStateManager?.unregisterCallback(mCallback)
        }
        mLastState = null
    }

    companion object {
        private const val TAG = "DeviceStateSubject"
    }
}

/*
 * Hides the float bar while the system setting under_water_camera_status equals 1. The flag is
 * read once on subscribe and read again on each observer change, before notifyChange schedules a
 * visibility update. isFloatBarVisible returns the opposite of the stored flag.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.common.settingsvalue.AbsSettingsValueProxy
import com.coloros.calvovo.observers.UnderWaterCameraObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class UnderWaterCameraSubject(context: Context) : CalvoVoSubject(context) {

    /**
     * The flag is true only for a setting value of 1. A missing setting (read as -1), 0, or any
     * other value leaves it false.
     */
    var isUnderWaterCameraStatus = false
    private val underWaterCameraObserver = object : UnderWaterCameraObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            isUnderWaterCameraStatus = AbsSettingsValueProxy.getSystemIntValue(mContext, "under_water_camera_status",
                -1) == 1
            notifyChange()
        }
    }

    override fun isFloatBarVisible(): Boolean = !isUnderWaterCameraStatus

    override fun notifyChange() {
        // Uses the single-argument form, so DisplayDataManager's default applies to the second
        // parameter.
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(UnderWaterCameraSubject::class.java.simpleName)
    }

    override fun onSubscribe() {
        underWaterCameraObserver.register(mContext)
        // Reading the setting on subscribe sets the flag correctly without waiting for the first
        // change callback.
        isUnderWaterCameraStatus = AbsSettingsValueProxy.getSystemIntValue(mContext, "under_water_camera_status",
            -1) == 1
    }

    override fun onUnsubscribe() {
        underWaterCameraObserver.unregister(mContext)
    }
}

/*
 * Watches the system folding-angle key in Settings.Global and pushes the current hover-mode state
 * to DisplayDataManager each time it changes. The ContentObserver runs on the main handler. It is
 * registered through the app-wide context in onSubscribe and removed in onUnsubscribe.
 * notifyChange only logs, so every update comes from the observer.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil

class HoverModeSubject(context: Context) : CalvoVoSubject(context) {
    private val mObserver = object : ContentObserver(ThreadUtil.mainHandler) {
        override fun onChange(selfChange: Boolean) {
            // onChange(Boolean) carries no value, so the hover state is queried afresh from
            // ResourceUtil on every change.
            val isHoverMode = ResourceUtil.isHoverMode(true)
            DebugLog.d(TAG, "onChange isHoverMode $isHoverMode")
            DisplayDataManager.toUpdateHoverMode(isHoverMode)
        }
    }

    override fun notifyChange() {
        DebugLog.d(TAG, "notifyChange ")
    }

    override fun onSubscribe() {
        // notifyForDescendants is false, so only this exact key URI triggers the observer.
        App.sContext.contentResolver
                .registerContentObserver(Settings.Global.getUriFor(SYSTEM_FOLDING_ANGLE_KEYS), false, mObserver)
    }

    override fun onUnsubscribe() {
        App.sContext.contentResolver.unregisterContentObserver(mObserver)
    }

    companion object {
        const val TAG = "FoldStateSubject"
        const val FLAT_ANGLE = 150
        const val FOLD_ANGLE = 5
        const val SYSTEM_FOLDING_ANGLE_KEYS = "system_folding_angle_for_oplus"
    }
}

/*
 * A subject that always reports the float bar as visible and registers nothing on subscribe;
 * notifyChange just schedules a DisplayDataManager visibility update labelled SystemUISubject.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class SystemUISubject(context: Context) : CalvoVoSubject(context) {

    public override fun onSubscribe() {
    }

    public override fun onUnsubscribe() {
    }

    public override fun isFloatBarVisible(): Boolean {
        return true
    }

    override fun notifyChange() {
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(TAG)
    }

    companion object {
        private const val TAG = "SystemUISubject"
    }
}

/*
 * Ties the float bar to the edge_panel_toggle setting: once subscribed, each change to it calls
 * notifyChange, which schedules a DisplayDataManager visibility update, and isFloatBarVisible then
 * reads the toggle state through CalvoVoSettingsValueProxy.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.observers.CalvoVoToggleObserver
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class CalvoVoToggleSubject(context: Context) : CalvoVoSubject(context) {

    // The switch on the settings screen writes edge_panel_toggle; the bar follows it.
    private val toggleObserver = object : CalvoVoToggleObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    public override fun onSubscribe() {
        toggleObserver.register(mContext)
    }

    public override fun onUnsubscribe() {
        toggleObserver.unregister(mContext)
    }

    public override fun isFloatBarVisible(): Boolean {
        // Only the value 1 counts as on; 0 or any other value hides the bar.
        return CalvoVoSettingsValueProxy.getToggleState(mContext) == 1
    }

    override fun notifyChange() {
        // The source label is the simple class name, which reads the same as TAG.
        DisplayDataManager.scheduleFloatBarVisibilityUpdate(
            CalvoVoToggleSubject::class.java.simpleName
        )
    }

    companion object {
        private const val TAG = "CalvoVoToggleSubject"
    }
}

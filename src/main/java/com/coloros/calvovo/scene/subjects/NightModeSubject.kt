/*
 * Rebuilds the sidebar UI when night mode changes. While subscribed, the subject registers itself
 * as an AppStateUtils listener. onNightModeChanged then calls notifyChange, which requests a full
 * UI rebuild from DisplayDataManager and dismisses any SAU dialog.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.SauHelper
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class NightModeSubject(context: Context) : CalvoVoSubject(context),
        AppStateUtils.AppStateListener {

    override fun notifyChange() {
        DisplayDataManager.toReBuildAllUI(TAG)
        SauHelper.dismissSauDialog()
    }

    override fun onSubscribe() {
        AppStateUtils.getInstance().addListener(this)
    }

    override fun onUnsubscribe() {
        AppStateUtils.getInstance().removeListener(this)
    }

    /**
     * The flag is ignored; both true and false trigger the same rebuild.
     */
    override fun onNightModeChanged(isShowing: Boolean) {
        notifyChange()
    }

    companion object {
        private const val TAG = "NightModeSubject"
        private const val DELAY_RELOAD = 1000
    }
}

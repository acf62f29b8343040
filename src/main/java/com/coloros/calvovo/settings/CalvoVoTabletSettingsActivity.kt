/*
 * Extends CalvoVoSettingsActivity with a check that always answers false for orientation reset.
 */
package com.coloros.calvovo.settings

import com.oplus.smartsidebar.settings.CalvoVoSettingsActivity

class CalvoVoTabletSettingsActivity: CalvoVoSettingsActivity() {

    fun isNeedResetOrientation(): Boolean {
        return false
    }
}

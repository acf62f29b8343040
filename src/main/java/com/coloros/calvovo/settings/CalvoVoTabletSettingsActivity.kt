package com.coloros.calvovo.settings

class CalvoVoTabletSettingsActivity: CalvoVoSettingsActivity() {

    /**
     * Always false, so this tablet subclass never asks for an orientation reset.
     */
    override fun isNeedResetOrientation(): Boolean {
        return false
    }
}

/*
 * Opens a settings screen whose content is the fragment returned by
 * CalvoVoCustomizeFragmentFactory.newInstance, switched in right after the base activity's
 * onCreate runs.
 */
package com.oplus.calvovo.settings

import android.os.Bundle
import com.coloros.common.settings.BaseSettingsActivity
import com.garberex.appcompat.a.s
import com.oplus.calvovo.settings.CalvoVoCustomizeFragmentFactory

class CalvoVoCustomizeActivity : BaseSettingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        switchToFragment(CalvoVoCustomizeFragmentFactory.newInstance())
        s.a().a(this)
    }
}

package com.coloros.calvovo.settings

import android.os.Bundle

import com.coloros.common.settings.BaseActivity
import com.coloros.smartsidebar.R

/**
 * Edge panel settings
 */
open class CalvoVoSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Puts a fresh CalvoVoSettingsFragment into the R.id.rootView container each time
        // onCreate runs.
        supportFragmentManager.i()
            .n(R.id.rootView, CalvoVoSettingsFragment.newInstance())
            .g()
    }
}

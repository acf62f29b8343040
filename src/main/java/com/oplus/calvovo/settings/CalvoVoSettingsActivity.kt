/*
 * Entry screen for the settings: on create it passes the rootView container id and a new
 * CalvoVoSettingsFragment through the i, n, g chain.
 */
package com.oplus.calvovo.settings

import android.os.Bundle
import com.coloros.common.settings.BaseActivity
import com.coloros.calvovo.settings.CalvoVoSettingsFragment
import com.coloros.smartsidebar.R

class CalvoVoSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.i()
            .n(R.id.rootView, CalvoVoSettingsFragment.newInstance())
            .g()
    }
}

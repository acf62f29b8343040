/*
 * After BaseActivity sets the layout and status bar, it fills the rootView container with a new
 * CalvoVoSettingsFragment, and replaces it again whenever the activity is recreated.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

/**
 * Open so CalvoVoPhoneLandScapeSettingsActivity can reuse it unchanged.
 */
open class CalvoVoSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
                .replace(ViewIds.rootView, CalvoVoSettingsFragment.newInstance())
                .commit()
    }
}

/*
 * After the base onCreate sets the layout, it fills the rootView container with a new
 * CalvoVoPrivacyFragment each time the activity is created.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

class CalvoVoPrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager
                .beginTransaction()
                .replace(ViewIds.rootView, CalvoVoPrivacyFragment.newInstance())
                .commit()
    }
}

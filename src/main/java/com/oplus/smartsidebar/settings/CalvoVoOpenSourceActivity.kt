/*
 * After the base onCreate sets the layout, it replaces the rootView container's content with a new
 * OpenSourceLicenseFragment on every creation.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

class CalvoVoOpenSourceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction()
                .replace(ViewIds.rootView, OpenSourceLicenseFragment.newInstance())
                .commit()
    }
}

/*
 * Once the base onCreate has set the layout, it puts a new AboutFragment into the rootView
 * container on every creation.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

class CalvoVoAboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction()
                .replace(ViewIds.rootView, AboutFragment.newInstance())
                .commit()
    }
}

/*
 * Shows the boot registration screen by putting the fragment from BootRegFragment.create() into
 * the rootView container when the activity is created.
 */
package com.oplus.smartsidebar.settings.bootreg

import android.os.Bundle
import com.coloros.smartsidebar.R
import com.oplus.smartsidebar.settings.BaseActivity

/**
 * Hosts the boot registration fragment.
 */
class CalvoVoBootRegActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .replace(R.id.rootView, BootRegFragment.create()).commit()
    }
}

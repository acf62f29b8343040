/*
 * Open base activity that places the fragment from CalvoVoPriviVexSettingFragment.createInstance
 * into the rootView container, replacing it on every creation.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

open class CalvoVoPriviVexSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
                .replace(ViewIds.rootView, CalvoVoPriviVexSettingFragment.createInstance())
                .commit()
    }
}

/*
 * Hosts the dynamic settings screen by putting a new DynamicSettingFragment into R.id.rootView
 * each time the activity is created.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.os.Bundle

class DynamicSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(
            R.id.rootView,
            DynamicSettingFragment.newInstance()
        ).commit()
    }
}

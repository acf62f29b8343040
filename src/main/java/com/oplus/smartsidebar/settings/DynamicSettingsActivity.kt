package com.oplus.smartsidebar.settings

import android.os.Bundle
import res.IdRes

class DynamicSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // replace drops any fragment already in the container, such as one restored after
        // recreation, so only one settings fragment is shown.
        supportFragmentManager.beginTransaction().replace(
            IdRes.rootView,
            SettingsFragments.newInstance()
        ).commit()
    }
}

/*
 * Screen that hosts DynamicSettingsFragment: on create it passes the rootView container id and a
 * new fragment through the i, n, g chain.
 */
package com.oplus.calvovo.settings

import android.os.Bundle
import com.coloros.common.settings.BaseActivity
import com.coloros.smartsidebar.R
import fragments.DynamicSettingsFragment

class DynamicSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.i()
            .n(R.id.rootView, DynamicSettingsFragment.newInstance())
            .g()
    }
}

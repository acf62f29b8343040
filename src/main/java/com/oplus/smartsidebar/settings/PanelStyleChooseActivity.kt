package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

open class PanelStyleChooseActivity : BaseActivity() {
    protected open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Puts a fragment made by PanelStyleChooseFragment.newInstance into rootView during onCreate.
        supportFragmentManager.beginTransaction().replace(ViewIds.rootView, PanelStyleChooseFragment.newInstance()).commit()
    }
}

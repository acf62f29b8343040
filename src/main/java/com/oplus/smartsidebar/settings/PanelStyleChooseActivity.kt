package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

open class PanelStyleChooseActivity : BaseActivity() {
    protected open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Puts a fragment made by PanelStyleChooseFragment.factory into rootView during onCreate.
        supportFragmentManager.beginTransaction().p(ViewIds.rootView, PanelStyleChooseFragment.factory.create()).h()
    }
}

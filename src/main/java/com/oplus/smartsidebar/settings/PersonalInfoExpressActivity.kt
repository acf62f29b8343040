/*
 * Host that places a new PersonalInfoExpressFragment into ViewIds.rootView, replacing any fragment
 * there, on every onCreate.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds

class PersonalInfoExpressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction()
            .replace(ViewIds.rootView, PersonalInfoExpressFragment.newInstance())
            .commit()
    }
}

/*
 * Puts one settings fragment into ViewIds.rootView, chosen by whether system UI gesture support is
 * present.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoFeatureOption

open class FloatBarSettingsActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            var fragment = FloatBarSettingsFragment.create()
            // Uses replace rather than add, so if onCreate runs again, the fragment in rootView is
            // swapped out instead of stacked.
            supportFragmentManager
                .beginTransaction()
                .replace(ViewIds.rootView, fragment)
                .commit()
        } else {
            var fragment = FloatBarSettingsWithoutGestureFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .replace(ViewIds.rootView, fragment)
                .commit()
        }
    }
}

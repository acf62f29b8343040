/*
 * Opens a settings screen holding a DynamicSettingFragment from newInstance, switched in after the
 * base activity's onCreate has run.
 */
package com.coloros.calvovo.settings

import android.os.Bundle
import com.coloros.common.settings.BaseSettingsActivity
import com.garberex.appcompat.a.s

class DynamicSettingsActivity  : BaseSettingsActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        switchToFragment(DynamicSettingFragment.newInstance())
        s.a().a(this)
    }
}

/*
 * Adds only a debug log; the fragment is chosen in FloatBarSettingsActivity.onCreate, which runs
 * first.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import com.coloros.calvovo.utils.DebugLog

class FloatBarSettingsPhoneActivity : FloatBarSettingsActivity() {

    companion object {
        private const val TAG = "FloatBarSettingsPhoneActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.d(TAG,"onCreate")
    }
}

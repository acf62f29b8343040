/*
 * Started by CalvoVoPrivacyFragment's recommendation link with FLAG_ACTIVITY_CLEAR_TOP. It logs
 * onCreate and puts a fresh RecommendFragment from create() into the rootView container each time
 * it is created.
 */
package com.oplus.smartsidebar.settings

import android.os.Bundle
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog

class CalvoVoRecommendActivity : BaseActivity() {
    companion object{
        private const val TAG = "CalvoVoRecommendActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.d(TAG, "onCreate")
        supportFragmentManager.beginTransaction()
                .replace(ViewIds.rootView, RecommendFragment.create())
                .commit()
    }
}

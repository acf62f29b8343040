/*
 * Builds the personalized recommendations settings screen from an XML preference resource and
 * fills its bottom tips row with the introduction text. onCreate inflates the preferences before
 * the first refresh so the lookup can find them, and onResume runs the refresh again.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R
import androidx.preference.Preference

import android.os.Bundle
import app.res.StringIds
import com.oplus.smartsidebar.settings.widgets.EdgeBottomPreference

class RecommendFragment : CalvoVoBaseFragment() {

    private var recommendText: EdgeBottomPreference? = null

    override fun getTitle(): String {
        return getString(StringIds.personalized_recommendations)
    }

    companion object Factory {
        /**
         * Arguments are set to an empty Bundle.
         */
        fun create(): RecommendFragment {
            val fragment = RecommendFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    fun refreshRecommendText() {
        // Looked up on every call. A key that is absent yields null and skips the update, and a
        // key bound to another preference type makes the cast throw. setTipsText only stores the
        // text, so it appears on the row's next bind.
        recommendText = findPreference<Preference>("key_recommend_text") as EdgeBottomPreference?
        context?.let { ctx ->
            recommendText?.let {
                val text = ctx.getString(StringIds.personalized_recommendations_introduction)
                it.setTipsText(text)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_recommended)
        refreshRecommendText()
    }

    override fun onResume() {
        super.onResume()
        refreshRecommendText()
    }
}

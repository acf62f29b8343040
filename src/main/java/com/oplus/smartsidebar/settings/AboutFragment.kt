/*
 * Settings page that shows the About preferences from R.xml.fragment_about and opens the
 * open-source license screen when its entry is tapped. onCreate inflates the XML and then looks up
 * the preferences by key. onPreferenceTreeClick routes taps by key, then hands every click on to
 * the base class.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import app.res.StringIds
import com.coloros.calvovo.utils.CommonUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.smartsidebar.settings.widgets.AboutPreference

class AboutFragment : CalvoVoBaseFragment() {
    private var aboutPreference: AboutPreference? = null
    private var openSourceLicensesPreference: COUIJumpPreference? = null

    override fun getTitle(): String {
        return getString(StringIds.coloros_ep_settings_about)
    }

    /**
     * Only the license key is acted on; other keys fall through, and the base class result is
     * returned for every click.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "key_edge_panel_open_source_code_licenses" -> {
                // Skips the launch when isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME) reports a repeat, so quick taps do
                // not stack several license screens.
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    openOpenSourceLicenses()
                }
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_about)

        bindPreferences()
    }

    private fun bindPreferences() {
        aboutPreference = findPreference("key_edge_panel_about")
        openSourceLicensesPreference = findPreference("key_edge_panel_open_source_code_licenses")
    }

    /**
     * Starts CalvoVoOpenSourceActivity with an explicit intent built from the hosting activity.
     */
    private fun openOpenSourceLicenses() {
        startActivity(Intent(this.activity, CalvoVoOpenSourceActivity::class.java))
    }

    companion object {
        /**
         * Attaches an empty argument Bundle; the fragment reads nothing from it.
         */
        fun newInstance() = AboutFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }
}

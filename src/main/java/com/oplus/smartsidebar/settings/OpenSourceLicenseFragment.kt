/*
 * Settings page that fills a single TextShowPreference with the contents of a named license text
 * file.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.os.Bundle
import app.res.StringIds
import com.oplus.smartsidebar.settings.widgets.TextShowPreference

/**
 * 开源协议内容通过 text show preference 的方式展示
 */
class OpenSourceLicenseFragment : CalvoVoBaseFragment() {

    private var contentPreference: TextShowPreference? = null

    override fun getTitle(): String {
        return resources.getString(StringIds.coloros_ep_open_source_code_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must define a TextShowPreference under text_show_key; if it does not, the ?.
        // call below skips loading and no text is requested.
        addPreferencesFromResource(R.xml.fragment_customize_content_show)
        contentPreference = findPreference("text_show_key")
        contentPreference?.showTextWhenReady("written-offer-version-license.txt")
    }

    companion object {
        fun newInstance() = OpenSourceLicenseFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }
}

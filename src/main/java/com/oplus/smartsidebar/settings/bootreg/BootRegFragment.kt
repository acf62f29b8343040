/*
 * A preference screen built from fragment_boot_reg whose one switch mirrors the toggle setting
 * held by CalvoVoSettingsValueProxy. onCreate registers this fragment as the switch's change
 * listener, and onResume copies the stored state into the switch. onPreferenceChange writes the
 * new state and lets the result of the write decide whether the switch moves.
 */
package com.oplus.smartsidebar.settings.bootreg

import android.os.Bundle
import androidx.preference.Preference
import app.res.StringIds
import com.coloros.smartsidebar.R
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.settings.CalvoVoBaseFragment

/**
 * The side bar's page in the first-boot setup: its introduction and the switch that turns the
 * side bar on or off, written straight to the toggle setting.
 */
class BootRegFragment : CalvoVoBaseFragment(), Preference.OnPreferenceChangeListener {
    /**
     * Null if the XML holds no preference with key_toggle; every use of it is null-safe.
     */
    private var toggleSwitch: COUISwitchPreference? = null

    override fun getTitle(): String = getString(StringIds.coloros_ep_settings_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_boot_reg)
        // The key must match the one in fragment_boot_reg, or the switch is neither filled nor
        // listened to.
        toggleSwitch = findPreference("key_toggle")
        toggleSwitch?.onPreferenceChangeListener = this
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a change made elsewhere while this page was away shows
        // up. Only the value 1 counts as on.
        toggleSwitch?.isChecked = CalvoVoSettingsValueProxy.getToggleState(requireContext()) == 1
    }

    /** The switch follows the stored state: a write that fails leaves it unchanged. */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Anything other than Boolean true, null included, is taken as off.
        val enable = newValue == true
        val success = CalvoVoSettingsValueProxy.setToggleState(requireContext(), if (enable) 1 else 0)
        DebugLog.d(TAG, "toggle $enable success $success")
        // Returning false rejects the change, so the preference keeps its previous checked state.
        return success
    }

    companion object {
        private const val TAG = "BootRegFragment"

        /**
         * The arguments are an empty Bundle; nothing is put in it here.
         */
        fun create(): BootRegFragment = BootRegFragment().apply { arguments = Bundle() }
    }
}

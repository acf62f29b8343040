/*
 * Settings page that lets the user pick between a single-column and a dual-column panel style
 * through one two-option switch preference. The switch reads and writes the choice through
 * CalvoVoSettingsValueProxy via callbacks set in onCreate, and onResume copies the stored value
 * into the switch. While the page is resumed, a ContentObserver on the secure
 * edge_panel_style_column setting keeps the switch in step with changes made elsewhere. onPause
 * removes that observer, so registration and removal stay paired with resume and pause.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.database.ContentObserver
import android.view.View
import androidx.preference.Preference
import app.res.StringIds
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.smartsidebar.settings.widgets.PanelStyleSwitchPreference

class PanelStyleChooseFragment : CalvoVoBaseFragment(), Preference.OnPreferenceChangeListener {

    private var styleSwitchPreference: PanelStyleSwitchPreference? = null
    private var categoryPreference: COUIPreferenceCategory? = null
    private var styleObserver: StyleColumnObserver? = null

    override fun getTitle(): String {
        return getString(StringIds.coloros_ep_settings_panel_style_title)
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.panel_style_choose_preferences)
        initPreferences()
    }

    private fun initPreferences() {
        categoryPreference = findPreference<COUIPreferenceCategory>("key_category")
        styleSwitchPreference = findPreference<PanelStyleSwitchPreference>("key_common_switch_preference")
        // The first callback supplies the current style (true for dual column) and the second
        // stores the value the user picked; both use the fragment's current context.
        styleSwitchPreference?.let {
            it.setCallbacks({
                val isDualColumn = CalvoVoSettingsValueProxy.isPanelDualColumnStyle(context)
                DebugLog.d(TAG, "isPanelDualColumnStyle isDualColumn = $isDualColumn")
                isDualColumn
            }, { isDualColumn ->
                DebugLog.d(TAG, "setPanelColumnStyle isDualColumn = $isDualColumn")
                CalvoVoSettingsValueProxy.setPanelColumnStyle(context, isDualColumn)
            })
        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        unregisterStyleObserver()
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        updatePanelStyleSwitch()
        registerStyleObserver()
    }

    /**
     * Dual column maps to the second option and single column to the first; onChange uses the same
     * mapping.
     */
    private fun updatePanelStyleSwitch() {
        if (CalvoVoSettingsValueProxy.isPanelDualColumnStyle(context)) {
            styleSwitchPreference?.checkSecond(false)
        } else {
            styleSwitchPreference?.checkFirst(false)
        }
    }

    /**
     * Bound to a main-looper Handler, so onChange runs on the UI thread and may touch the
     * preference directly.
     */
    private inner class StyleColumnObserver : ContentObserver(Handler(Looper.getMainLooper())) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Returns early once the host activity is gone, because context would then be null or
            // stale.
            if (activity == null || activity?.isDestroyed == true) {
                return
            }
            val isDualColumn = CalvoVoSettingsValueProxy.isPanelDualColumnStyle(context)
            if (isDualColumn) {
                styleSwitchPreference?.checkSecond(false)
            } else {
                styleSwitchPreference?.checkFirst(false)
            }
            DebugLog.d(TAG, "StyleColumnObserver isDualColumn:$isDualColumn,selfChange:$selfChange")
        }
    }

    private fun registerStyleObserver() {
        // The null check keeps repeated onResume calls without onPause from registering a second
        // observer. The field is set even when the context is null or registration throws, and the
        // next onPause clears it so the following onResume tries again.
        if (styleObserver == null) {
            styleObserver = StyleColumnObserver().also {
                context?.contentResolver?.apply {
                    try {
                        // notifyForDescendants is false, so only changes to this exact URI are
                        // reported.
                        registerContentObserver(ContentUtil.getSecureUri("edge_panel_style_column"), false, it)
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "registerStyleObserver", e)
                    }
                }
            }
        }
    }

    private fun unregisterStyleObserver() {
        styleObserver?.let {
            try {
                context?.contentResolver?.apply {
                    unregisterContentObserver(it)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "unregisterStyleObserver", e)
            }
            styleObserver = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removing the RecyclerView item animator stops the switch row from animating when
        // checkFirst or checkSecond refreshes it.
        listView.itemAnimator = null
    }

    companion object {
        private const val TAG = "PanelStyleChooseFragment"

        fun newInstance() = PanelStyleChooseFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }
}

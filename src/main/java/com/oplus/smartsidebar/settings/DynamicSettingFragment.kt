/*
 * Settings screen with one switch that mirrors the overlay dynamic value, which is read and
 * written through CalvoVoSettingsValueProxy. onCreate loads the preference XML and binds the
 * switch. onResume resyncs the switch, activates the description preference and registers a
 * DynamicObserver on the edge_panel_dynamic_function secure URI; onPause removes that observer, so
 * outside changes reach the switch only while the screen is resumed. User taps never flip the
 * switch directly: onPreferenceChange passes them to toggleDynamic, which turns the value on at
 * once but turns it off only after a confirmation dialog.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.Preference
import com.coloros.common.App
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.settings.widgets.DynamicDescPreference
import com.oplus.smartsidebar.utils.AlertDialogBuilder

class DynamicSettingFragment :  CalvoVoBaseFragment(),
    Preference.OnPreferenceChangeListener {
    private var descPreference: DynamicDescPreference? = null
    private var dynamicPreference: COUISwitchPreference? = null
    /**
     * Set from getContext() in onCreate and null before that; showConfirmDialog asserts it is
     * non-null.
     */
    private var context: Context? = null
    /**
     * Non-null from registerDynamicObserver until unregisterDynamicObserver clears it, and that
     * null check stops a second registration.
     */
    private var observer: DynamicObserver? = null
    override fun getTitle(): String {
        return this.getString(R.string.coloros_ep_settings_floatbar_dynamic_function_title)
    }

    fun showConfirmDialog(onConfirm: () -> Unit) {
        val builder = AlertDialogBuilder(
            context!!,
            R.style.COUIAlertDialog_Bottom
        )
        // Only the neutral button runs onConfirm. Cancelling just dismisses the dialog, and
        // because onPreferenceChange returned false the switch stays checked.
        builder.setNeutralButton(
            R.string.scene_close_confirm
        ) { dialog: DialogInterface?, which: Int ->
            dialog?.dismiss()
            onConfirm.invoke()
        }
            .setNegativeButton(
                R.string.realme_screen_off_run_tool_cancel_content
            ) { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }

    fun initPreferences() {
        this.descPreference = findPreference<Preference>("key_desc") as DynamicDescPreference?
        this.dynamicPreference = findPreference<Preference>("key_dynamic") as COUISwitchPreference
        dynamicPreference?.setOnPreferenceChangeListener(this)
        // Runs after the listener is set, so the switch starts from the stored value.
        this.syncSwitchState()
    }

    /**
     * The branch depends on isChecked, not on newChecked. When isChecked is false, 1 is written at once.
     * Otherwise 0 is written only after the user confirms the dialog.
     */
    fun toggleDynamic(newChecked: Boolean) {
        if (!dynamicPreference!!.isChecked) {
            CalvoVoSettingsValueProxy.setOverlayShowDynamic(this.context, 1)
            this.dynamicPreference?.isChecked = true
            StatisticsHelper.onSettingsEvent("dynamic_function", 1)
        } else {
            this.showConfirmDialog {
                // Runs only when the confirm button is clicked, which may be long after
                // toggleDynamic has returned.
                CalvoVoSettingsValueProxy.setOverlayShowDynamic(this.context, 0)
                this.dynamicPreference?.isChecked = false
                StatisticsHelper.onSettingsEvent("dynamic_function", 0)
            }
        }
    }
    /**
     * Example: a stored value of 1 checks the switch, and 0 or any other value unchecks it.
     * initPreferences must have run first, because the switch is dereferenced with !!.
     */
    private fun syncSwitchState() {
        val isDynamicEnable: Boolean =
            CalvoVoSettingsValueProxy.getOverlayShowDynamic(this@DynamicSettingFragment.context) == 1
        dynamicPreference!!.isChecked = isDynamicEnable
    }

    fun registerDynamicObserver() {
        if (observer == null) {
            observer = DynamicObserver()
            observer?.setPreference(dynamicPreference)
            observer?.setContext(context)
            observer?.setActivity(activity)
            try {
                // notifyForDescendants is false, so only this exact URI triggers onChange.
                val contentResolver = getContext()?.contentResolver
                contentResolver?.registerContentObserver(
                    ContentUtil.getSecureUri(
                        "edge_panel_dynamic_function"
                    ), false, observer!!
                )
            } catch (e: Exception) {
                // After a failed register the observer stays assigned, so later calls skip
                // registering until unregister clears it.
                DebugLog.e(TAG, "registerDynamicObserver", e)
            }
        }
    }

    fun unregisterDynamicObserver() {
        if (observer != null) {
            try {
                val contentResolver = getContext()?.contentResolver
                contentResolver?.unregisterContentObserver(observer!!)
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e)
            }
            // Cleared even when unregistering threw, so the next resume builds a fresh observer.
            observer = null
        }
    }

    /**
     * Returning false stops the preference from applying newValue itself. The switch moves only
     * through toggleDynamic. Clicks for which isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME) is true are dropped.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            this.toggleDynamic(newValue as Boolean)
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // toggleDynamic is called only when the stored value already reads 1. If the switch is
        // still unchecked at that point, it writes 1 again and checks the switch.
        if (requestCode == 1003) {
            val isGranted: Boolean =
                CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1
            if (isGranted) {
                toggleDynamic(true)
            }
            DebugLog.d(TAG, "onActivityResult $isGranted")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.addPreferencesFromResource(R.xml.fragment_ep_dynamic)
        this.context = this.getContext()
        this.initPreferences()
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLog.d(TAG, "onDestroyView")
        // Releases the description preference when the view goes away; onPause only deactivates
        // it.
        descPreference?.release()
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        this.descPreference?.setActive(false)
        this.unregisterDynamicObserver()
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        // Resyncs first to pick up changes made while the observer was unregistered during pause.
        this.syncSwitchState()
        this.descPreference?.setActive(true)
        this.registerDynamicObserver()
    }

    override fun onStop() {
        super.onStop()
        DebugLog.d(TAG, "onStop")
    }

    companion object {
        fun newInstance(): DynamicSettingFragment {
            val args = Bundle()
            val fragment = DynamicSettingFragment()
            // The arguments Bundle is empty.
            fragment.arguments = args
            return fragment
        }

        const val TAG = "DynamicSettingFragment"
    }

    /**
     * Callbacks arrive on the main looper, so the switch is updated on the main thread. The
     * setters must run before registration, as they do in registerDynamicObserver.
     */
    class DynamicObserver internal constructor() :
        ContentObserver(Handler(Looper.getMainLooper())) {
        private var preference: COUISwitchPreference? = null
        private var context: Context? = null
        private var activity: Activity? = null

        fun setActivity(activity: Activity?) {
            this.activity = activity
        }

        fun setContext(context: Context?) {
            this.context = context
        }

        fun setPreference(preference: COUISwitchPreference?) {
            this.preference = preference
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            DebugLog.d(TAG, "DynamicObserver onChange")
            // Skips the update when the preference, context or activity is missing, or when the
            // activity is destroyed.
            if (preference == null || context == null || activity == null || activity!!.isDestroyed()) {
                return
            }
            val isDynamicEnable: Boolean =
                CalvoVoSettingsValueProxy.getOverlayShowDynamic(context) == 1
            DebugLog.d(
                TAG,
                "DynamicObserver isDynamicEnable:$isDynamicEnable"
            )
            if (preference != null) {
                preference?.isChecked = isDynamicEnable
            }
        }
    }
}

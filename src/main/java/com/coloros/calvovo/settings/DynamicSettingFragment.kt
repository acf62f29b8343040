/*
 * Shows one switch whose value lives in CalvoVoSettingsValueProxy as the integer 1 or 0. The
 * fragment reads this value back on every resume and writes it itself when the user toggles. A
 * toggle goes through onPreferenceChange, which hands the boolean to onClickDynamic. The change is
 * applied only if the switch's a() returns true or the network declaration status is 1; otherwise
 * the network privacy policy screen opens. Its result comes back through onActivityResult, which
 * re-enters onClickDynamic with true when the stored value is 1.
 */
package com.coloros.calvovo.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import com.coloros.common.App
import com.coloros.common.settings.BaseSettingsFragment
import com.coloros.calvovo.settings.widgets.DynamicDescPreference
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.view.NetWorkPrivacyPolicyActivity

/**
 * Screen with one switch. Its state is read from and written to CalvoVoSettingsValueProxy
 * instead of being saved by the preference framework.
 */
class DynamicSettingFragment: BaseSettingsFragment(), Preference.OnPreferenceChangeListener {

    private var mContext: Context ?= null

    private var mDesc: DynamicDescPreference ?= null
    private var mDynamic: COUISwitchPreference ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_ep_dynamic)
        mContext = context
        initPreferences()
    }

    private fun initPreferences() {
        mDesc = findPreference(PRF_KEY_DESC)
        mDynamic = findPreference(PRF_KEY_DYNAMIC)
        // Both keys must exist in fragment_ep_dynamic; a missing switch makes the !! throw here.
        mDynamic!!.onPreferenceChangeListener = this
        refreshPreference()
    }

    override fun getTitle(): String {
        return getString(R.string.coloros_ep_settings_floatbar_dynamic_function_title)
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLog.d(TAG, "onDestroyView")
        mDesc?.stopAnimation()
    }

    override fun onStop() {
        super.onStop()
        DebugLog.d(TAG, "onStop")
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        mDesc?.resumeAndPauseAnimation(false)
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        refreshPreference()
        // The switch is refreshed from the stored value before the description animation resumes;
        // onPause passes false to the same call.
        mDesc?.resumeAndPauseAnimation(true)
    }

    private fun refreshPreference() {
        // Any stored value other than 1, including 0, counts as off.
        val isDynamicEnable = CalvoVoSettingsValueProxy.getOverlayShowDymanic(mContext) == 1
        mDynamic!!.a(isDynamicEnable)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val isEnable = newValue as Boolean
        onClickDynamic(isEnable)
        // Returning false keeps the preference framework from applying or saving newValue;
        // onClickDynamic does that instead.
        return false
    }

    private fun onClickDynamic(newValue: Boolean) {
        val hasAgreedNetConnect = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(mContext) == 1
        DebugLog.d(TAG, "onClickDynamic", "newValue = $newValue  hasAgreedNetConnect=$hasAgreedNetConnect")
        if (mDynamic!!.a() || hasAgreedNetConnect) {
            mDynamic!!.a(newValue)
            CalvoVoSettingsValueProxy.setOverlayShowDymanic(mContext, if (newValue) 1 else 0)
            StatisticsHelper.onSettingsEvent("dymanic_function", if (newValue) 1 else 0)
            return
        }
        startNetworkPermissionActivity()
    }

    private fun startNetworkPermissionActivity() {
        // Resets the declaration status to 0 through App.sContext rather than mContext before the
        // policy screen opens.
        CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 0)
        val intent = Intent(activity, NetWorkPrivacyPolicyActivity::class.java)
        // The extra uses PRF_KEY_DYNAMIC as both its key and its value.
        intent.putExtra(PRF_KEY_DYNAMIC, PRF_KEY_DYNAMIC)
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked; resultCode and data are not read, so the outcome is
        // judged from the stored dynamic value.
        if (requestCode == REQUEST_CODE) {
            val hasAgreedNetConnect =
                    CalvoVoSettingsValueProxy.getOverlayShowDymanic(App.sContext) == 1
            if (hasAgreedNetConnect) {
                onClickDynamic(true)
            }
            DebugLog.d(TAG, "onActivityResult $hasAgreedNetConnect")
        }
    }

    companion object {
        private const val TAG = "DynamicSettingFragment"
        private const val REQUEST_CODE = 1003

        const val PRF_KEY_DESC = "key_desc"
        const val PRF_KEY_DYNAMIC = "key_dynamic"

        /**
         * Arguments are an empty Bundle; no state is passed in.
         */
        fun newInstance(): DynamicSettingFragment {
            val args = Bundle()
            val fragment = DynamicSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows the privacy settings: a privacy policy entry, a personal information entry and, unless
 * CommonFeatureOption.sIsVersionExp is set, a personalized recommendation switch. Turning the
 * switch on changes nothing stored by itself. It shows a RecommendNotice, and handleRecommendState
 * then stores 1 and checks the switch on agreement, or defers the notice to the next onResume.
 * Turning it off stores 0 at once. Between onResume and onPause, a ContentObserver on the secure
 * setting sidebar_recommend_declaration keeps the switch in step with changes made elsewhere.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.settings.widgets.RecommendNotice
import com.oplus.smartsidebar.utils.runSafely
import com.garberex.appcompat.clickablespan.COUIClickableSpan

class CalvoVoPrivacyFragment : CalvoVoBaseFragment() {
    private var privacyPolicyPreference: COUIJumpPreference? = null
    private var recommendPreference: COUISwitchPreference? = null
    /**
     * Non-null exactly while registered. Register and unregister use it as the flag, so repeated
     * onResume calls don't register a second observer.
     */
    private var recommendObserver: RecommendObserver? = null
    /**
     * Created on the first switch-on and reused after that; onPause closes its dialog.
     */
    private var recommendNotice: RecommendNotice? = null

    /**
     * Set when the notice reports 2 and consumed by the next onResume, which shows the notice
     * again.
     */
    private var pendingRecommendRefresh = false

    companion object {
        private const val TAG = "CalvoVoPrivacyFragment"
        fun newInstance(): CalvoVoPrivacyFragment {
            return CalvoVoPrivacyFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun getTitle(): String {
        return getString(StringIds.coloros_ep_privacy)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "key_edge_panel_privacy_policy" -> {
                // isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME) gates the launch so rapid repeat taps don't open the page
                // twice.
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    startPrivacyPolicyActivity()
                }
            }
            "key_personal_information_express" -> {
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    startPersonalInfoExpressActivity()
                }
            }
            else -> {
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_privacy)
        initPreferences()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before showing, so a further result of 2 from this notice can set it again for
        // the following resume.
        if (pendingRecommendRefresh) {
            pendingRecommendRefresh = false
            if (activity != null) {
                recommendNotice?.show {
                    handleRecommendState(it)
                }
            }
        }
        // Exp builds have no recommend switch, so they have nothing to keep in sync.
        if (!CommonFeatureOption.sIsVersionExp) {
            registerRecommendObserver()
        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        recommendNotice?.dismissDialog()
        if (!CommonFeatureOption.sIsVersionExp) {
            unregisterRecommendObserver()
        }
    }

    private fun registerRecommendObserver() {
        // The null check makes a second onResume without an onPause a no-op.
        if (null == recommendObserver) {
            recommendObserver = RecommendObserver()
            try {
                // notifyForDescendants is false, so only changes to this exact secure-setting URI
                // reach onChange.
                context?.contentResolver?.registerContentObserver(
                        ContentUtil.getSecureUri("sidebar_recommend_declaration"),
                        false,
                        recommendObserver!!
                )
            } catch (e: Exception) {
                DebugLog.e(TAG, "registerRecommendObserver", e)
            }
        }
    }

    private fun unregisterRecommendObserver() {
        if (recommendObserver != null) {
            try {
                context?.contentResolver?.unregisterContentObserver(recommendObserver!!)
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterRecommendObserver", e)
            }
            // Cleared even if unregistering threw, so the next onResume creates and registers a
            // fresh observer.
            recommendObserver = null
        }
    }

    private fun startRecommendActivity(context: Context) {
        val intent = Intent(context, CalvoVoRecommendActivity::class.java)
        // CLEAR_TOP reuses an existing CalvoVoRecommendActivity in the task instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun setRecommendEnabled(value: Boolean) {
        // Does nothing while the fragment is detached from an activity.
        activity?.let { Activity ->
            if (value) {
                // Turning on leaves the stored status and the switch unchanged until the notice
                // reports agreement (1).
                if (recommendNotice == null) {
                    recommendNotice = RecommendNotice()
                }
                recommendNotice?.show {
                    handleRecommendState(it)
                }
            } else {
                // Turning off takes effect immediately: it stores 0, reports the change to
                // statistics and unchecks the switch.
                CalvoVoSettingsValueProxy.setRecommendedStatus(App.sContext, 0)
                StatisticsHelper.onSettingsEvent("personalized_function", 0)
                recommendPreference?.isChecked = false
            }
        }
    }

    // 1: agreed in the notice; 2: show the notice again on the next resume
    private fun handleRecommendState(it: Int) {
        // Any other value changes nothing, so the switch stays as it was.
        when (it) {
            1 -> {
                // Stores the status before checking the switch, so a later observer read finds 1
                // and agrees with the switch.
                CalvoVoSettingsValueProxy.setRecommendedStatus(App.sContext, 1)
                recommendPreference?.isChecked = true
                StatisticsHelper.onSettingsEvent("personalized_function", 1)
            }
            2 -> {
                pendingRecommendRefresh = true
            }
            else -> {
            }
        }
    }


    private fun initPreferences() {
        privacyPolicyPreference = findPreference("key_edge_panel_privacy_policy")
        val group = findPreference<PreferenceScreen?>("key_privacy_root")
        if (CommonFeatureOption.sIsVersionExp) {
            // Removing the whole category leaves recommendPreference null, which makes every later
            // recommendPreference?. call a no-op on exp builds.
            group?.removePreferenceRecursively("key_recommend_category")
        } else {
            recommendPreference = findPreference("key_recommend")
            context?.let {
                // Only status 1 counts as agreed; 0 or any other value leaves the switch off.
                val isAgreeRecommend =
                        CalvoVoSettingsValueProxy.getRecommendedStatus(it) == 1
                DebugLog.d(TAG, "isAgreeRecommend:$isAgreeRecommend")
                recommendPreference?.isChecked = isAgreeRecommend
                val text: String = it.getString(StringIds.personalized_recommendations_summary)
                recommendPreference?.summary = text
                val textSpan = COUIClickableSpan(it)
                // Inside this listener, it is the captured Context, which is used to open the
                // recommend details page.
                textSpan.setStatusBarClickListener {
                    startRecommendActivity(it)
                }
                // For a 30-character summary followed by a 4-character view-detail string, the
                // span runs from index 30 to 34, so the summary text itself is not a link.
                val spannableString = SpannableString(text + it.getString(StringIds.view_detail)).apply {
                    // The span covers the view-detail text after the summary, so a tap on it opens
                    // the recommend page.
                    setSpan(textSpan, text.length, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // clickable link to the recommendation details page
                recommendPreference?.summary = spannableString
                recommendPreference?.setSummaryClickable(true)
            }
            recommendPreference?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                setRecommendEnabled(newValue as Boolean)
                // Returning false stops the framework from flipping the switch itself. Only
                // setRecommendEnabled and handleRecommendState set isChecked, so turning the
                // switch on waits for the notice.
                false
            }
        }
    }

    private fun startPersonalInfoExpressActivity() {
        runSafely {
            val intent = Intent("oplus.intent.action.CALVOVO_PERSONAL_INFO_EXPRESS")
            // setPackage limits the implicit intent to this app's own components.
            intent.setPackage(App.sContext.packageName)
            startActivity(intent)
        }
    }

    private fun startPrivacyPolicyActivity() {
        runSafely {
            // No package is set, so any installed activity that handles this action can open.
            // statement_intent_flag 2 is passed through unchanged.
            val intent = Intent("com.coloros.bootreg.activity.statementpage")
            intent.putExtra("statement_intent_flag", 2)
            startActivity(intent)
        }
    }

    /**
     * Callbacks are posted on the main looper, so updating the preference in onChange runs on the
     * UI thread.
     */
    inner class RecommendObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            DebugLog.d(TAG, "RecommendObserver onChange")
            // Ignores changes when the switch is absent (exp builds) or the activity is gone or
            // destroyed.
            if (recommendPreference != null && activity != null && !activity!!.isDestroyed) {
                val isAgreeRecommend =
                        CalvoVoSettingsValueProxy.getRecommendedStatus(App.sContext) == 1
                DebugLog.d(TAG, "RecommendObserver isAgreeRecommend:$isAgreeRecommend")
                recommendPreference?.isChecked = isAgreeRecommend
            }
        }
    }
}

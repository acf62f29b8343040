/*
 * Shows a settings screen with three switches: the feature switch (key_transfer_dock), cloud sync,
 * and sync over cellular. Every click reaches onPreferenceChange, which sends each key to its own
 * onClick handler. Each handler saves the new value through CalvoVoSettingsValueProxy and
 * CloudSyncSwitchHelper, then checks the switch itself. refreshSwitchStates reads the saved state
 * back and adds or removes priviVexCategory and the cellular switch inside it. Two content
 * observers on secure settings are registered in onResume and removed in onPause, and they update
 * the screen while it is visible.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.oplus.smartsidebar.utils.PreferenceUtils
import app.res.RecommendKeyParts
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.settings.widgets.CalvoVoCarouselPreference
import com.oplus.smartsidebar.settings.widgets.FriendlyReminderPreference

/**
 * Listens for changes on all three switches, bound in bindPreferences.
 */
class CalvoVoPriviVexSettingFragment : CalvoVoBaseFragment(),
    Preference.OnPreferenceChangeListener {
    /**
     * Added to or removed from rootScreen depending on the feature and cloud state;
     * refreshSwitchStates and onClickPriviVex never keep it while the cloud is off.
     */
    private var priviVexCategory: COUIPreferenceCategory? = null
    private var rootScreen: PreferenceScreen? = null
    private var carouselPreference: CalvoVoCarouselPreference? = null
    /**
     * Null means not registered; register and unregister use this to stay paired and avoid
     * registering twice.
     */
    private var cloudSyncObserver: CloudSyncSettingObserver? = null
    private var priviVexSwitch: COUISwitchPreference? = null
    private var cloudSyncSwitch: COUISwitchPreference? = null
    private var cloudSyncMobileSwitch: COUISwitchPreference? = null
    private var friendlyReminderPreference: FriendlyReminderPreference? = null
    private var cloudSyncIdObserver: CloudSyncIdObserver? = null
    /**
     * Set once in onCreate; the register and unregister methods skip all ContentResolver calls
     * while it is null.
     */
    private var context: Context? = null

    companion object {
        private const val TAG = "CalvoVoPriviVexSettingFragment"

        /**
         * Passes an empty argument Bundle; the fragment reads no arguments in this code.
         */
        fun createInstance(): CalvoVoPriviVexSettingFragment {
            val args = Bundle()
            val fragment = CalvoVoPriviVexSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the account check before the screen is built, so isCloudOff and isCloudSwitchOpen
        // can be read in the refresh that bindPreferences triggers.
        CloudSyncSwitchHelper.checkAccountInit()
        // Must run before bindPreferences, because findPreference only finds keys from this
        // inflated XML.
        addPreferencesFromResource(R.xml.fragment_ep_transfer_dock_setting)
        context = getContext()
        bindPreferences()
    }

    /**
     * The three switches are dereferenced with !!, so the XML must define their keys or this
     * throws NullPointerException; the other lookups may stay null.
     */
    private fun bindPreferences() {
        priviVexSwitch = findPreference<Preference>("key_transfer_dock") as COUISwitchPreference?
        cloudSyncSwitch = findPreference<Preference>("key_cloud_sync") as COUISwitchPreference?
        cloudSyncMobileSwitch = findPreference<Preference>("key_cloud_sync_by_mobile_connect") as COUISwitchPreference?
        priviVexCategory = findPreference<Preference>("key_transfer_dock_category") as COUIPreferenceCategory?
        rootScreen = findPreference<Preference>("key_transfer_dock_root") as PreferenceScreen?
        carouselPreference =
            findPreference<Preference>("key_carouse_desc") as CalvoVoCarouselPreference?
        friendlyReminderPreference =
            findPreference<Preference>("key_friendly_reminder") as FriendlyReminderPreference?
        priviVexSwitch!!.onPreferenceChangeListener = this
        cloudSyncSwitch!!.onPreferenceChangeListener = this
        cloudSyncMobileSwitch!!.onPreferenceChangeListener = this
        // Brings switches and category visibility in line with the saved state right after
        // binding.
        refreshSwitchStates()
    }

    override fun getTitle(): kotlin.String {
        return getString(StringIds.coloros_ep_settings_transfer_dock_function_title)
    }

    /**
     * Turns cellular sync on or off in the helper, stores 1 or 0, and checks the switch by hand,
     * because onPreferenceChange returns false and the framework leaves it unchanged.
     */
    private fun onClickCloudSyncByMobileConnect(newValue: Boolean) {
        DebugLog.d(
            TAG,
            "onClickCloudSyncByMobileConnect",
            "newValue = $newValue"
        )
        if (newValue) {
            CloudSyncSwitchHelper.openAllowCellularSync()
        } else {
            CloudSyncSwitchHelper.closeAllowCellularSync()
        }
        CalvoVoSettingsValueProxy.setOverlayCloudSyncByCellularConnect(App.sContext, if (newValue) 1 else 0)
        if (cloudSyncMobileSwitch != null) {
            cloudSyncMobileSwitch!!.isChecked = newValue
        }
        StatisticsHelper.onPriviVexToggleData(
            "transfer_dock_sync_by_data_toggle",
            newValue
        )
    }

    /**
     * Enabling stores 1 but shows the category only when the cloud is not off. Disabling stores 0
     * and always removes the category. For example, enabling while isCloudOff() is true saves 1
     * and the category stays hidden.
     */
    private fun onClickPriviVex(newValue: Boolean) {
        DebugLog.d(
            TAG,
            "onClickPriviVex",
            "newValue = $newValue"
        )
        var priviVexEnable = 0
        if (newValue) {
            if (!CloudSyncSwitchHelper.isCloudOff()) {
                // The contains check means the category is only added when it is absent.
                if (rootScreen != null && !PreferenceUtils.containsPreference(rootScreen!!, priviVexCategory!!)
                ) {
                    rootScreen!!.addPreference(priviVexCategory)
                }
            }
            priviVexEnable = 1
        } else {
            if (rootScreen != null) {
                rootScreen!!.removePreference(priviVexCategory)
            }
        }
        CalvoVoSettingsValueProxy.setOverlayPriviVexSwitch(App.sContext, priviVexEnable)
        if (priviVexSwitch != null) {
            priviVexSwitch!!.isChecked = newValue
        }
        StatisticsHelper.onPriviVexToggleData(
            "transfer_dock_toggle",
            newValue
        )
    }

    /**
     * Enabling first requires the sidebar declaration status to be 1. Otherwise a dialog appears,
     * and a result of 1 calls this method again with true. If the status is still not 1 at that
     * point, the dialog appears again.
     */
    private fun onClickPriviVexSync(newValue: Boolean) {
        DebugLog.d(TAG, "onClickPriviVexSync", "newValue = $newValue")
        if (newValue && CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext) != 1) {
            NoticeManager.showUserKnowDialog { result: Int ->
                if (result == 1) {
                    onClickPriviVexSync(true)
                }
            }
            // Returns before the switch or any stored value changes, so the switch stays off until
            // the dialog path completes.
            return
        }
        if (cloudSyncSwitch != null) {
            cloudSyncSwitch!!.isChecked = newValue
        }
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, if (newValue) 1 else 0)
        if (newValue) {
            CloudSyncSwitchHelper.openCloudSync()
            CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(App.sContext, 0)
        } else {
            CloudSyncSwitchHelper.closeCloudSync()
        }
    }

    /**
     * Reads the saved state back into the UI. The category shows only when the feature is stored
     * as 1 and the cloud is not off. The cellular switch shows only when cloud sync is open and
     * the cloud is not off.
     */
    private fun refreshSwitchStates() {
        val priviVexEnable = CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext) == 1
        if (priviVexSwitch != null) {
            priviVexSwitch!!.isChecked = priviVexEnable
        }
        val isCloudOff = CloudSyncSwitchHelper.isCloudOff()
        // Once removed here, the friendly reminder is never added back by this fragment.
        if (isCloudOff) {
            if (rootScreen != null) {
                rootScreen!!.removePreference(friendlyReminderPreference)
            }
        }
        if (priviVexEnable && !isCloudOff) {
            if (rootScreen != null && !PreferenceUtils.containsPreference(rootScreen!!, priviVexCategory!!)
            ) {
                rootScreen!!.addPreference(priviVexCategory)
            }
        } else {
            if (rootScreen != null) {
                rootScreen!!.removePreference(priviVexCategory)
            }
        }
        val transferStudyCategory =
            findPreference<Preference>("key_transfer_study_category") as COUIPreferenceCategory?
        if (transferStudyCategory != null && !CalvoVoFeatureOption.IS_OPERATION_MANUAL_SUPPORTED) {
            if (rootScreen != null) {
                rootScreen!!.removePreference(transferStudyCategory)
            }
        }
        val cloudSyncSwitchOpen = CloudSyncSwitchHelper.isCloudSwitchOpen()
        if (cloudSyncSwitch != null) {
            cloudSyncSwitch!!.isChecked = cloudSyncSwitchOpen
        }
        if (cloudSyncSwitchOpen && !isCloudOff) {
            // cloudSyncMobileSwitch is non-null only because bindPreferences would have thrown
            // earlier otherwise.
            if (priviVexCategory != null && !PreferenceUtils.containsPreference(priviVexCategory!!, cloudSyncMobileSwitch!!)
            ) {
                if (priviVexCategory != null) {
                    priviVexCategory!!.addPreference(cloudSyncMobileSwitch)
                }
            }
            // The stored flag is converted to a Boolean (1 gives true) and passed to
            // checkAllowCellularSync, whose result checks the switch.
            val cloudSyncMobileSwitchOpen =
                CloudSyncSwitchHelper.checkAllowCellularSync(
                    CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(App.sContext) == 1
                )
            if (cloudSyncMobileSwitch != null) {
                cloudSyncMobileSwitch!!.isChecked = cloudSyncMobileSwitchOpen
            }
        } else {
            if (priviVexCategory != null) {
                priviVexCategory!!.removePreference(cloudSyncMobileSwitch)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the configuration change to the reminder preference so it can update its own
        // display.
        if (friendlyReminderPreference != null) {
            friendlyReminderPreference!!.handleConfigurationChanged(newConfig)
        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        if (carouselPreference != null) {
            carouselPreference!!.pauseAnimation()
        }
        // Removes both observers while paused, so no settings change can reach the UI until
        // onResume registers them again.
        unregisterCloudSyncObserver()
        unregisterCloudSyncIdObserver()
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        if (carouselPreference != null) {
            carouselPreference!!.resumeAnimation()
        }
        // Refreshes before registering the observers, which picks up any change made while the
        // fragment was paused.
        refreshSwitchStates()
        registerCloudSyncObserver()
        registerCloudSyncIdObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLog.d(TAG, "onDestroyView")
        if (carouselPreference != null) {
            // Stops all animations here, unlike onPause, which only pauses them so onResume can
            // resume them.
            carouselPreference!!.stopAllAnimations()
        }
    }

    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any
    ): Boolean {
        // Returns false whatever the key, so the framework never toggles a switch itself. Each
        // handler sets isChecked, and onClickPriviVexSync can skip that when the dialog path
        // returns early.
        when (preference.key) {
            "key_transfer_dock" -> if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                onClickPriviVex(newValue as Boolean)
            }
            "key_cloud_sync" -> onClickPriviVexSync(newValue as Boolean)
            "key_cloud_sync_by_mobile_connect" -> onClickCloudSyncByMobileConnect(
                newValue as Boolean
            )
        }
        return false
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Checks the duplicate-click guard before the key, so a click on any preference may count
        // toward the guard's timing.
        if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME) && preference?.key == "key_transfer_study") {
            try {
                // Picks one of four URL part lists: the 14P1 check chooses the set, and a fold
                // screen that is not a flip device chooses the fold list. For example, a flip
                // device on 14P1 gets phoneUrlParts14P1.
                val urlParts = if (CalvoVoUtils.is14P1andUpper()) {
                    if (CommonFeatureOption.sIsFoldScreen && !CommonFeatureOption.isFlipDevice()) {
                        RecommendKeyParts.foldUrlParts14P1
                    } else {
                        RecommendKeyParts.phoneUrlParts14P1
                    }
                } else {
                    if (CommonFeatureOption.sIsFoldScreen && !CommonFeatureOption.isFlipDevice()) {
                        RecommendKeyParts.foldUrlParts
                    } else {
                        RecommendKeyParts.phoneUrlParts
                    }
                }
                val urlBuilder = StringBuilder()
                // Joins the parts in order, with no separator, into one string.
                for (part in urlParts) {
                    urlBuilder.append(part)
                }
                val uri = Uri.parse(urlBuilder.toString())
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                DebugLog.e(TAG, "onPreferenceTreeClick", e)
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Gives the observer the preference references held now; it does not see later changes to
     * these fields.
     */
    private fun registerCloudSyncObserver() {
        if (cloudSyncObserver == null) {
            cloudSyncObserver =
                CloudSyncSettingObserver(context, cloudSyncSwitch, priviVexCategory, cloudSyncMobileSwitch)
            try {
                if (context != null) {
                    val contentResolver = context!!.contentResolver
                    if (contentResolver != null) {
                        // The false argument means only changes to this exact URI are reported,
                        // not to descendant URIs.
                        contentResolver.registerContentObserver(
                            ContentUtil.getSecureUri("edge_panel_transfer_dock_sync"),
                            false,
                            cloudSyncObserver!!
                        )
                    }
                }
            } catch (e: Exception) {
                // If registration throws, the field keeps the observer, so later calls don't retry
                // until unregister sets the field back to null.
                DebugLog.e(TAG, "registerDynamicObserver", e)
            }
        }
    }

    private fun unregisterCloudSyncObserver() {
        if (cloudSyncObserver != null) {
            try {
                if (context != null) {
                    val contentResolver = context!!.contentResolver
                    if (contentResolver != null) {
                        contentResolver.unregisterContentObserver(cloudSyncObserver!!)
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e)
            }
            // Cleared even when unregistering failed, so the next onResume builds a fresh
            // observer.
            cloudSyncObserver = null
        }
    }

    private fun registerCloudSyncIdObserver() {
        if (cloudSyncIdObserver == null) {
            // Holds the fragment itself, so any change to the ID setting runs the whole
            // refreshSwitchStates.
            cloudSyncIdObserver =
                CloudSyncIdObserver(this)
            try {
                if (context != null) {
                    val contentResolver = context!!.contentResolver
                    if (contentResolver != null) {
                        contentResolver.registerContentObserver(
                            ContentUtil.getSecureUri("key_open_cloud_sync_id"),
                            false, cloudSyncIdObserver!!
                        )
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "registerDynamicObserver", e)
            }
        }
    }

    private fun unregisterCloudSyncIdObserver() {
        if (cloudSyncIdObserver != null) {
            try {
                if (context != null) {
                    val contentResolver = context!!.contentResolver
                    if (contentResolver != null) {
                        contentResolver.unregisterContentObserver(cloudSyncIdObserver!!)
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e)
            }
            cloudSyncIdObserver = null
        }
    }

    /**
     * Posts its callbacks on the main looper, so the preference changes below run on the UI
     * thread.
     */
    private class CloudSyncSettingObserver(
        private var context: Context?, private var priviVexSwitch: COUISwitchPreference?,
        private var mCategory: COUIPreferenceCategory?, private var cellularSwitch: COUISwitchPreference?
    ) : ContentObserver(
        Handler(Looper.getMainLooper())
    ) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val isPriviVexSyncEnable = CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext) == 1
            DebugLog.d(
                TAG,
                "CloudSyncSettingObserver isPriviVexSyncEnable:" + isPriviVexSyncEnable
            )
            if (priviVexSwitch != null) {
                priviVexSwitch!!.isChecked = isPriviVexSyncEnable
            }
            // The callback shows the cellular switch only when sync is stored as 1 and the account
            // is logged in. This test differs from refreshSwitchStates, which uses
            // isCloudSwitchOpen and isCloudOff.
            CloudSyncSwitchHelper.checkAccountInit {
                val open =
                    isPriviVexSyncEnable && CloudSyncSwitchHelper.isAccountLogin()
                if (open) {
                    if (cellularSwitch != null
                        && mCategory != null && !PreferenceUtils.containsPreference(mCategory!!, cellularSwitch!!)
                    ) {
                        if (mCategory != null) {
                            mCategory!!.addPreference(cellularSwitch)
                        }
                    }
                    val cloudSyncMobileSwitchOpen =
                        CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(App.sContext) == 1
                    if (cellularSwitch != null) {
                        cellularSwitch!!.isChecked = cloudSyncMobileSwitchOpen
                    }
                } else {
                    if (mCategory != null) {
                        mCategory!!.removePreference(cellularSwitch)
                    }
                }
            }
        }
    }

    /**
     * Holds a strong reference to the fragment; unregistering in onPause keeps callbacks from
     * reaching a paused fragment.
     */
    private class CloudSyncIdObserver(val fragment: CalvoVoPriviVexSettingFragment) :
        ContentObserver(
            Handler(
                Looper.getMainLooper()
            )
        ) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            DebugLog.d(TAG, "CloudSyncIdObserver onChange")
            fragment.refreshSwitchStates()
        }
    }
}

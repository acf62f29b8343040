/*
 * Builds a settings screen for a floating side bar from an XML preference resource and ties its
 * seekbars, left/right menu, reset dialog and bottom tips to stored float-bar settings. onCreate
 * loads the XML and then looks up every preference by key, so the preference fields hold values
 * only after that step. The shared flag isPermanentEnabled mirrors the stored "permanent" setting;
 * it is refreshed in onResume and by a content observer, and it decides whether the alpha seekbar
 * is shown and how the float-bar preference is checked. The left/right observer lives from
 * onCreate to onDestroy, while the permanent observer lives only between onResume and onPause.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import app.res.StringIds
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import popup.ListItem
import com.oplus.smartsidebar.utils.TipsStore

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.oplus.smartsidebar.utils.PreferenceUtils

import com.coloros.common.App
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.observers.LeftRightPositionObserve
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.settings.widgets.EdgeBottomPreference
import com.oplus.smartsidebar.settings.widgets.FloatBarWithOutGesturePreference
import com.oplus.smartsidebar.settings.widgets.PositionPromiseSeekbarPreference
import com.oplus.smartsidebar.settings.widgets.SeekBarPreference
import com.oplus.smartsidebar.settings.widgets.SizePromiseSeekbarPreference
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil

import java.lang.ref.WeakReference

class FloatBarSettingsWithoutGestureFragment : CalvoVoBaseFragment(), Preference.OnPreferenceChangeListener {

    companion object {
        private const val TAG = "FloatBarSettingsWithoutGestureFragment"

        /**
         * Returns a fragment with an empty arguments bundle; nothing in this class reads any
         * argument from it.
         */
        fun newInstance(): FloatBarSettingsWithoutGestureFragment {
            val args = Bundle()
            val fragment = FloatBarSettingsWithoutGestureFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var floatCategory: COUIPreferenceCategory? = null
    private var floatBarPreference: FloatBarWithOutGesturePreference? = null
    private var sizeSeekbar: SizePromiseSeekbarPreference? = null
    private var alphaSeekbar: SeekBarPreference? = null
    private var leftRightMenu: COUIMenuPreference? = null
    private var upAndDownSeekbar: PositionPromiseSeekbarPreference? = null
    private var reductionPreference: COUIPreference? = null
    private var handleCategory: COUIPreferenceCategory? = null
    private var permanentCategory: COUIPreferenceCategory? = null
    private var reductionCategory: COUIPreferenceCategory? = null
    private var gestureStudyCategory: COUIPreferenceCategory? = null
    private var permanentSwitch: COUISwitchPreference? = null
    private var bottomPreference: EdgeBottomPreference? = null

    /**
     * Rebuilds the left/right menu whenever the stored side changes; the rebuild is posted to the
     * main looper so it runs on the UI thread whichever thread delivered the change.
     */
    private var leftRightObserver: LeftRightPositionObserve? = object : LeftRightPositionObserve() {
        override fun onChange(isSwitchLeftRight: Boolean) {
            super.onChange(isSwitchLeftRight)
            Handler(Looper.getMainLooper()).post { refreshLeftRightMenu() }
        }
    }

    private var permanentObserver: PermanentObserver? = null
    /**
     * Starts as true and holds the stored state only once syncPermanentState runs in onResume or
     * the permanent observer fires; resetFloatBarSettings relies on it to decide whether to reset
     * alpha.
     */
    private var isPermanentEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.floatbar_settings_without_gesture_preferences)
        initPreferences()
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(TAG, "onDestroy")
        // Pairs with the register call at the end of initPreferences; the field is nulled
        // afterwards so a later destroy cannot unregister it twice.
        leftRightObserver?.unregister(App.sContext)
        leftRightObserver = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the animator removed, the alpha seekbar and bottom preference, which are added and
        // removed at runtime, appear and vanish without item animation.
        listView.itemAnimator = null
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        // The permanent observer is not registered while paused, so the state is read again here
        // to pick up changes made elsewhere in the meantime, before observing resumes.
        syncPermanentState()
        registerPermanentObserver()
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        unregisterPermanentObserver()
    }

    /**
     * Returning false tells the preference framework to reject the change, so neither the
     * permanent switch nor the reduction preference stores a value through this listener.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = false

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        DebugLog.d(TAG, "onPreferenceTreeClick :${preference.key}")
        // A click on the reduction entry opens the reset dialog; super is still called so the
        // default click handling runs for every key.
        if (preference.key == "key_floatBar_reduction") {
            showReductionDialog()
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun getTitle(): String = getString(StringIds.coloros_ep_settings_floatbar_title)

    fun showOrHidePreference() {
        // Without global input support the float-bar preference is taken out of its category, and
        // the callbacks set below then have nowhere visible to act.
        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            floatCategory?.removePreference(floatBarPreference)
        }
        // Reports true when the float bar is not permanent: a stored value of 1 gives permanent =
        // true, so this returns false; any other value returns true.
        val defaultState: () -> Boolean = {
            val permanent = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1
            DebugLog.d(TAG, "isFloatBarPermanent = $permanent")
            !permanent
        }
        // Inverse of defaultState: value false writes 1 (permanent) and value true writes 0; the
        // same number is sent as the statistics event.
        val stateChanged: (Boolean) -> Unit = { value ->
            DebugLog.d(TAG, "setPermanent :${!value}")
            val permanent = if (!value) 1 else 0
            CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(context, permanent)
            StatisticsHelper.onSettingsEvent("permanent", permanent)
        }
        floatBarPreference?.setCallbacks(defaultState, stateChanged)
    }

    private fun initPreferences() {
        // Each lookup yields null when the key is absent from the XML, which is why every later
        // use goes through a safe call.
        floatCategory = findPreference<COUIPreferenceCategory>("key_float_category")
        floatBarPreference = findPreference<FloatBarWithOutGesturePreference>("key_float_bar")

        permanentCategory = findPreference<COUIPreferenceCategory>("key_permanent_category")
        permanentSwitch = findPreference<COUISwitchPreference>("key_permanent_switch")
        permanentSwitch?.setOnPreferenceChangeListener(this)

        sizeSeekbar = findPreference<SizePromiseSeekbarPreference>("key_size")
        alphaSeekbar = findPreference<SeekBarPreference>("key_alpha")
        upAndDownSeekbar = findPreference<PositionPromiseSeekbarPreference>("key_up_and_down_position")
        leftRightMenu = findPreference<COUIMenuPreference>("key_left_and_right_position")

        reductionCategory = findPreference<COUIPreferenceCategory>("key_float_reduction_category")
        reductionPreference = findPreference<COUIPreference>("key_floatBar_reduction")

        gestureStudyCategory = findPreference<COUIPreferenceCategory>("key_gesture_study_category")
        handleCategory = findPreference<COUIPreferenceCategory>("key_float_handle")
        bottomPreference = findPreference<EdgeBottomPreference>("key_float_bottom")

        // The permanent and gesture-study categories are detached from the root screen, so they
        // are never displayed even though their fields still refer to them.
        val rootScreen = findPreference<PreferenceScreen>("root_pfs")
        rootScreen?.apply {
            removePreference(permanentCategory)
            removePreference(gestureStudyCategory)
        }

        leftRightMenu?.run { initLeftRightMenu(this) }
        reductionPreference?.setOnPreferenceChangeListener(this)

        sizeSeekbar?.setSeekbarTitle(getString(StringIds.coloros_ep_settings_floatbar_size))
        upAndDownSeekbar?.setSeekbarTitle(getString(StringIds.coloros_ep_settings_floatbar_up_and_down_position))

        updateBottomTips()
        showOrHidePreference()
        // Registered against the application context, matching the unregister in onDestroy.
        leftRightObserver?.register(App.sContext)
    }

    private fun initLeftRightMenu(leftRight: COUIMenuPreference?) {
        // True means the bar is on the left, and index 1 of optionItems is the left title; for
        // example a left bar checks item 1 and sets the value to optionItems[1].
        val isRightOrLeft = FloatBarUtil.getFloatBarIsLeft()
        val optionItems = arrayOf(
            getString(StringIds.coloros_ep_settings_floatbar_position_right),
            getString(StringIds.coloros_ep_settings_floatbar_position_left)
        )
        val listItems = ArrayList<ListItem>()
        val values = Array<CharSequence>(optionItems.size) { "" }
        val entries = Array<CharSequence>(optionItems.size) { "" }
        // One builder is reused for both items, so reset clears the previous item's title and
        // checked state before each build.
        val builder = ListItem.ListItemBuilder()

        for (i in optionItems.indices) {
            builder.reset()
                .setTitle(optionItems[i])
                .setChecked((isRightOrLeft && i == 1) || (!isRightOrLeft && i == 0))

            listItems.add(builder.build())
            // Entries and values are both the localized titles, so the stored menu value is a
            // display string and is matched against optionItems[1] to tell left from right.
            entries[i] = optionItems[i]
            values[i] = optionItems[i]
        }
        leftRight?.apply {
            setValue(if (isRightOrLeft) optionItems[1] else optionItems[0])
            setEntryValues(values)
            setEntries(entries)
            setMenuItems(listItems)
            // After storing the chosen title the side is derived from it, e.g. picking the left
            // title gives isLeft = true, which is written to settings; returning true lets the
            // preference accept the value.
            setOnPreferenceChangeListener { preference, newValue ->
                leftRight.setValue(newValue.toString())
                val isLeft = leftRight.value.equals(optionItems[1])
                CalvoVoSettingsValueProxy.setFloatBarLeftRight(leftRight.context, isLeft)
                true
            }
        }
    }

    private fun showReductionDialog() {
        val builder = AlertDialogBuilder(requireActivity(), R.style.COUIAlertDialog_Bottom)
        builder.setTitle(StringIds.coloros_ep_settings_floatbar_reduction_dialog_title)
        // The neutral button resets every float-bar setting; the negative button only dismisses
        // the dialog.
        builder.setNeutralButton(StringIds.coloros_ep_settings_floatbar_dialog_neutral_reduction)
            { dialog, _ ->
                resetFloatBarSettings()
            }
            .setNegativeButton(StringIds.realme_screen_off_run_tool_cancel_content)
            { dialog, _ ->
                dialog?.dismiss()
            }
        // Blur is applied to the builder before create, so the created dialog carries it.
        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        // The dialog is handed to AlertDialogUtil by weak reference, so that tracking does not by
        // itself keep the dialog from being collected.
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
    }

    private fun resetFloatBarSettings() {
        // Alpha is reset to 40 only while the bar is permanent, the only state in which the alpha
        // seekbar is on screen.
        if (isPermanentEnabled) {
            CalvoVoSettingsValueProxy.setFloatBarAlpha(context, 40)
            alphaSeekbar?.updateSeekBar()
        }

        val defaultSize = FloatBarUtil.defaultFloatBarHeight
        // Size is stored as a seekbar progress rather than a height, so the default height is
        // converted first.
        val progressOfSize = FloatBarUtil.getFloatBarSeekProgressOfSize(defaultSize)
        CalvoVoSettingsValueProxy.setFloatBarSize(context, progressOfSize)
        sizeSeekbar?.initProgress()

        // Each setting is written before its control is refreshed; the position reset also records
        // the minimum ratio in TipsStore.
        CalvoVoSettingsValueProxy.setFloatBarPosition(context, FloatBarUtil.minPositionRatio)
        upAndDownSeekbar?.initProgress()
        TipsStore.savePosition(false, FloatBarUtil.minPositionRatio)

        // False selects the right side; the menu is then rebuilt, which reads the side again
        // through FloatBarUtil.getFloatBarIsLeft.
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(context, false)
        leftRightMenu?.run { initLeftRightMenu(this) }
    }

    private fun syncPermanentState() {
        // Only a stored value of 1 counts as permanent; any other value, including a missing one,
        // is treated as not permanent.
        isPermanentEnabled = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1
        permanentSwitch?.setChecked(isPermanentEnabled)

        if (!isPermanentEnabled) {
            floatBarPreference?.checkHide(false)
        } else {
            floatBarPreference?.checkPermanent(false)
        }

        // Also refreshes the bottom tips, because refreshHandleVisibility ends by calling
        // updateBottomTips.
        refreshHandleVisibility()
    }

    // The alpha seekbar is only shown while the float bar is permanent.
    private fun refreshHandleVisibility() {
        if (isPermanentEnabled) {
            // The contains checks make this idempotent, so repeated calls from onResume and the
            // observer never add the seekbar twice or remove it when it is absent.
            if (!PreferenceUtils.containsPreference(handleCategory!!, alphaSeekbar!!)) {
                handleCategory?.addPreference(alphaSeekbar)
            }
        } else {
            if (PreferenceUtils.containsPreference(handleCategory!!, alphaSeekbar!!)) {
                handleCategory?.removePreference(alphaSeekbar)
            }
        }
        updateBottomTips()
    }

    private fun updateBottomTips() {
        // Returns without change when the fragment has no context, for example after it has been
        // detached.
        val resources = context?.resources ?: return
        // Tablets and unfolded devices get an empty tip; other devices get the permanent bottom
        // tips string.
        val tip = if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
            ""
        } else {
            resources.getString(StringIds.coloros_ep_settings_floatbar_permanent_bottom_tips1)
        }
        bottomPreference?.setTipsText(tip)
    }

    private fun refreshLeftRightMenu() = initLeftRightMenu(leftRightMenu)

    private fun registerPermanentObserver() {
        // The null check keeps repeated onResume calls from registering a second observer;
        // unregisterPermanentObserver clears the field so the next resume registers a new one.
        if (permanentObserver == null) {
            permanentObserver = PermanentObserver()
            try {
                // Watches only the secure setting for float-bar permanence; false means changes to
                // descendant URIs are not reported.
                context?.contentResolver?.registerContentObserver(
                    ContentUtil.getSecureUri("edge_panel_float_bar_permanent"),
                    false,
                    permanentObserver!!
                )
            } catch (e: Exception) {
                DebugLog.e(TAG, "registerDynamicObserver", e)
            }
        }
    }

    private fun unregisterPermanentObserver() {
        permanentObserver?.let {
            try {
                context?.contentResolver?.unregisterContentObserver(it)
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e)
            }
            // The field is cleared even when unregistering throws, so the next onResume always
            // starts from a new observer.
            permanentObserver = null
        }
    }

    /**
     * The observer is built on a main-looper handler, so onChange runs on the UI thread and can
     * touch preferences directly.
     */
    inner class PermanentObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Skips all work once the activity is gone, since the preference updates below need a
            // live screen.
            if (activity != null && !activity?.isDestroyed!!) {
                isPermanentEnabled = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1
                DebugLog.d(TAG, "PermanentObserver isPermanentEnable:$isPermanentEnabled,selfChange:${selfChange}")
                isPermanentEnabled = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1

                if (!isPermanentEnabled) {
                    floatBarPreference?.checkHide(false)
                } else {
                    floatBarPreference?.checkPermanent(false)
                }

                // Refreshes alpha visibility and the tips with the state just read, in the same
                // way syncPermanentState does on resume.
                refreshHandleVisibility()
                // Remove and re-add the bottom preference so its tips are shown again.
                val rootScreen = findPreference<PreferenceScreen>("root_pfs")
                rootScreen?.apply {
                    removePreference(bottomPreference)
                    addPreference(bottomPreference)
                }
                // Re-initializes the size seekbar after the layout changes above.
                sizeSeekbar?.initProgress()
            }
        }
    }
}

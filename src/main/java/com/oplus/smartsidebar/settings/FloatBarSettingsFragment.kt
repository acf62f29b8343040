/*
 * Settings screen for the edge float bar. It loads a preference XML and keeps two cached flags,
 * system-UI slide gesture on and float bar permanent on, in step with secure settings. Whole
 * categories are shown or hidden from those flags. The flags are read in refreshState on each
 * resume and by two ContentObservers that live from onResume to onPause, while a left/right
 * position observer lives from onCreate to onDestroy. User edits are written through
 * CalvoVoSettingsValueProxy, and refreshGestureVisibility, updateHandleVisibility and
 * updateBottomTips then rebuild the visible tree; these must only run after initPreferences has
 * looked up the preferences.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.app.Dialog
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.coloros.common.App
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.observers.LeftRightPositionObserve
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.settings.widgets.EdgeBottomPreference
import com.oplus.smartsidebar.settings.widgets.FloatBarPreference
import com.oplus.smartsidebar.settings.widgets.PositionPromiseSeekbarPreference
import com.oplus.smartsidebar.settings.widgets.SeekBarPreference
import com.oplus.smartsidebar.settings.widgets.SizePromiseSeekbarPreference
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runOnMainThread
import app.res.StringIds
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import popup.ListItem
import com.oplus.smartsidebar.utils.TipsStore
import com.oplus.smartsidebar.utils.PreferenceUtils
import java.lang.ref.WeakReference

/**
 * Acts as its own change listener for the permanent switch and the reduction row, though
 * onPreferenceChange only acts on the switch key.
 */
class FloatBarSettingsFragment : CalvoVoBaseFragment(), Preference.OnPreferenceChangeListener {

    companion object {
        private const val TAG = "FloatBarSettingsFragment";

        /**
         * Keys must match those in floatbar_settings_preferences; findPreference yields null for a
         * missing key, and updateHandleVisibility dereferences several of the looked-up
         * preferences with !!.
         */
        private const val PREF_KEY_ROOT = "root_pfs"
        private const val PREF_KEY_GESTURE_STUDY_CATE = "key_gesture_study_category"
        private const val PREF_KEY_GESTURE_STUDY = "key_gesture_study"
        private const val PREF_KEY_FLOAT_CATE = "key_float_category"

        private const val PREF_KEY_FLOAT_BAR = "key_float_bar"

        private const val PREF_KEY_PERMANENT_CATE = "key_permanent_category"
        private const val PREF_KEY_PERMANENT_SWITCH = "key_permanent_switch"
        private const val PREF_KEY_FLOAT_BAR_HANDLE_CATE = "key_float_handle"
        private const val PREF_KEY_FLOAT_REDUCTION_CATE = "key_float_reduction_category"
        private const val PREF_KEY_FLOAT_BAR_HANDLE_REDUCTION = "key_floatBar_reduction"
        private const val PREF_KEY_BOTTOM_PREFERENCE = "key_float_bottom"
        private const val PREF_KEY_SIZE = "key_size"
        private const val PREF_KEY_ALPHA = "key_alpha"
        private const val PREF_KEY_POSITION = "key_up_and_down_position"
        private const val PREF_KEY_LEFT_RIGHT_POSITION = "key_left_and_right_position"

        /**
         * Raw alpha value passed to setFloatBarAlpha by resetFloatBarSettings, and only when the
         * bar is permanent.
         */
        private const val DEFAULT_FLOAT_BAR_ALPHA = 40

        /**
         * Builds the fragment with an empty arguments Bundle; nothing in this class reads the
         * arguments.
         */
        fun create(): FloatBarSettingsFragment {
            val args = Bundle()
            val fragment = FloatBarSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var permanentCategory: COUIPreferenceCategory? = null
    private var permanentSwitch: COUISwitchPreference? = null

    private var sizePreference: SizePromiseSeekbarPreference? = null
    private var alphaPreference: SeekBarPreference? = null
    private var positionPreference: PositionPromiseSeekbarPreference? = null
    private var leftRightPreference: COUIMenuPreference? = null
    private var reductionCategory: COUIPreferenceCategory? = null
    private var reductionPreference: COUIPreference? = null

    private var gestureStudyCategory: COUIPreferenceCategory? = null
    private var gestureStudy: COUIJumpPreference? = null

    private var handleCategory: COUIPreferenceCategory? = null
    private var bottomPreference: EdgeBottomPreference? = null

    /**
     * Non-null means registration was attempted in onResume; onPause unregisters and clears both
     * fields.
     */
    private var permanentObserver: PermanentObserver? = null
    private var slideTypeObserver: SlideTypeObserver? = null

    /**
     * Cached system-UI slide gesture setting; true means gesture mode, which hides the handle
     * sections. Updated by refreshState, SlideTypeObserver and the float bar toggle.
     */
    private var isSystemUiSlide = false;
    private var floatCategory: COUIPreferenceCategory? = null
    private var floatBarPreference: FloatBarPreference? = null
    /**
     * Cached permanent setting, where only the stored value 1 counts as true; true keeps the alpha
     * and position rows and the full reset.
     */
    private var isPermanentEnable = true;

    /**
     * Registered in initPreferences and unregistered then nulled in onDestroy, so it outlives the
     * pause/resume observers; each change rebuilds the left/right menu through runOnMainThread.
     */
    private var leftRightObserver: LeftRightPositionObserve? = object : LeftRightPositionObserve() {
        override fun onChange(left: Boolean) {
            super.onChange(left)
            runOnMainThread {
                refreshLeftRightPosition()
            }
        }
    }

    /**
     * Title depends only on the feature flag, not on the current slide mode.
     */
    override fun getTitle(): String {
        return if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) getString(StringIds.coloros_ep_settings_slide_type_title) else getString(
            StringIds.coloros_ep_settings_floatbar_title
        );
    }

    /**
     * Must run after addPreferencesFromResource: caches every preference, wires listeners, drops
     * categories for unsupported features and registers the left/right observer.
     */
    private fun initPreferences() {
        floatCategory = findPreference(PREF_KEY_FLOAT_CATE)
        floatBarPreference = findPreference(PREF_KEY_FLOAT_BAR)

        permanentCategory = findPreference(PREF_KEY_PERMANENT_CATE)
        permanentSwitch = findPreference(PREF_KEY_PERMANENT_SWITCH)
        permanentSwitch?.let {
            it.setOnPreferenceChangeListener(this@FloatBarSettingsFragment)
        }

        sizePreference = findPreference(PREF_KEY_SIZE)
        alphaPreference = findPreference(PREF_KEY_ALPHA)
        positionPreference = findPreference(PREF_KEY_POSITION)
        leftRightPreference = findPreference(PREF_KEY_LEFT_RIGHT_POSITION)
        reductionCategory = findPreference(PREF_KEY_FLOAT_REDUCTION_CATE)
        reductionPreference = findPreference(PREF_KEY_FLOAT_BAR_HANDLE_REDUCTION)

        gestureStudyCategory = findPreference(PREF_KEY_GESTURE_STUDY_CATE)
        gestureStudy = findPreference(PREF_KEY_GESTURE_STUDY)

        handleCategory = findPreference(PREF_KEY_FLOAT_BAR_HANDLE_CATE);
        bottomPreference = findPreference(PREF_KEY_BOTTOM_PREFERENCE)

        leftRightPreference?.let {
            setupLeftRightPosition(it)
        }
        reductionPreference?.let {
            it.setOnPreferenceChangeListener(this@FloatBarSettingsFragment);
        }

        sizePreference?.setSeekbarTitle(
            getString(StringIds.coloros_ep_settings_floatbar_size)
        )
        positionPreference?.setSeekbarTitle(
            getString(StringIds.coloros_ep_settings_floatbar_up_and_down_position)
        )

        // The slide-type chooser exists only when system-UI gestures are supported; nothing
        // re-adds floatCategory later, so the removal lasts for the fragment's life.
        if (!CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.removePreference(floatCategory)
        }

        // refreshGestureVisibility re-adds permanentCategory only under this same flag, so it
        // stays removed on devices without it.
        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.removePreference(permanentCategory)
        }

        // isBarSlide true stores 0 (float bar) and false stores 1 (system-UI gesture). The layout
        // is rebuilt before the statistics event, which in bar mode reports the current permanent
        // flag.
        floatBarPreference?.let {
            it.setOnCheckedChange { isBarSlide: Boolean ->
                DebugLog.d(TAG, "setSlideType isBarSlide =$isBarSlide $isSystemUiSlide")
                isSystemUiSlide = !isBarSlide
                val value = if (isSystemUiSlide) 1 else 0
                CalvoVoSettingsValueProxy.setSystemUiSlideGestureEnable(context, value)
                refreshGestureVisibility()

                if (isSystemUiSlide) {
                    StatisticsHelper.onSettingsEvent(
                        "gesture", 1
                    )
                } else {
                    StatisticsHelper.onSettingsEvent(
                        "permanent",
                        if (isPermanentEnable) 1 else 0
                    )
                }
            }
        }

        leftRightObserver?.register(App.sContext);
        // isSystemUiSlide still holds its default false here, so the bottom row is added;
        // refreshState in onResume then corrects it.
        updateBottomTips();
    }

    /**
     * Runs on every resume, re-reading both settings so changes made while paused, when the
     * observers are off, still show up.
     */
    private fun refreshState() {
        isSystemUiSlide = CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(context)

        if (isSystemUiSlide) {
            floatBarPreference?.checkGesture(false);
        } else {
            floatBarPreference?.checkFloatBar(false);
        }

        // Any stored value other than 1, for example 0, reads as disabled.
        isPermanentEnable =
            (CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1);
        permanentSwitch?.setChecked(isPermanentEnable);

        // Order matters: handle rows are set first, then refreshGestureVisibility may remove the
        // whole handle category in gesture mode.
        updateHandleVisibility();
        refreshGestureVisibility();
    }

    /**
     * The field is set before registering, so if registerContentObserver throws the observer is
     * still kept and later calls skip registration until unregister clears it.
     */
    private fun registerPermanentObserver() {
        if (permanentObserver == null) {
            permanentObserver = PermanentObserver()
            try {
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

    /**
     * Unregister errors are logged and the field is cleared either way, so the next onResume
     * creates a fresh observer.
     */
    private fun unregisterPermanentObserver() {
        permanentObserver?.also {
            try {
                context?.contentResolver?.unregisterContentObserver(it)
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e)
            }
            permanentObserver = null
        }
    }

    /**
     * Delivers on the main looper, so the preference tree is changed on the UI thread; changes
     * arriving after the activity is gone or destroyed are ignored.
     */
    inner class PermanentObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val activity = this@FloatBarSettingsFragment.activity ?: return
            if (activity.isDestroyed) {
                return
            }

            isPermanentEnable =
                (CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1);

            DebugLog.d(TAG, "PermanentObserver isPermanentEnable:$isPermanentEnable,selfChange:$selfChange")

            updateHandleVisibility();

            // Detaches and re-attaches the bottom row on the root after the handle rows have been
            // updated.
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.removePreference(bottomPreference)
            root?.addPreference(bottomPreference)

            // Size seek bar re-initialises its progress after the permanent mode changes.
            sizePreference?.initProgress();
        }
    }

    /**
     * Rebuilds the two-item menu from the stored side each call: index 0 is right, index 1 is
     * left, and the display labels double as entry values. For example, with the bar on the left
     * the value becomes entries[1] and only item 1 is checked. Called again after a reset and on
     * every side change; each call replaces the value, entries, items and listener.
     */
    fun setupLeftRightPosition(pref: COUIMenuPreference?) {
        val left = FloatBarUtil.getFloatBarIsLeft()
        val entries =
            arrayOf(getString(StringIds.coloros_ep_settings_floatbar_position_right), getString(StringIds.coloros_ep_settings_floatbar_position_left))
        val entryValues: Array<CharSequence?> = arrayOfNulls(2)
        val findSummaries: Array<CharSequence?> = arrayOfNulls(2)
        val listItems = ArrayList<ListItem>()
        val listItemBuilder = ListItem.ListItemBuilder()
        for (i in 0 until 2) {
            entryValues[i] = entries[i]
            findSummaries[i] = entries[i]
            // Exactly one item is checked: item 0 when not left, item 1 when left.
            listItemBuilder.reset().setTitle(entries[i]!!).setChecked((!left && i == 0) || (left && i == 1))
            listItems.add(listItemBuilder.build())
        }

        pref?.also {
            it.setValue(if (left) entries[1]!! else entries[0]!!)
            it.setEntryValues(entryValues)
            it.setEntries(findSummaries)
            it.setMenuItems(listItems)
            // The stored side is derived by comparing the chosen label with the left label, so any
            // other value counts as right. Returning true lets the menu keep the choice.
            it.setOnPreferenceChangeListener { _: Preference?, newValue: Any? ->
                it.setValue(newValue.toString())
                val isLeft = it.value == entries[1]
                CalvoVoSettingsValueProxy.setFloatBarLeftRight(
                    it.context,
                    isLeft
                )
                true
            }
        }
    }

    /**
     * Restores defaults from the reduction dialog. Size is always reset; alpha (to 40) and
     * vertical position (to minPositionRatio) only when permanent, matching
     * updateHandleVisibility, which shows those rows only then. The side is always set to right
     * with the tips position saved to match, then the menu and size bar are refreshed.
     */
    fun resetFloatBarSettings() {
        if (isPermanentEnable) {
            CalvoVoSettingsValueProxy.setFloatBarSize(
                context,
                FloatBarUtil.getFloatBarSeekProgressOfSize(FloatBarUtil.defaultFloatBarHeight)
            )

            CalvoVoSettingsValueProxy.setFloatBarAlpha(
                context,
                DEFAULT_FLOAT_BAR_ALPHA
            )

            CalvoVoSettingsValueProxy.setFloatBarPosition(
                context,
                FloatBarUtil.minPositionRatio,
            )

            // Only the alpha and position widgets are refreshed in this branch; size is refreshed
            // at the end for both branches.
            alphaPreference?.updateSeekBar()
            positionPreference?.initProgress();

        } else {
            CalvoVoSettingsValueProxy.setFloatBarSize(
                context,
                FloatBarUtil.getFloatBarSeekProgressOfSize(FloatBarUtil.defaultFloatBarHeight)
            )
        }

        // false means right, which setupLeftRightPosition maps to entries[0].
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(context, false)
        TipsStore.savePosition(false, FloatBarUtil.minPositionRatio);

        leftRightPreference?.let {
            setupLeftRightPosition(it)
        }
        sizePreference?.initProgress()
    }

    /**
     * The field is assigned after the try, yet still assigned if registration threw, so later
     * calls skip registration until unregister clears it.
     */
    fun registerSlideTypeObserver() {
        if (slideTypeObserver == null) {
            val observer = SlideTypeObserver()
            try {
                context?.contentResolver?.registerContentObserver(
                    ContentUtil.getSecureUri("edge_panel_system_ui_slide_gesture"),
                    false,
                    observer
                )
            } catch (e: Exception) {
                DebugLog.e(TAG, "registerSlideTypeObserver", e)
            }
            slideTypeObserver = observer
        }
    }

    fun unregisterSlideTypeObserver() {
        slideTypeObserver?.also {
            try {
                context?.contentResolver?.unregisterContentObserver(it)
            } catch (e: Exception) {
                DebugLog.e(TAG, "unRegisterSlideTypeObserver", e)
            }
            slideTypeObserver = null
        }
    }

    /**
     * Mirrors the slide-mode half of refreshState for changes arriving while resumed, then
     * rebuilds the layout for the new mode.
     */
    inner class SlideTypeObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val activity = this@FloatBarSettingsFragment.activity ?: return
            if (activity.isDestroyed) {
                return
            }

            isSystemUiSlide = CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(context)

            if (isSystemUiSlide) {
                floatBarPreference?.checkGesture(false);
            } else {
                floatBarPreference?.checkFloatBar(false);
            }

            refreshGestureVisibility()
        }
    }

    /**
     * Red point state 1 means hide (mode 0); anything else means show (mode 1). The mode check
     * makes repeated calls no-ops, so dismissRedPoint or showRedPoint runs only on a real change.
     */
    fun updateGestureRedPoint() {
        val state = CalvoVoSettingsValueProxy.getGestureRedPointState(context);
        if (state == 1) {
            gestureStudy?.also {
                if (it.redPointMode != 0) {
                    it.redPointMode = 0;
                    gestureStudy?.dismissRedPoint();
                }
            }
        } else {
            gestureStudy?.also {
                if (it.redPointMode != 1) {
                    it.redPointMode = 1;
                    gestureStudy?.showRedPoint();
                }
            }
        }
    }

    /**
     * Bottom-style confirm dialog: the neutral button runs resetFloatBarSettings and the negative
     * one only dismisses. The dialog is handed to AlertDialogUtil inside a WeakReference, so that
     * holder does not keep it reachable.
     */
    fun showReductionDialog() {
        val alertDialogBuilder = AlertDialogBuilder(
            requireActivity(),
            R.style.COUIAlertDialog_Bottom
        )
        alertDialogBuilder.setTitle(StringIds.coloros_ep_settings_floatbar_reduction_dialog_title)
        alertDialogBuilder.setNeutralButton(StringIds.coloros_ep_settings_floatbar_dialog_neutral_reduction) { _, _ ->
            resetFloatBarSettings()
        }.setNegativeButton(StringIds.realme_screen_off_run_tool_cancel_content) { dialog, _ ->
            dialog?.also {
                dialog.dismiss()
            }
        }

        // Blur is applied to the builder, so it must happen before create.
        BlurUtil.applyDialogBlur(alertDialogBuilder);
        val bottomProgressDialog = alertDialogBuilder.create()

        AlertDialogUtil.addDialog(WeakReference(bottomProgressDialog))
        bottomProgressDialog.show()
    }

    /**
     * Returning false tells the preference framework not to store newValue itself, so for the
     * permanent switch the checked state and the secure setting are set by hand. Other keys routed
     * here, such as the reduction row, fall through unchanged.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (PREF_KEY_PERMANENT_SWITCH == preference.key) {
            DebugLog.d(TAG, "setPermanent :$newValue")

            // newValue == true treats null or any non-Boolean value as off.
            permanentSwitch?.setChecked(newValue == true)

            val value = if (newValue == true) 1 else 0

            CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(context, value)
            StatisticsHelper.onSettingsEvent(
                "permanent", value
            )
        }
        return false
    }

    /**
     * In gesture mode the bottom tips row is removed. In bar mode it is added, with empty text on
     * tablets or unfolded screens and the permanent tip otherwise.
     */
    fun updateBottomTips() {
        DebugLog.d(TAG, "updateBottomTips")
        if (isSystemUiSlide) {
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.removePreference(bottomPreference)
        } else {
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.addPreference(bottomPreference);

            val rUtils = ResourceUtil
            if (rUtils.isTablet() || rUtils.isUnfolded()) {
                bottomPreference?.setTipsText("");
            } else {
                bottomPreference?.setTipsText(rUtils.getStringRes(StringIds.coloros_ep_settings_floatbar_permanent_bottom_tips1));
            }
        }
    }

    /**
     * Handles the reduction and gesture study rows, and always passes the click on to super as
     * well.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        DebugLog.d(TAG, "onPreferenceTreeClick :${preference.key}")
        when (preference.key) {
            PREF_KEY_FLOAT_BAR_HANDLE_REDUCTION -> {
                showReductionDialog();
            }
            PREF_KEY_GESTURE_STUDY -> {
                // A second tap within DEFAULT_DUPLICATE_TIME does not open another guide activity.
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    val intent = Intent(activity, GestureGuideActivity::class.java)
                    activity?.startActivity(intent)
                    activity?.also {
                        it.overridePendingTransition(R.anim.coui_open_slide_enter, 0)
                    };
                }
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    fun refreshLeftRightPosition() {
        setupLeftRightPosition(leftRightPreference);
    }

    /**
     * Shows the alpha and position rows only when permanent; the containsPreference checks avoid
     * adding a row twice or removing an absent one. Needs handleCategory, alphaPreference and
     * positionPreference to have been found, since a missing one throws NullPointerException.
     */
    fun updateHandleVisibility() {
        if (isPermanentEnable) {
            if (!PreferenceUtils.containsPreference(handleCategory!!, alphaPreference!!)) {
                handleCategory?.addPreference(alphaPreference)
            }
            if (!PreferenceUtils.containsPreference(handleCategory!!, positionPreference!!)) {
                handleCategory?.addPreference(positionPreference)
            }
        } else {
            if (PreferenceUtils.containsPreference(handleCategory!!, alphaPreference!!)) {
                handleCategory?.removePreference(alphaPreference)
            }
            if (PreferenceUtils.containsPreference(handleCategory!!, positionPreference!!)) {
                handleCategory?.removePreference(positionPreference);
            }
        }

        updateBottomTips();
    }

    /**
     * Switches the screen between modes. Gesture mode shows only the gesture study category and
     * its red point. Bar mode shows the permanent category (if supported) plus the handle and
     * reduction categories. Ends with updateBottomTips so the bottom row matches the mode.
     */
    fun refreshGestureVisibility() {
        if (isSystemUiSlide) {
            val root = findPreference<PreferenceScreen>(PREF_KEY_ROOT)
            root?.also {
                it.removePreference(permanentCategory);
                it.removePreference(handleCategory);
                it.removePreference(reductionCategory);
                it.removePreference(bottomPreference);
                it.addPreference(gestureStudyCategory);
            }
            updateGestureRedPoint();
        } else {
            val root: PreferenceScreen? = findPreference(PREF_KEY_ROOT)
            root?.also {
                it.removePreference(gestureStudyCategory);
                if (CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
                    it.addPreference(permanentCategory);
                }
                it.addPreference(handleCategory);
                it.addPreference(reductionCategory)
            }
        }

        updateBottomTips();
    }

    /**
     * Preferences must be loaded before initPreferences, whose findPreference calls would
     * otherwise return null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load the preferences
        addPreferencesFromResource(R.xml.floatbar_settings_preferences);
        initPreferences()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no item animator, the frequent adding and removing of categories redraws the list
        // without animations.
        listView.itemAnimator = null;
    }

    /**
     * Counterpart of the registration in initPreferences; nulling the field prevents a second
     * unregister.
     */
    override fun onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy")
        leftRightObserver?.unregister(App.sContext);
        leftRightObserver = null;
    }

    /**
     * Refresh first so the cached flags are current, then watch for changes while visible.
     */
    override fun onResume() {
        super.onResume()
        DebugLog.d(TAG, "onResume")
        refreshState();

        registerPermanentObserver();
        registerSlideTypeObserver();
    }

    /**
     * Observers stay off while paused; refreshState on the next resume catches up on missed
     * changes.
     */
    override fun onPause() {
        super.onPause()
        DebugLog.d(TAG, "onPause")
        unregisterPermanentObserver();
        unregisterSlideTypeObserver();
    }
}

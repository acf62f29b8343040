/*
 * Builds the main edge-panel settings screen from an XML resource and keeps its switches and
 * summaries in step with values read and written through CalvoVoSettingsValueProxy. onCreate
 * inflates the preferences, caches them in fields and drops some by feature flags. Each onResume
 * re-reads every value in refreshPreference and registers a ContentObserver on the secure
 * style-column setting, which onPause removes. Switch changes arrive in onPreferenceChange, which
 * writes the setting, sets the switch itself and logs a statistics event. Clicks on jump entries
 * open their own activities, and the main toggle shows or hides the two categories under it.
 */
package com.oplus.smartsidebar.settings;

import com.coloros.smartsidebar.R;

import app.res.StringIds;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CommonUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.SauHelper;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper;
import com.oplus.smartsidebar.settings.widgets.CalvoVoCarouselPreference;
import com.oplus.smartsidebar.settings.widgets.VersionPreference;

import forcecontrol.ForceControlState;

public class CalvoVoSettingsFragment extends CalvoVoBaseFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "CalvoVoSettingsFragment";
    /**
     * Window passed to CommonUtils.isDuplicateClick for toggle changes and entry clicks.
     */
    private static final long DUPLICATE_CLICK_INTERVAL = 500L;

    /**
     * Set in onCreate before initPreferences runs, because SauHelper.init and refreshPreference
     * read it there.
     */
    public Context mContext;

    public PreferenceScreen preferenceScreen;
    /**
     * Filled by initPreferences; the two categories are kept here so updatePreferences can add
     * them back after removing them from the screen.
     */
    public COUIPreferenceCategory panelCategory;
    public CalvoVoCarouselPreference carouselPreference;
    public COUISwitchPreference toggleSwitch;
    public COUIPreferenceCategory styleCategory;
    public COUIJumpPreference slideTypePreference;
    public COUIJumpPreference panelStylePreference;
    public COUISwitchPreference recentSwitch;
    public COUIJumpPreference priviVexPreference;
    public COUISwitchPreference conciseSwitch;
    /**
     * Non-null only while registered: onResume creates it and onPause clears it.
     */
    public StyleColumnObserver styleObserver;

    public static CalvoVoSettingsFragment newInstance() {
        // The fragment reads nothing from this bundle.
        Bundle args = new Bundle();
        CalvoVoSettingsFragment fragment = new CalvoVoSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(StringIds.coloros_ep_settings_title);
    }

    private void initPreferences() {
        DebugLog.d(TAG, "initPreferences");
        // Every key must exist in fragment_calvovo_settings with the matching type, because these
        // fields are used afterwards without null checks.
        preferenceScreen = (PreferenceScreen) findPreference("key_root");
        panelCategory = (COUIPreferenceCategory) findPreference("key_panel_category");
        carouselPreference = (CalvoVoCarouselPreference) findPreference("key_desc");
        toggleSwitch = (COUISwitchPreference) findPreference("key_toggle");
        styleCategory = (COUIPreferenceCategory) findPreference("key_style_category");
        slideTypePreference = (COUIJumpPreference) findPreference("key_slide_type");
        panelStylePreference = (COUIJumpPreference) findPreference("key_panel_style");
        recentSwitch = (COUISwitchPreference) findPreference("key_com_oplus_calvovo_smartbar_recent");
        VersionPreference versionPreference = (VersionPreference) findPreference("key_edge_panel_update");
        priviVexPreference = (COUIJumpPreference) findPreference("key_transfer_dock");
        conciseSwitch = (COUISwitchPreference) findPreference("key_concise");

        // These two switches, plus the recent switch when it is kept, route their changes to
        // onPreferenceChange; jump entries go through onPreferenceTreeClick instead.
        toggleSwitch.setOnPreferenceChangeListener(this);
        conciseSwitch.setOnPreferenceChangeListener(this);

        // Removed entries stay in their fields, so refreshPreference still updates them while they
        // are off the screen.
        if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
            panelCategory.removePreference(priviVexPreference);
        }
        if (CommonFeatureOption.sIsVersionExp) {
            panelCategory.removePreference(recentSwitch);
        } else {
            recentSwitch.setOnPreferenceChangeListener(this);
        }
        // Initialize SAU helper
        SauHelper.init(mContext, versionPreference);

        // Fills the screen before its first display; onResume runs it again each time.
        refreshPreference();
    }

    public final class StyleColumnObserver extends ContentObserver {

        public StyleColumnObserver() {
            // Callbacks are posted to the main looper, so onChange may touch preferences directly.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            DebugLog.d(TAG, "StyleColumnObserver onChange");
            // A change can arrive while the activity is finishing or gone, and it is ignored then.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                onStyleColumnChanged(CalvoVoSettingsFragment.this);
            }
        }
    }

    public static void onStyleColumnChanged(CalvoVoSettingsFragment fragment) {
        fragment.updatePanelStyleSummary();
    }

    public final void onConciseChanged(boolean newValue) {
        DebugLog.d(TAG, "onClickConcise", "conciseValue = " + newValue);
        // The switch is set by hand because onPreferenceChange returns false, which keeps the
        // framework from changing it.
        conciseSwitch.setChecked(newValue);
        // The stored value is inverted: checked writes 0 and unchecked writes 1, and
        // refreshPreference treats 0 as checked.
        CalvoVoSettingsValueProxy.setOverlayShowConcise(mContext, 1 ^ (newValue ? 1 : 0));
        StatisticsHelper.onSettingsEvent("show_name", newValue ? 1 : 0);
    }

    /**
     * 最近任务开关
     */
    public final void onRecentChanged(boolean newValue) {
        DebugLog.d(TAG, "onClickRecent", "recentValue = " + newValue);
        recentSwitch.setChecked(newValue);
        CalvoVoSettingsValueProxy.setOverlayShowRecent(mContext, newValue ? 1 : 0);
        StatisticsHelper.onSettingsEvent("recent_app", newValue ? 1 : 0);
    }

    /**
     * 全局开关
     */
    public final void onToggleChanged(boolean newValue) {
        DebugLog.d(TAG, "onClickToggle", "toggleValue = " + newValue);
        // Only a failed write while turning off stops here; when turning on, the switch and
        // categories update whatever setToggleState returns.
        boolean success = setToggleState(newValue ? 1 : 0);
        if (!newValue && !success) {
            DebugLog.d(TAG, "onClickToggle", "setting value set fail, not update Toggle state");
            return;
        }

        toggleSwitch.setChecked(newValue);
        // Adds or removes the two categories below the toggle to match the new state.
        updatePreferences(newValue);
        StatisticsHelper.onSettingsEvent("edge_panel_toggle", newValue ? 1 : 0);
    }

    public final boolean setToggleState(int state) {
        return CalvoVoSettingsValueProxy.setToggleState(mContext, state);
    }

    public final void openSlideTypeSettings() {
        Intent intent = new Intent(getActivity(), FloatBarSettingsActivity.class);
        // CLEAR_TOP reuses an instance of the target already in the task and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openPanelStyle() {
        Intent intent = new Intent(getActivity(), PanelStyleChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openAbout() {
        Intent intent = new Intent(getActivity(), CalvoVoAboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openPrivacy() {
        Intent intent = new Intent(getActivity(), CalvoVoPrivacyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openPriviVex() {
        Intent intent = new Intent(getActivity(), CalvoVoPriviVexSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        switch(key) {
            case "key_toggle":
                // Toggle changes that come within DUPLICATE_CLICK_INTERVAL of the last click are
                // dropped; the other two switches aren't throttled.
                if (!CommonUtils.isDuplicateClick(DUPLICATE_CLICK_INTERVAL)) {
                    onToggleChanged((boolean)newValue);
                }
                break;
            case "key_com_oplus_calvovo_smartbar_recent":
                onRecentChanged((boolean)newValue);
                break;
            case "key_concise":
                onConciseChanged((boolean)newValue);
                break;
            default:
                break;
        }
        // Returning false stops the framework from storing or showing the new value, so each
        // handler above sets its switch itself.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if (CommonUtils.isDuplicateClick(DUPLICATE_CLICK_INTERVAL)) {
            DebugLog.d(TAG, "DuplicateClick return");
        }
        switch(key) {
            case "key_slide_type":
                openSlideTypeSettings();
                // Of the entries, only the slide-type screen logs its opening to statistics.
                reportFloatBarEnter();
                break;
            case "key_panel_style":
                openPanelStyle();
                break;
            case "key_about":
                openAbout();
                break;
            case "key_privacy":
                openPrivacy();
                break;
            case "key_transfer_dock":
                openPriviVex();
                break;
            default:
                break;
        }
        return super.onPreferenceTreeClick(preference);
    }

    public final void reportFloatBarEnter() {
        StatisticsHelper.onFloatBarSettingEnter("1");
    }

    public void refreshPreference() {
        // Update toggle switch
        boolean isToggleEnable = CalvoVoSettingsValueProxy.getToggleState(
                App.sContext.getApplicationContext()
        ) == 1;

        // Controlled state
        boolean isForceOpened = false;
        boolean isForceClosed = false;
        boolean isDefaultControl = true;
        try {
            // A control state of 1 forces the toggle on, 2 forces it off, and 0 or -1 leave the
            // user in control. Any other value sets neither force flag but still locks the switch.
            // If the call throws, the initial values keep user control.
            int controlState = ForceControlState.getControlState(null);
            isForceOpened = controlState == 1;
            isForceClosed = controlState == 2;
            isDefaultControl = controlState == 0 || controlState == -1;
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isForceOpened: " + isForceOpened
                        + ", isForceClosed: " + isForceClosed
                        + ", isDefaultControl: " + isDefaultControl);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "initPreferences", e);
        }

        DebugLog.d(TAG, "refreshPreference:" + isToggleEnable);
        // Forced off shows the switch unchecked even when the stored value is 1.
        toggleSwitch.setChecked(isToggleEnable && !isForceClosed);
        // Example: state 2 with a stored toggle of 1 calls onToggleChanged(false), which writes 0,
        // hides the categories and logs an event, and then the switch is disabled. Under default
        // control, a switch disabled earlier is enabled again.
        if (!isDefaultControl) {
            if (isForceClosed && isToggleEnable) {
                onToggleChanged(false);
            }
            if (isForceOpened && !isToggleEnable) {
                onToggleChanged(true);
            }
            toggleSwitch.setEnabled(false);
        } else {
            if (!toggleSwitch.isEnabled()) {
                toggleSwitch.setEnabled(true);
            }
        }

        // Update swipe type
        boolean systemUiSlideGestureEnable = CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(mContext);
        // With system-UI gesture support, the slide-type entry's assignment text names the active
        // slide-out method. Without it, the entry shows fixed floatbar text and its assignment is
        // cleared.
        if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            slideTypePreference.setTitle(StringIds.coloros_ep_settings_slide_type_title);
            String summary = systemUiSlideGestureEnable ? getResources()
                        .getString(StringIds.coloros_ep_gesture_slideout_title)
                    : getResources()
                        .getString(StringIds.coloros_ep_floatbar_slideout_title);
            slideTypePreference.setAssignment(summary);
        } else {
            slideTypePreference.setTitle(StringIds.coloros_ep_settings_floatbar_title);
            slideTypePreference.setSummary(StringIds.coloros_ep_settings_floatbar_desc);
            slideTypePreference.setAssignment("");
        }

        // Update panel style
        boolean isDualColumnStyle = CalvoVoSettingsValueProxy.isPanelDualColumnStyle(mContext);
        // Computes the same text as updatePanelStyleSummary.
        panelStylePreference.setAssignment(isDualColumnStyle ? getResources()
                        .getString(StringIds.coloros_ep_settings_panel_style_dual_column)
                : getResources()
                        .getString(StringIds.coloros_ep_settings_panel_style_single_column));

        // Update recent switch
        recentSwitch.setChecked(CalvoVoSettingsValueProxy.getOverlayShowRecent(mContext) == 1);

        // 刷新transfer dock页面
        boolean priviVexValue = CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(
                mContext
        ) == 1;
        String priviVexSummary = priviVexValue ?
                getResources().getString(
                        StringIds.coloros_ep_settings_floatbar_dynamic_function_on)
                : getResources().getString(
                        StringIds.coloros_ep_settings_floatbar_dynamic_function_off);
        // The assignment shows the transfer-dock switch as on or off, while the summary below
        // depends on the cloud-sync check instead.
        priviVexPreference.setAssignment(priviVexSummary);

        // When isCloudOff(true) holds, a region-limit notice replaces the function description.
        if (CloudSyncSwitchHelper.isCloudOff(true)) {
            priviVexPreference.setSummary(StringIds.region_limit_cloud_sync);
        } else {
            priviVexPreference.setSummary(
                    StringIds.coloros_ep_settings_transfer_dock_function_desc);
        }

        // A stored 0 means checked (see onConciseChanged).
        boolean overlayShowConcise = CalvoVoSettingsValueProxy.getOverlayShowConcise(mContext) == 0;
        conciseSwitch.setChecked(overlayShowConcise);

        // Update other preferences
        updatePreferences(isToggleEnable && !isForceClosed);
    }

    /**
     * Checks by key before adding or removing, so repeated calls never add a category twice or
     * remove one that is absent. Removed categories survive in their fields until they are added
     * back.
     */
    public final void updatePreferences(boolean isToggleEnable) {
        DebugLog.d(TAG, "updatePreferences", "isToggleEnable = " + isToggleEnable);
        if (isToggleEnable) {
            if (preferenceScreen.findPreference("key_panel_category") == null) {
                preferenceScreen.addPreference(panelCategory);
            }
            if (preferenceScreen.findPreference("key_style_category") == null) {
                preferenceScreen.addPreference(styleCategory);
            }
        } else {
            if (preferenceScreen.findPreference("key_panel_category") != null) {
                preferenceScreen.removePreference(panelCategory);
            }
            if (preferenceScreen.findPreference("key_style_category") != null) {
                preferenceScreen.removePreference(styleCategory);
            }
        }
    }

    public final void registerStyleObserver() {
        // This guard means repeated resumes register at most one observer.
        if (styleObserver == null) {
            styleObserver = new StyleColumnObserver();
            try {
                // With descendants set to false, only the exact edge_panel_style_column secure
                // setting is watched. A failure is logged and the field stays set, so
                // unregisterStyleObserver still attempts the removal.
                getContext().getContentResolver().registerContentObserver(ContentUtil.getSecureUri(
                        "edge_panel_style_column"), false, styleObserver);
            } catch (Exception e) {
                DebugLog.e(TAG, "registerStyleObserver", e);
            }
        }
    }

    public final void unregisterStyleObserver() {
        if (styleObserver != null) {
            try {
                getContext().getContentResolver().unregisterContentObserver(styleObserver);
            } catch (Exception e) {
                DebugLog.e(TAG, "unregisterStyleObserver", e);
            }
            // Cleared even when unregistering fails, so the next onResume registers a fresh
            // observer.
            styleObserver = null;
        }
    }

    public final void updatePanelStyleSummary() {
        boolean isDualColumnStyle = CalvoVoSettingsValueProxy.isPanelDualColumnStyle(mContext);
        panelStylePreference.setAssignment(isDualColumnStyle ? getResources()
                .getString(StringIds.coloros_ep_settings_panel_style_dual_column)
                : getResources()
                        .getString(StringIds.coloros_ep_settings_panel_style_single_column));
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflates a custom list with its pointer-down action off and events dispatched while
        // scrolling, using the layout manager supplied by the base preference fragment.
        COUIRecyclerView recyclerView = (COUIRecyclerView) inflater
                .inflate(R.layout.custom_coui_recyclerview, parent, false);
        recyclerView.setEnablePointerDownAction(false);
        recyclerView.setDispatchEventWhileScrolling(true);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the preferences must exist and mContext must be set before
        // initPreferences looks them up and reads settings.
        addPreferencesFromResource(R.xml.fragment_calvovo_settings);
        mContext = getContext();
        initPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.d(TAG, "onDestroyView");
        // Animations stop for good with the view; onPause and onResume only pause and resume them.
        if (carouselPreference != null) {
            carouselPreference.stopAllAnimations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(TAG, "onPause");
        if (carouselPreference != null) {
            carouselPreference.pauseAnimation();
        }
        // Paired with registerStyleObserver in onResume, so style changes are watched only while
        // the screen is resumed; the refresh on resume picks up any change made in between.
        unregisterStyleObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume");
        // remove itemAnimator
        getListView().setItemAnimator(null);
        // Re-reads all settings on every resume, so changes made in the child screens show on
        // return.
        refreshPreference();
        if (carouselPreference != null) {
            carouselPreference.resumeAnimation();
        }
        registerStyleObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.d(TAG, "onStop");
    }
}

/*
 * Shows and edits the sidebar's settings screen, keeping each switch in step with values stored
 * through CalvoVoSettingsValueProxy. onCreate loads the preference XML, and initPreferences binds
 * the widgets and removes the ones the device's feature flags don't support. Then
 * refreshPreference copies the stored values into the widgets; it runs again on every resume and
 * after the network permission screen returns. Changes come through onPreferenceChange, which
 * always returns false, so each onClick handler checks the widget itself and writes the value. A
 * content observer on the permanent setting is registered in onResume and removed in onPause, so
 * outside changes reach the switch while the screen is visible.
 */
package com.coloros.calvovo.settings;

import android.app.Dialog;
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

import appplatform.AppPlatformHelper;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.settings.widgets.DynamicPreference;
import com.coloros.calvovo.settings.widgets.CalvoVoCarouselPreference;
import com.coloros.calvovo.settings.widgets.CalvoVoSeekBarPreference;
import com.coloros.calvovo.settings.widgets.VersionPreference;
import com.coloros.calvovo.utils.CommonUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.SauHelper;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.coloros.calvovo.utils.ThreadPool;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.calvovo.settings.DynamicSettingsActivity;
import com.oplus.calvovo.settings.CalvoVoAboutActivity;
import com.oplus.calvovo.settings.CalvoVoPrivacyActivity;
import com.oplus.calvovo.settings.NetWorkPrivacyPolicyActivity;

import dialog.AlertDialogBuilder;

import inputarea.InputAreaManager;

import sidebar.SideBarPolicyHelper;

import theme.ThemeColorUtil;

public class CalvoVoSettingsFragment extends BaseFragment implements
        Preference.OnPreferenceChangeListener {
    public static final String PRF_KEY_ROOT = "key_root";
    public static final String PRF_KEY_ALPHA = "key_alpha";
    public static final String PRF_KEY_DESC = "key_desc";
    public static final String PRF_KEY_TOGGLE = "key_toggle";
    public static final String PRF_KEY_ABOUT = "key_about";
    public static final String PRF_KEY_PRIVACY = "key_privacy";
    public static final String PRF_KEY_UPDATE = "key_edge_panel_update";
    public static final String PRF_KEY_RECENT = "key_com_oplus_calvovo_smartbar_recent";
    public static final String PRF_KEY_DYNAMIC_EXT = "key_dynamic_ext";
    public static final String PRF_KEY_CONCISE = "key_concise";
    public static final String PRF_KEY_PERMANENT = "key_permanent";
    public static final String PRF_KEY_PANEL_CATEGORY = "key_panel_category";
    public static final String PRF_KEY_FLOAT_CATEGORY = "key_float_category";
    public static final String PRF_KEY_DYNAMIC = "key_dynamic";
    private static final String TAG = "CalvoVoSettingsFragment";
    /**
     * Request code for the network permission screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE = 1003;

    private Dialog mEnableAppPlatFormDialog;
    private PreferenceScreen mRoot;
    private CalvoVoSeekBarPreference mAlpha;
    private CalvoVoCarouselPreference mDesc;
    private COUISwitchPreference mToggle;
    private COUISwitchPreference mRecent;
    private COUISwitchPreference mDynamicExt;
    private DynamicPreference mDynamic;
    private COUISwitchPreference mConcise;
    private COUISwitchPreference mPermanent;
    /**
     * Non-null only between registerPermanentObserver and unRegisterPermanentObserver, so a second
     * onResume does not register a second observer.
     */
    private PermanentObserver mPermanentObserver;
    private COUIPreferenceCategory mFloatCategory;
    private COUIPreferenceCategory mPanelCategory;

    /**
     * Cached in refreshPreference from the stored networking declaration (1 means agreed). It
     * decides whether turning the toggle or the dynamic switch on must first open the network
     * permission screen.
     */
    private boolean mHasAgreedNetConnect;
    private Context mContext;

    /**
     * The arguments bundle is empty; it is set only so the fragment has arguments.
     */
    public static CalvoVoSettingsFragment newInstance() {
        Bundle bundle = new Bundle();
        CalvoVoSettingsFragment defaultVersionTableFragment = new CalvoVoSettingsFragment();
        defaultVersionTableFragment.setArguments(bundle);
        return defaultVersionTableFragment;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        addPreferencesFromResource(R.xml.fragment_calvovo_settings);
        mContext = getContext();
        initPreferences();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        COUIRecyclerView recyclerView = (COUIRecyclerView) inflater.inflate(
                R.layout.custom_coui_recyclerview, parent, false);
        recyclerView.setEnablePointerDownAction(false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadPool.terminate();
        DebugLog.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        // Stops the carousel animation for good, whereas onPause only pauses it.
        super.onDestroyView();
        DebugLog.d(TAG, "onDestroyView");
        if (mDesc != null) {
            mDesc.stopAnimation();
        }
    }

    @Override
    public void onPause() {
        // Unregisters the observer so changes made while the screen is hidden are picked up by
        // refreshPreference in onResume instead.
        super.onPause();
        DebugLog.d(TAG, "onPause");
        if (mDesc != null) {
            mDesc.pauseAnimation();
        }
        unRegisterPermanentObserver();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        switch (key) {
            case PRF_KEY_TOGGLE:
                // A click repeated within CommonUtils.DEFAULT_DUPLICATE_TIME is dropped, and
                // because the method returns false the switch keeps its old state.
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    boolean isToggleEnable = (boolean) newValue;
                    boolean isAppPlatFormClose = CalvoVoUtils.isAppPlatFormUnavailable(mContext);
                    // With the app platform unavailable, the toggle is not changed at all; only
                    // the enable dialog is shown.
                    if (isAppPlatFormClose) {
                        DebugLog.d(TAG, "appPlatform has disable");
                        showEnableAppPlatFormDialog();
                        break;
                    }
                    onClickToggle(isToggleEnable, true);
                }
                break;
            case PRF_KEY_RECENT:
                onClickRecent((boolean) newValue);
                break;
            case PRF_KEY_DYNAMIC_EXT:
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    onClickDynamic((boolean) newValue);
                }
                break;
            case PRF_KEY_CONCISE:
                onClickConcise((boolean) newValue);
                break;
            case PRF_KEY_PERMANENT:
                if (!CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
                    onClickPermanent((boolean) newValue);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.getKey();
        if (PRF_KEY_ABOUT.equals(key) && !CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            startAboutActivity();
        }

        if (PRF_KEY_DYNAMIC.equals(key) && !CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            startDynamicSettingActivity();

        }

        if (PRF_KEY_PRIVACY.equals(key) && !CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            startPrivacyActivity();
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume");
        // Reloads all stored values before resuming the animation and observer, since settings may
        // have changed while the screen was hidden.
        refreshPreference();
        if (mDesc != null) {
            mDesc.resumeAnimation();
        }
        registerPermanentObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.d(TAG, "onStop");
        // Dismisses the app platform dialog so it does not outlive the visible screen.
        dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            refreshPreference();
            // Passing false for clickBySelf skips the permission check, so the screen cannot
            // reopen itself.
            onClickToggle(true, false);
            boolean isDynamicOn;
            isDynamicOn = CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1;
            // If the stored dynamic value is 1, refreshPreference has already checked mDynamicExt,
            // so onClickDynamic passes its own check and does not open the permission screen
            // again.
            if (isDynamicOn) {
                onClickDynamic(true);
            }
            DebugLog.d(TAG, "onActivityResult " + isDynamicOn);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.coloros_ep_settings_title);
    }

    private void initPreferences() {
        DebugLog.d(TAG, "initPreferences");
        // The casts assume the XML declares each key with these widget types; a key that is
        // missing or has another type fails here during onCreate.
        mRoot = (PreferenceScreen) findPreference(PRF_KEY_ROOT);
        mDesc = (CalvoVoCarouselPreference) findPreference(PRF_KEY_DESC);
        mToggle = (COUISwitchPreference) findPreference(PRF_KEY_TOGGLE);
        mPanelCategory = (COUIPreferenceCategory) findPreference(PRF_KEY_PANEL_CATEGORY);
        mAlpha = (CalvoVoSeekBarPreference) findPreference(PRF_KEY_ALPHA);
        mFloatCategory = (COUIPreferenceCategory) findPreference(PRF_KEY_FLOAT_CATEGORY);
        mPermanent = (COUISwitchPreference) findPreference(PRF_KEY_PERMANENT);
        mRecent = (COUISwitchPreference) findPreference(PRF_KEY_RECENT);
        VersionPreference updatePreference = (VersionPreference) findPreference(PRF_KEY_UPDATE);

        mDynamic = (DynamicPreference) findPreference(PRF_KEY_DYNAMIC);
        mDynamicExt = (COUISwitchPreference) findPreference(PRF_KEY_DYNAMIC_EXT);
        mConcise = (COUISwitchPreference) findPreference(PRF_KEY_CONCISE);

        mToggle.setOnPreferenceChangeListener(this);
        mConcise.setOnPreferenceChangeListener(this);

        // Prunes the panel category by flag. With scene switch support, the export version keeps
        // mDynamicExt, a direct switch, while other versions keep mDynamic, which opens a separate
        // screen. Without support, both are removed. Removed widgets keep their field references,
        // so later setChecked calls on them still work.
        if (CommonFeatureOption.sIsSceneSwitchSupport) {
            if (CommonFeatureOption.sIsVersionExp) {
                mPanelCategory.removePreference(mDynamic);
                mDynamicExt.setOnPreferenceChangeListener(this);
                mDynamicExt.setSummary(R.string.coloros_ep_settings_floatbar_dynamic_function_desc_export);
            } else {
                mPanelCategory.removePreference(mDynamicExt);
            }
        } else {
            mPanelCategory.removePreference(mDynamic);
            mPanelCategory.removePreference(mDynamicExt);
        }

        // Listeners are attached only to widgets that stay on screen. mToggle and mConcise always
        // stay, so they always get one.
        if (CommonFeatureOption.sIsVersionExp) {
            mPanelCategory.removePreference(mRecent);
        } else {
            mRecent.setOnPreferenceChangeListener(this);
        }

        if (!InputAreaManager.isSupported()) {
            mFloatCategory.removePreference(mPermanent);
        } else {
            mPermanent.setOnPreferenceChangeListener(this);
        }

        // Must run before SauHelper.init and refreshPreference, which may submit work to the pool.
        ThreadPool.active();
        SauHelper.init(mContext, updatePreference);
        refreshPreference();
    }

    private void onClickConcise(boolean newValue) {
        DebugLog.d(TAG, "onClickConcise", "newValue = " + newValue);
        // The stored value is inverted: checked stores 0 and unchecked stores 1. refreshPreference
        // reads it back with == 0.
        mConcise.setChecked(newValue);
        CalvoVoSettingsValueProxy.setOverlayShowConcise(mContext, newValue ? 0 : 1);
    }

    private void onClickDynamic(boolean newValue) {
        DebugLog.d(TAG, "onClickDynamic", "newValue = " + newValue + "  mHasAgreedNetConnect=" + mHasAgreedNetConnect);
        // Only turning the switch on from unchecked needs agreement. If the switch is already
        // checked, or the user has agreed, the value is written directly, so turning it off never
        // opens the permission screen.
        if (!mDynamicExt.isChecked() && !mHasAgreedNetConnect) {
            startNetworkPermissionActivity();
            return;
        }
        mDynamicExt.setChecked(newValue);
        CalvoVoSettingsValueProxy.setOverlayShowDynamic(mContext, newValue ? 1 : 0);
        StatisticsHelper.onSettingsEvent("dynamic_function", newValue ? 1 : 0);
    }

    private void onClickPermanent(boolean newValue) {
        DebugLog.d(TAG, "onClickPermanent", "newValue = " + newValue);
        // Turning on asks for confirmation first. The switch changes only in the confirm handler,
        // and the empty cancel handler leaves it unchecked because onPreferenceChange returned
        // false.
        if (newValue) {
            AlertDialogBuilder builder = new AlertDialogBuilder(mContext, R.style.COUIAlertDialog_Bottom);
            builder.setMessage(R.string.coloros_ep_settings_floatbar_auto_hide_dialog_desc)
                    .setNeutralButton(R.string.coloros_ep_settings_floatbar_auto_hide_dialog_confirm, (dialog, which) -> {
                        // The stored value is the inverse of the switch: checked means stored 0,
                        // which setPermanent uses to disable the alpha slider.
                        mPermanent.setChecked(true);
                        setPermanent(0);
                    })
                    .setNegativeButton(R.string.realme_screen_off_run_tool_cancel_content, (dialog, which) -> {
                    });
            builder.create().show();
        } else {
            mPermanent.setChecked(false);
            setPermanent(1);
        }
    }

    private void onClickRecent(boolean newValue) {
        DebugLog.d(TAG, "onClickRecent", "newValue = " + newValue);
        mRecent.setChecked(newValue);
        CalvoVoSettingsValueProxy.setOverlayShowRecent(mContext, newValue ? 1 : 0);
        StatisticsHelper.onSettingsEvent("recent_app", newValue ? 1 : 0);
    }

    private void onClickToggle(boolean newValue, boolean clickBySelf) {
        DebugLog.d(TAG, "onClickToggle", "newValue = " + newValue);
        // The change is applied at once unless all four hold: scene switch is supported, the user
        // clicked, the toggle is off, and no agreement is stored. For example, with support on, a
        // user click, an unchecked toggle and no agreement, the permission screen opens instead,
        // and onActivityResult finishes the job later.
        if (!CommonFeatureOption.sIsSceneSwitchSupport
                || !clickBySelf
                || mToggle.isChecked()
                || mHasAgreedNetConnect) {
            mToggle.setChecked(newValue);
            // Shows or hides both settings categories to match, before the new state is stored.
            updatePreferences(newValue);
            CalvoVoSettingsValueProxy.setToggleState(mContext, newValue ? 1 : 0);
            return;
        }
        startNetworkPermissionActivity();
    }

    private void registerPermanentObserver() {
        if (mPermanentObserver == null) {
            mPermanentObserver = new PermanentObserver();
            try {
                // Observes only the exact secure URI (false for descendants). The observer is
                // already assigned, so a failed registration is only logged and is not retried
                // until unRegisterPermanentObserver clears the field.
                getContext().getContentResolver().registerContentObserver(
                        ContentUtil.getSecureUri(
                                "edge_panel_float_bar_permanent")
                        , false, mPermanentObserver);
            } catch (Exception e) {
                DebugLog.e(TAG, "registerDynamicObserver", e);
            }
        }
    }

    private void setPermanent(int value) {
        // The alpha slider is enabled only when the stored value is 1, which is when the permanent
        // switch is unchecked.
        mAlpha.setEnabled(value == 1);
        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(mContext, value);
        StatisticsHelper.onSettingsEvent("float_bar_fullscreen_hide", value);
    }

    private void showEnableAppPlatFormDialog() {
        try {
            // If creating or showing the dialog throws, the error is only logged and
            // mEnableAppPlatFormDialog may stay null or hold an unshown dialog; dismissDialog
            // handles both.
            mEnableAppPlatFormDialog = AppPlatformHelper.getInstance().createEnableDialog(getActivity(), 1,
                    mContext.getString(com.heytap.reflect.R.string.app_name), false);
            mEnableAppPlatFormDialog.show();
        } catch (Exception e) {
            DebugLog.d(TAG,"showEnableAppPlatFormDialog:"+e.getMessage());
        }
    }

    private void startAboutActivity() {
        Intent intent = new Intent(getActivity(), CalvoVoAboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startDynamicSettingActivity() {
        Intent intent = new Intent(getActivity(), DynamicSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startNetworkPermissionActivity() {
        Intent intent = new Intent(getActivity(), NetWorkPrivacyPolicyActivity.class);
        // The extra uses PRF_KEY_DYNAMIC as both key and value. startActivityForResult is needed
        // so onActivityResult can finish enabling after the user answers.
        intent.putExtra(PRF_KEY_DYNAMIC, PRF_KEY_DYNAMIC);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void startPrivacyActivity() {
        Intent intent = new Intent(getActivity(), CalvoVoPrivacyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void unRegisterPermanentObserver() {
        if (mPermanentObserver != null) {
            try {
                getContext().getContentResolver()
                        .unregisterContentObserver(mPermanentObserver);
            } catch (Exception e) {
                DebugLog.e(TAG, "unRegisterDynamicObserver", e);
            }
            // Cleared even if unregistering failed, so the next onResume registers a fresh
            // observer.
            mPermanentObserver = null;
        }
    }

    /**
     * Looks each category up by key before adding or removing it, so repeated calls with the same
     * value change nothing.
     */
    private void updatePreferences(boolean isToggleEnable) {
        DebugLog.d(TAG, "updatePreferences", "isToggleEnable = " + isToggleEnable);
        if (isToggleEnable) {
            if (mRoot.findPreference(PRF_KEY_PANEL_CATEGORY) == null) {
                mRoot.addPreference(mPanelCategory);
            }
            if (mRoot.findPreference(PRF_KEY_FLOAT_CATEGORY) == null) {
                mRoot.addPreference(mFloatCategory);
            }
        } else {
            if (mRoot.findPreference(PRF_KEY_PANEL_CATEGORY) != null) {
                mRoot.removePreference(mPanelCategory);
            }
            if (mRoot.findPreference(PRF_KEY_FLOAT_CATEGORY) != null) {
                mRoot.removePreference(mFloatCategory);
            }
        }
    }

    public void dismissDialog() {
        if (mEnableAppPlatFormDialog != null) {
            mEnableAppPlatFormDialog.dismiss();
            mEnableAppPlatFormDialog = null;
        }
    }

    public void refreshPreference() {
        // Reads the toggle state with the application context, unlike the other reads, which use
        // mContext.
        boolean isToggleEnabled = CalvoVoSettingsValueProxy.getToggleState(
                App.sContext.getApplicationContext()) == 1;
        boolean isForceStopped = false;
        boolean isForceEnabled = false;
        boolean isDefaultControl = true;

        int sidebarPolicy = 0;
        try {
            // Policy values: 2 forces the sidebar off, 1 forces it on, and 0 or -1 leave it to the
            // user. Any other value, or 1 or 2, disables the toggle below. If the call throws, the
            // defaults keep the toggle under user control. For example, with policy 2 and a stored
            // toggle of 1, the toggle shows unchecked, is disabled, and both categories are
            // hidden.
            sidebarPolicy = SideBarPolicyHelper.getSideBarPolicy(null);
            isForceStopped = (sidebarPolicy == 2);
            isForceEnabled = (sidebarPolicy == 1);
            isDefaultControl = (sidebarPolicy == 0 || sidebarPolicy == -1);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isForceStopped : " + isForceStopped + ", "
                        + "isDefaultControl " + isDefaultControl + ", "
                        + "SideBarPolicies " + sidebarPolicy);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "initPreferences", e);
        }

        DebugLog.d(TAG, "refreshPreference:"+isToggleEnabled);
        mToggle.setChecked(isToggleEnabled && !isForceStopped);

        // The toggle is disabled only here and never re-enabled in this method, so it stays
        // disabled until the fragment is created again.
        if (!isDefaultControl) {
            mToggle.setEnabled(false);
        }


        // Without input area support, the permanent switch was removed and the alpha slider is
        // always enabled. Otherwise the slider follows the inverted permanent value, as in
        // setPermanent.
        if (!InputAreaManager.isSupported()) {
            mAlpha.setEnabled(true);
        } else {
            boolean isPermanentEnable =
                    CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(mContext) == 1;
            mPermanent.setChecked(!isPermanentEnable);
            mAlpha.setEnabled(isPermanentEnable);
        }

        boolean isRecentOn = CalvoVoSettingsValueProxy.getOverlayShowRecent(mContext) == 1;
        mRecent.setChecked(isRecentOn);

        boolean isDynamicOn = CalvoVoSettingsValueProxy.getOverlayShowDynamic(mContext) == 1;
        if (CommonFeatureOption.sIsVersionExp) {
            mDynamicExt.setChecked(isDynamicOn);
            if (isDynamicOn) {
                CalvoVoSettingsValueProxy.setNetworkingDeclaration(mContext, 1);
            }
        } else {
            mDynamic.setAssignment(isDynamicOn ? getResources().getString(R.string.coloros_ep_settings_floatbar_dynamic_function_on) : getResources().getString(R.string.coloros_ep_settings_floatbar_dynamic_function_off));
            mDynamic.setTextColor(isDynamicOn ? ThemeColorUtil.getAttrColor(mContext, R.attr.couiColorPrimary) : getResources().getColor(R.color.coloros_ep_version_text_color_disabled));
        }
        mHasAgreedNetConnect = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(mContext) == 1;

        boolean isConciseOn = CalvoVoSettingsValueProxy.getOverlayShowConcise(mContext) == 0;
        mConcise.setChecked(isConciseOn);

        // Uses the effective state, so a forced stop hides the categories even when the stored
        // toggle is 1.
        updatePreferences(isToggleEnabled && !isForceStopped);

        // A forced-on policy turns the toggle on and stores it through the non-click path, so no
        // permission screen appears.
        if (isForceEnabled) {
            onClickToggle(true, false);
        }

        // The slider's alpha is refreshed only when isSbAlphaNull reports false.
        if (!mAlpha.isSbAlphaNull()) {
            mAlpha.refreshSeekBarAlpha();
        }
    }

    /**
     * Mirrors changes to the stored permanent value made outside this screen while it is resumed.
     * Its handler is on the main looper, so onChange may touch widgets directly.
     */
    public final class PermanentObserver extends ContentObserver {
        public PermanentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Skips updates that arrive after the activity is gone or being destroyed.
            if (mPermanent == null || getActivity() == null ||getActivity().isDestroyed()) {
                return;
            }
            // Applies the same inverted mapping as refreshPreference: a stored 1 unchecks the
            // switch and enables the alpha slider.
            boolean isPermanentEnable = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(mContext) == 1;
            DebugLog.d(TAG, "PermanentObserver isPermanentEnable:" + isPermanentEnable);
            mPermanent.setChecked(!isPermanentEnable);
            mAlpha.setEnabled(isPermanentEnable);
        }
    }
}

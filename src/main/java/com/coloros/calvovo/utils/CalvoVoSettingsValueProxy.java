/*
 * Gives the sidebar code typed static access to many settings values, each named by a string key
 * constant and read or written through the get and set helpers of AbsSettingsValueProxy, in
 * secure, global and system variants. Most int getters pass a default for the unset case and fold
 * any stored value outside the expected pair into -1, while most setters drop values outside their
 * allowed set without writing. The float bar position, side, alpha and size getters treat -1 as
 * "nothing stored" and fall back to TipsStore, FloatBarUtil or a legacy key, and the matching
 * reset methods write that -1 back. Feature flags in CommonFeatureOption and CalvoVoFeatureOption
 * short-circuit some reads before any settings lookup.
 */
package com.coloros.calvovo.utils;

import android.content.Context;
import android.provider.Settings;

import com.coloros.common.App;
import com.coloros.common.settingsvalue.AbsSettingsValueProxy;
import com.coloros.common.utils.CommonFeatureOption;
import com.oplus.smartsidebar.utils.FloatBarUtil;
import com.oplus.smartsidebar.utils.InputUtils;
import com.oplus.smartsidebar.utils.WindowUtil;

import com.oplus.smartsidebar.utils.TipsStore;

/**
 * Declares only constants, and all getters and setters are static, so the settings store is the
 * only state shared between calls: what one setter writes is what the matching getter reads next,
 * subject to that getter's range check.
 */
public class CalvoVoSettingsValueProxy extends AbsSettingsValueProxy {
    private static final String TAG = "CalvoVoSettingsValueProxy";
    /**
     * -1 is the common "unset or unexpected" result of the getters, and several setters accept it
     * so a caller can clear a value back to that state.
     */
    public static final int TOGGLE_UNSET = -1;
    public static final int TOGGLE_OFF = 0;
    public static final int TOGGLE_ON = 1;
    public static final String KEY_ADVERTISE_ID_SWITCH = "openid_toggle";
    public static final String KEY_TOGGLE = "edge_panel_toggle";
    public static final String KEY_SIDEBAR_PERMISSION_STATUS = "sidebar_declaration";
    public static final String KEY_FILE_PERMISSION_STATUS = "file_declaration";
    public static final String KEY_NETWORKING_PERMISSION_STATUS = "networking_declaration";
    public static final String KEY_RECOMMENDED_STATUS = "sidebar_recommend_declaration";
    public static final String KEY_DEVICE_PROVISIONED = "device_provisioned";
    /**
     * Read from the global table by getDeviceProvisionedState, whose default is 0, so a missing
     * value reads as DEVICE_PROVISIONED_DOING.
     */
    public static final int DEVICE_PROVISIONED_DOING = 0;
    public static final int DEVICE_PROVISIONED_DONE = 1;
    public static final int KEY_RECOMMENDED_DISAGREE = 0;
    public static final int KEY_RECOMMENDED_AGREE = 1;
    /**
     * Declaration answers start at 1, so a stored 0 is not a valid answer and the declaration
     * getters turn it into -1.
     */
    public static final int KEY_SIDEBAR_PERMISSION_AGREE = 1;
    public static final int KEY_SIDEBAR_PERMISSION_DISAGREE = 2;
    public static final int KEY_FILE_PERMISSION_AGREE = 1;
    public static final int KEY_FILE_PERMISSION_DISAGREE = 2;
    public static final String KEY_GESTURE_TUTORIAL = "gesture_tutorial";
    public static final String KEY_SHOW_RECENT = "edge_panel_overlay_show_recent";
    /**
     * Evaluated once when the class loads: 1 on non-exp builds and 0 on exp builds.
     * getOverlayShowRecent agrees with it, since on exp builds it returns 0 before reading and
     * elsewhere its default is 1.
     */
    public static final int SHOW_RECENT_DEFAULT = !CommonFeatureOption.sIsVersionExp ? 1 : 0;
    public static final int SHOW_RECENT_ENABLE = 1;
    public static final int SHOW_RECENT_DISABLE = 0;
    public static final String KEY_CONCISE_MODE = "edge_panel_concise_mode";
    /**
     * Two distinct keys. KEY_DYMANIC_FUNCTION is read by getOverlayShowDymanic, which
     * range-checks. KEY_DYNAMIC_FUNCTION is read and written by getOverlayShowDynamic and
     * setOverlayShowDynamic, which do not. Writing one never changes the other.
     */
    public static final String KEY_DYMANIC_FUNCTION = "edge_panel_dymanic_function";
    public static final String KEY_DYNAMIC_FUNCTION = "edge_panel_dynamic_function";
    public static final int SHOW_CONCISE_MODE_ENABLE = 1;
    public static final int SHOW_CONCISE_MODE_DISABLE = 0;
    public static final String KEY_FLOAT_BAR_PERMANENT = "edge_panel_float_bar_permanent";
    public static final int FLOAT_BAR_PERMANENT_ENABLE = 1;
    public static final int FLOAT_BAR_PERMANENT_DISABLE = 0;
    public static final int GESTURE_TUTORIAL_DISABLE = 0;
    public static final int GESTURE_TUTORIAL_SHOWING = 1;
    public static final String KEY_SYSTEM_SIDEBAR_SHOW_KEYS = "system_sidebar_visible";
    public static final String KEY_SYSTEM_SIDEBAR_STATE_KEYS = "system_sidebar_state";
    public static final int SYSTEM_SIDEBAR_SHOW = 1;
    public static final int SYSTEM_SIDEBAR_HIDE = 0;
    public static final String KEY_FLOAT_BAR_LEFT_RIGHT = "key_float_bar_left_right";
    public static final String KEY_FLOAT_BAR_POSITION = "key_float_bar_position";
    /**
     * KEY_FLOAT_BAR_ALPHA holds the current alpha; KEY_COMPATIBLE_FLOAT_BAR_ALPHA is only read, by
     * doCompatibleAlpha, while the current key still reads as -1.
     */
    public static final String KEY_FLOAT_BAR_ALPHA = "edge_panel_os_float_bar_alpha";
    public static final String KEY_COMPATIBLE_FLOAT_BAR_ALPHA = "edge_panel_float_bar_alpha";
    /**
     * These are the three levels doCompatibleAlpha can produce; getFloatBarAlpha itself accepts
     * any stored value from 0 to 80 and reports 40 for anything outside that range.
     */
    public static final int FLOAT_BAR_ALPHA_TRANSPARENCY = 0;
    public static final int FLOAT_BAR_ALPHA_NONTRANSPARENCY = 80;
    public static final int FLOAT_BAR_ALPHA_DEFAULT = 40;
    public static final String KEY_FLOAT_BAR_PERMANENT_MODE_SIZE = "key_float_bar_permanent_mode_size";
    public static final String KEY_PANEL_STYLE_COLUMN = "edge_panel_style_column";
    public static final int STYLE_DUAL_COLUMN = 0;
    public static final int STYLE_SINGLE_COLUMN = 1;
    public static final String KEY_SYSTEM_UI_SLIDE_GESTURE = "edge_panel_system_ui_slide_gesture";
    public static final int SYSTEM_UI_SLIDE_GESTURE_ENABLE = 1;
    public static final int SYSTEM_UI_SLIDE_GESTURE_DISABLE = 0;
    public static final int HIDE_SIDEBAR_TUTORIAL_SHOWING = 1;
    public static final int HIDE_SIDEBAR_TUTORIAL_DISABLE = 0;
    public static final String KEY_HIDE_SIDEBAR_TUTORIAL = "slide_hided_sidebar_tutorial";
    public static final String KEY_CONTROL_SIDEBAR_OPEN_STATUS = "sidebar_switch_mode";
    /**
     * Values of KEY_CONTROL_SIDEBAR_OPEN_STATUS as returned raw by getSideBarControlState, which
     * uses 0 when nothing is stored.
     */
    public static final int SIDEBAR_DEFAULT_CONTROL_STATUS = 0;
    public static final int SIDEBAR_FORCE_OPENED_STATUS = 1;
    public static final int SIDEBAR_FORCE_CLOSED_STATUS = 2;
    public static final String KEY_SIDEBAR_SCENE_FUNCTION_RUNNING_STATUS_CHANGED = "sidebarSceneFunctionRunningStatusChanged";
    public static final String KEY_TRANSFER_DOCK_GUIDE = "key_transfer_dock_guide";
    public static final int TRANSFER_DOCK_GUIDE_SHOW = 1;
    public static final String KEY_TRANSMIT_AUTO_SYNC_SUCCESS = "key_transmit_auto_sync_success";
    public static final int TRANSMIT_AUTO_SYNC_ENABLE = 1;
    public static final int TRANSMIT_AUTO_SYNC_DISABLE = 0;
    public static final String KEY_FILE_BAG_MODE = "edge_panel_file_bag_mode";
    public static final int SHOW_FILE_BAG_MODE_ENABLE = 1;
    public static final int SHOW_FILE_BAG_MODE_DISABLE = 0;
    public static final String KEY_BREENO_SCREEN_IDENTIFY_GUIDE = "direct_service_guide_show";
    public static final int BREENO_SCREEN_IDENTIFY_GUIDE_ENABLE = 1;
    public static final int BREENO_SCREEN_IDENTIFY_GUIDE_DISABLE = 0;
    public static final String KEY_BREENO_SCREEN_IDENTIFY_SCENE = "direct_service_special_scene";
    public static final int BREENO_SCREEN_IDENTIFY_SCENE_ENABLE = 1;
    public static final int BREENO_SCREEN_IDENTIFY_SCENE_DISABLE = 0;
    public static final String KEY_TRANSFER_DOCK_FUNCTION_SETTING = "edge_panel_transfer_dock";
    public static final int TRANSFER_DOCK_FUNCTION_ENABLE = 1;
    public static final int TRANSFER_DOCK_FUNCTION_DISABLE = 0;
    public static final String KEY_TRANSFER_DOCK_SYNC_SETTING = "edge_panel_transfer_dock_sync";
    public static final int TRANSFER_DOCK_SYNC_FUNCTION_ENABLE = 1;
    public static final int TRANSFER_DOCK_SYNC_FUNCTION_DISABLE = 0;
    public static final String KEY_AGREE_CLOUD_SYNC_NO_LOGIN = "key_transfer_dock_agree_cloud_sync_no_login";
    public static final int AGREE_CLOUD_SYNC_NO_LOGIN_ENABLE = 1;
    public static final int AGREE_CLOUD_SYNC_NO_LOGIN_DISABLE = 0;
    public static final String KEY_CLOUD_SYNC_BY_CELLULAR_CONNECT = "edge_panel_cloud_sync_by_mobile_connect";
    public static final int CLOUD_SYNC_BY_CELLULAR_CONNECT_ENABLE = 1;
    public static final int CLOUD_SYNC_BY_CELLULAR_CONNECT_DISABLE = 0;
    public static final String KEY_MIGRATE_PRIVATE_DATA = "key_migrate_private_data";
    public static final int MIGRATE_PRIVATE_DATA_DISABLE = 0;
    public static final int MIGRATE_PRIVATE_DATA_ENABLE = 1;
    public static final String KEY_CURRENT_USER_SSOID = "key_current_user_ssoid";
    public static final String KEY_OPEN_CLOUD_SYNC_ID = "key_open_cloud_sync_id";
    public static final String KEY_ALLOW_CELLULAR_SYNC_ID = "key_allow_cellular_sync_id";
    public static final String KEY_RESIZEABLE_SCREEN = "allow_resizeable_screen";
    public static final int RESIZEABLE_SCREEN_ON = 1;
    public static final int RESIZEABLE_SCREEN_OFF = 0;
    public static final String KEY_NAV_STATE = "hide_navigationbar_enable";
    public static final String KEY_DEBUG_SWITCHER = "log_switch_type";
    public static final int DEBUG_SWITCHER_ON = 1;
    public static final int DEBUG_SWITCHER_OFF = 0;
    public static final String KEY_NEED_UPDATE_USER_LIST = "need_update_user_list";
    public static final int NEED_UPDATE_USER_LIST_STATUS_DEFAULT = 0;
    public static final String KEY_FLOAT_BAR_DOLBY = "oplus_customize_dolby_enhance_brightness";
    public static final int DOLBY_ON = 1;
    public static final int DOLBY_OFF = 0;
    public static final String UNDER_WATER_CAMERA_STATUS = "under_water_camera_status";
    public static final int UNDER_WATER_CAMERA_STATUS_ENABLE = 1;
    public static final int UNDER_WATER_CAMERA_STATUS_DISABLE = 0;
    public static final String KEY_BLUR_STATUS = "system_material_blur_enable";
    public static final int KEY_BLUR_ENABLE = 1;
    public static final int KEY_BLUR_DISABLE = 0;
    public static final String KEY_HIGH_TEMPE_PROTECT = "oppo_high_temperature_protection_status";
    public static final int HIGH_TEMP_PROTECT_ON = 1;
    public static final int HIGH_TEMP_PROTECT_OFF = 0;
    public static final String KEY_GESTURE_RED_POINT_STATE = "edge_panel_gesture_red_point_state";
    /**
     * 0 is also the default and the fallback for unknown values in getGestureRedPointState, so an
     * unset or odd value reads as "to show".
     */
    public static final int GESTURE_RED_POINT_TO_SHOW = 0;
    public static final int GESTURE_RED_POINT_SHOWED = 1;

    // Maps the legacy alpha setting onto one of the three supported levels and stores it under the new key
    private static int doCompatibleAlpha(Context context) {
        // Legacy values from 20 to 59 keep this middle level; for example, 45 becomes 40.
        int alpha = FLOAT_BAR_ALPHA_DEFAULT;
        // An absent legacy value reads as 40 and so migrates to 40.
        int curAlpha = getSecureIntValue(context, KEY_COMPATIBLE_FLOAT_BAR_ALPHA, FLOAT_BAR_ALPHA_DEFAULT);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "need compatibleAlpha " + curAlpha);
        }
        // For example, 10 maps to 0 and 70 maps to 80. 20 is the lowest value that stays at 40,
        // and 60 is the lowest that becomes 80.
        if (curAlpha < 20) {
            alpha = FLOAT_BAR_ALPHA_TRANSPARENCY;
        } else if (curAlpha >= 60) {
            alpha = FLOAT_BAR_ALPHA_NONTRANSPARENCY;
        }
        // The stored result is always 0, 40 or 80, never -1, so the next getFloatBarAlpha call
        // finds a value and skips this migration.
        setSecureIntValue(context, KEY_FLOAT_BAR_ALPHA, alpha);
        return alpha;
    }

    /**
     * Returns 0 or 1 as stored, and -1 for unset or any other value. Unlike the declaration keys,
     * 0 is a real answer here.
     */
    public static int getRecommendedStatus(Context context) {
        int recommended = getSecureIntValue(context, KEY_RECOMMENDED_STATUS, -1);
        if (recommended == 0 || recommended == 1) {
            return recommended;
        }
        return -1;
    }

    /**
     * 0 and 1 pass through; anything else, including unset, becomes -1.
     */
    public static int getToggleState(Context context) {
        int toggleState = getSecureIntValue(context, KEY_TOGGLE, -1);
        if (toggleState == 0 || toggleState == 1) {
            return toggleState;
        }
        return -1;
    }

    /**
     * Accepts only 1 (agree) and 2 (disagree); unset or any other stored value, including 0,
     * returns -1.
     */
    public static int getSidebarDeclarationStatus(Context context) {
        int declarationStatus = getSecureIntValue(context, KEY_SIDEBAR_PERMISSION_STATUS, -1);
        if (declarationStatus == 1 || declarationStatus == 2) {
            return declarationStatus;
        }
        return -1;
    }

    /**
     * Applies the same rule as getSidebarDeclarationStatus to the file declaration key.
     */
    public static int getFileDeclarationStatus(Context context) {
        int fileDeclaration = getSecureIntValue(context, KEY_FILE_PERMISSION_STATUS, -1);
        if (fileDeclaration == 1 || fileDeclaration == 2) {
            return fileDeclaration;
        }
        return -1;
    }

    public static void setSidebarDeclaration(Context context, int agree) {
        // Same rule as the file declaration: -1 (unset), 1 (agree) or 2 (disagree).
        if (agree == -1 || agree == 1 || agree == 2) {
            setSecureIntValue(context, KEY_SIDEBAR_PERMISSION_STATUS, agree);
        }
    }

    /**
     * Networking declaration (network use for scene suggestions): 1 agree, 2 disagree, -1 unset.
     */
    public static int getNetWorkingDeclarationStatus(Context context) {
        int status = getSecureIntValue(context, KEY_NETWORKING_PERMISSION_STATUS, -1);
        if (status == 1 || status == 2) {
            return status;
        }
        return -1;
    }

    /**
     * Any value other than -1, 1 or 2 is silently ignored; for example, 0 leaves the stored value
     * unchanged.
     */
    public static void setNetworkingDeclaration(Context context, int agree) {
        if (agree == -1 || agree == 1 || agree == 2) {
            setSecureIntValue(context, KEY_NETWORKING_PERMISSION_STATUS, agree);
        }
    }

    public static void setFileDeclaration(Context context, int agree) {
        if (agree == -1 || agree == 1 || agree == 2) {
            setSecureIntValue(context, KEY_FILE_PERMISSION_STATUS, agree);
        }
    }

    /**
     * Unlike the declaration setters, the allowed answers here are 0 and 1, with -1 to clear; 2 is
     * ignored.
     */
    public static void setRecommendedStatus(Context context, int agree) {
        if (agree == -1 || agree == 0 || agree == 1) {
            setSecureIntValue(context, KEY_RECOMMENDED_STATUS, agree);
        }
    }

    /**
     * Reports whether the change took effect. For 0, both the region reset and the write must
     * succeed; for 1, only the write. For any other value nothing is written and true is returned.
     * Writes go through App.sContext, so the context argument is not used.
     */
    public static boolean setToggleState(Context context, int toggleState) {
        if (toggleState == 0) {
            // The region is reset before the toggle is written to 0, and the write still happens
            // when the reset reports failure; the combined result is then false.
            boolean closeStatusSuccess = InputUtils.resetSidebarRegion();
            // The write goes straight to Settings.Secure rather than through setSecureIntValue,
            // so its result can be reported; getToggleState reads the same key.
            boolean result = Settings.Secure.putInt(App.sContext.getContentResolver(), KEY_TOGGLE, 0);
            DebugLog.d(TAG, "close calvoVo regionResult " + closeStatusSuccess + " toggleResult = " + result);
            return closeStatusSuccess && result;
        } else if (toggleState == 1) {
            // Turning the toggle on only writes the key; this branch makes no region call.
            return Settings.Secure.putInt(App.sContext.getContentResolver(), KEY_TOGGLE, 1);
        } else {
            // A value other than 0 or 1 is treated as a successful no-op, so callers cannot tell
            // it apart from a successful write.
            return true;
        }
    }

    public static int getDeviceProvisionedState(Context context) {
        // Uses the global table rather than the secure one. 0 and 1 pass through, and any other
        // stored number becomes -1.
        int state = getGlobalIntValue(context, KEY_DEVICE_PROVISIONED, 0);
        if (state == 0 || state == 1) {
            return state;
        }
        return -1;
    }

    /**
     * Unset reads as -1, so callers can tell "never set" apart from 0 and 1.
     */
    public static int getGestureTutorial(Context context) {
        int gestureTutorial = getSecureIntValue(context, KEY_GESTURE_TUTORIAL, -1);
        if (gestureTutorial == 0 || gestureTutorial == 1) {
            return gestureTutorial;
        }
        return -1;
    }

    /**
     * Accepts -1 to clear the key, as well as 0 and 1; other values are dropped without a write.
     */
    public static void setGestureTutorial(Context context, int gestureTutorial) {
        if (gestureTutorial == -1 || gestureTutorial == 0 || gestureTutorial == 1) {
            setSecureIntValue(context, KEY_GESTURE_TUTORIAL, gestureTutorial);
        }
    }

    /**
     * Only a stored 0 counts as disabled, so an unset key (read as -1) and any other number count
     * as enabled.
     */
    public static boolean isAdvertiseEnable(Context context) {
        return getSecureIntValue(context, KEY_ADVERTISE_ID_SWITCH, -1) != 0;
    }

    /**
     * Whether the panel shows the recent-file bag: 1 shown, 0 hidden (the default).
     */
    public static int getOverlayShowFileBag(Context context) {
        return getSecureIntValue(context, KEY_FILE_BAG_MODE, SHOW_FILE_BAG_MODE_DISABLE);
    }

    /**
     * Stores the argument as given, with no range check, unlike most setters here.
     */
    public static void setOverlayShowFileBag(Context context, int showFileBag) {
        setSecureIntValue(context, KEY_FILE_BAG_MODE, showFileBag);
    }

    /**
     * On exp builds this returns 0 without a read, so setOverlayShowRecent has no visible effect
     * there. Elsewhere an unset key reads as 1 and other stored values become -1.
     */
    public static int getOverlayShowRecent(Context context) {
        if (CommonFeatureOption.sIsVersionExp) {
            return SHOW_RECENT_DISABLE;
        }
        int overlayShowRecent = getSecureIntValue(context, KEY_SHOW_RECENT, SHOW_RECENT_ENABLE);
        if (overlayShowRecent == 0 || overlayShowRecent == 1) {
            return overlayShowRecent;
        }
        return -1;
    }

    public static void setOverlayShowRecent(Context context, int showRecent) {
        if (showRecent == 0 || showRecent == 1) {
            setSecureIntValue(context, KEY_SHOW_RECENT, showRecent);
        }
    }

    /**
     * Whether scene (dynamic function) suggestions are on: 1 on, 0 off (the default).
     */
    public static int getOverlayShowDynamic(Context context) {
        return getSecureIntValue(context, KEY_DYNAMIC_FUNCTION, 0);
    }

    /**
     * Writes without a range check, and to KEY_DYNAMIC_FUNCTION rather than the key
     * getOverlayShowDymanic reads.
     */
    public static void setOverlayShowDynamic(Context context, int showDynamic) {
        setSecureIntValue(context, KEY_DYNAMIC_FUNCTION, showDynamic);
    }

    /**
     * Unset reads as 0 (off); 0 and 1 pass through, and any other stored value becomes -1.
     */
    public static int getOverlayShowConcise(Context context) {
        int overlayShowConciseMode = getSecureIntValue(context, KEY_CONCISE_MODE, SHOW_CONCISE_MODE_DISABLE);
        if (overlayShowConciseMode == 0 || overlayShowConciseMode == 1) {
            return overlayShowConciseMode;
        }
        return -1;
    }

    public static void setOverlayShowConcise(Context context, int showConciseMode) {
        if (showConciseMode == 0 || showConciseMode == 1) {
            setSecureIntValue(context, KEY_CONCISE_MODE, showConciseMode);
        }
    }

    /**
     * The dynamic scene switch (edge_panel_dymanic_function): 1 on, 0 off (also when unset), -1 for
     * any other stored value.
     */
    public static int getOverlayShowDymanic(Context context) {
        int dymanic = getSecureIntValue(context, KEY_DYMANIC_FUNCTION, 0);
        if (dymanic == 0 || dymanic == 1) {
            return dymanic;
        }
        return -1;
    }

    /**
     * Without global input support this always returns 1 and reads nothing. Otherwise an unset key
     * reads as 1, and values other than 0 or 1 become -1.
     */
    public static int getFloatBarPermanentEnable(Context context) {
        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            return 1;
        }
        int floatBarPermanent = getSecureIntValue(context, KEY_FLOAT_BAR_PERMANENT, 1);
        if (floatBarPermanent == 0 || floatBarPermanent == 1) {
            return floatBarPermanent;
        }
        return -1;
    }

    public static void setFloatBarPermanentEnable(Context context, int floatBarPermanentEnable) {
        // A request for 0 on a device without global input support stores 1 instead; for example,
        // setFloatBarPermanentEnable(ctx, 0) then stores 1. Values other than 0 or 1 are dropped.
        if (floatBarPermanentEnable == 0 && !CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            setSecureIntValue(context, KEY_FLOAT_BAR_PERMANENT, 1);
        } else if (floatBarPermanentEnable == 0 || floatBarPermanentEnable == 1) {
            setSecureIntValue(context, KEY_FLOAT_BAR_PERMANENT, floatBarPermanentEnable);
        }
    }

    /**
     * Accepts -1, which isSystemUiSlideGestureEnableAndResetSetting uses to clear a leftover 1.
     */
    public static void setSystemUiSlideGestureEnable(Context context, int enable) {
        if (enable == -1 || enable == 0 || enable == 1) {
            setSecureIntValue(context, KEY_SYSTEM_UI_SLIDE_GESTURE, enable);
        }
    }

    public static int getSystemUiSlideGestureEnable(Context context) {
        // Returns 0 when the feature is unsupported. Otherwise it returns 0 or 1 as stored, and -1
        // for unset or anything else, so -1 here means "supported but never set".
        if (!CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            return 0;
        }
        int systemUiSlideGestureEnable = getSecureIntValue(context, KEY_SYSTEM_UI_SLIDE_GESTURE, -1);
        if (systemUiSlideGestureEnable == 0 || systemUiSlideGestureEnable == 1) {
            return systemUiSlideGestureEnable;
        }
        return -1;
    }

    /**
     * The boolean form is true only when the feature is supported and the stored value is exactly
     * 1; unset and unknown values give false.
     */
    public static boolean isSystemUiSlideGestureEnable(Context context) {
        if (!CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            return false;
        }
        int systemUiSlideGestureEnable = getSecureIntValue(context, KEY_SYSTEM_UI_SLIDE_GESTURE, -1);
        if (systemUiSlideGestureEnable == 0 || systemUiSlideGestureEnable == 1) {
            return systemUiSlideGestureEnable == 1;
        }
        return false;
    }

    public static boolean isSystemUiSlideGestureEnableAndResetSetting(Context context) {
        // The unsupported branch still reads the key. If the key holds 1, it writes -1 so a later
        // read reports unset; 0 and other values are left alone. It returns false either way.
        if (!CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            int systemUiSlideGestureEnable = getSecureIntValue(context, KEY_SYSTEM_UI_SLIDE_GESTURE, -1);
            if (systemUiSlideGestureEnable == 1) {
                setSystemUiSlideGestureEnable(context, -1);
            }
            return false;
        }
        // On supported devices this behaves exactly like isSystemUiSlideGestureEnable and writes
        // nothing.
        int systemUiSlideGestureEnable = getSecureIntValue(context, KEY_SYSTEM_UI_SLIDE_GESTURE, -1);
        if (systemUiSlideGestureEnable == 0 || systemUiSlideGestureEnable == 1) {
            return systemUiSlideGestureEnable == 1;
        }
        return false;
    }

    /**
     * A stored -1 means no position was saved (see resetFloatBarPosition). In that case the
     * TipsStore fraction is used, clamped into the range FloatBarUtil allows. A stored value other
     * than -1 is returned as is, without clamping.
     */
    public static float getFloatBarPosition(Context context) {
        float position = getSecureFloatValue(context, KEY_FLOAT_BAR_POSITION, -1.0f);
        if (position == -1.0f) {
            float tipsPosition = TipsStore.TipsStoreHolder.getPercentY();
            // Converts the FloatBarUtil minimum and bottom limit into fractions of display height.
            // For example, with a height of 2400, a minimum of 240 gives 0.1 and a bottom limit of
            // 2160 gives 0.9.
            float minPosition = Float.parseFloat(String.valueOf(FloatBarUtil.getMinPosition()));
            float verticalMinPosition = minPosition / WindowUtil.Companion.getDisplayHeight(false);
            float positionBottomLimit = Float.parseFloat(String.valueOf(FloatBarUtil.getPositionBottomLimit())) / WindowUtil.Companion.getDisplayHeight(false);
            // The lower bound is checked first. With the numbers above, a tips value of 0.05 gives
            // 0.1, 0.95 gives 0.9, and 0.5 stays 0.5. If the minimum fraction ever exceeded the
            // bottom limit, a tips value below the minimum would still return the minimum.
            if (tipsPosition < verticalMinPosition) {
                return verticalMinPosition;
            }
            return Math.min(tipsPosition, positionBottomLimit);
        }
        return position;
    }

    /**
     * Stores any float, including -1, which makes the next getFloatBarPosition call fall back to
     * TipsStore.
     */
    public static void setFloatBarPosition(Context context, float position) {
        setSecureFloatValue(context, KEY_FLOAT_BAR_POSITION, position);
    }

    /**
     * Only 0 and 1 are written; other visibility values are dropped.
     */
    public static void setFloatBarVisibility(Context context, int visibility) {
        if (visibility == 0 || visibility == 1) {
            setSecureIntValue(context, KEY_SYSTEM_SIDEBAR_SHOW_KEYS, visibility);
        }
    }

    /**
     * Clears both sources: the "percent_y" entry in TipsStore and the stored position, which is
     * set to the -1 that getFloatBarPosition treats as unset.
     */
    public static void resetFloatBarPosition(Context context) {
        TipsStore.TipsStoreHolder.remove("percent_y");
        setSecureFloatValue(context, KEY_FLOAT_BAR_POSITION, -1.0f);
    }

    /**
     * Resets the side in the same two steps: removes "isLeft" from TipsStore, then stores -1 so
     * getFloatBarIsLeft falls back.
     */
    public static void resetFloatBarLeftRight(Context context) {
        TipsStore.TipsStoreHolder.remove("isLeft");
        setSecureIntValue(context, KEY_FLOAT_BAR_LEFT_RIGHT, -1);
    }

    /**
     * A stored -1 defers to TipsStore. Any other stored number counts as left unless it is 0; for
     * example, 2 gives true.
     */
    public static boolean getFloatBarIsLeft(Context context) {
        int isLeft = getSecureIntValue(context, KEY_FLOAT_BAR_LEFT_RIGHT, -1);
        if (isLeft == -1) {
            return TipsStore.TipsStoreHolder.isLeft();
        }
        return isLeft != 0;
    }

    /**
     * Stores 1 for left and 0 for right, the two values getFloatBarIsLeft reads without a
     * fallback.
     */
    public static void setFloatBarLeftRight(Context context, boolean left) {
        setSecureIntValue(context, KEY_FLOAT_BAR_LEFT_RIGHT, left ? 1 : 0);
    }

    /**
     * A stored -1 triggers doCompatibleAlpha. Otherwise a stored value outside 0..80 is replaced
     * by 40 in the result only, and the stored value is not rewritten, so a stored 90 reads as 40
     * on every call.
     */
    public static int getFloatBarAlpha(Context context) {
        int alpha = getSecureIntValue(context, KEY_FLOAT_BAR_ALPHA, -1);
        if (alpha == -1) {
            return doCompatibleAlpha(context);
        }
        if (alpha < 0 || alpha > 80) {
            alpha = 40;
        }
        return alpha;
    }

    /**
     * Stores without a check; getFloatBarAlpha later reports 40 for values outside 0..80 and runs
     * a fresh migration for a stored -1.
     */
    public static void setFloatBarAlpha(Context context, int alpha) {
        setSecureIntValue(context, KEY_FLOAT_BAR_ALPHA, alpha);
    }

    /**
     * A stored or defaulted -1 means no custom size. In that case the default height is converted
     * to its seek-bar progress on each call; any other stored value is returned as is.
     */
    public static int getFloatBarSize(Context context) {
        int size = getSecureIntValue(context, KEY_FLOAT_BAR_PERMANENT_MODE_SIZE, -1);
        return size == -1 ? FloatBarUtil.getFloatBarSeekProgressOfSize(FloatBarUtil.getDefaultFloatBarHeight()) : size;
    }

    public static void setFloatBarSize(Context context, int size) {
        setSecureIntValue(context, KEY_FLOAT_BAR_PERMANENT_MODE_SIZE, size);
    }

    public static boolean isPanelDualColumnStyle(Context context) {
        // The default is STYLE_DUAL_COLUMN, so an unset key reads as dual column.
        int panelColumnStyle = getSecureIntValue(context, KEY_PANEL_STYLE_COLUMN, STYLE_DUAL_COLUMN);
        if (panelColumnStyle == STYLE_DUAL_COLUMN || panelColumnStyle == STYLE_SINGLE_COLUMN) {
            // Any value outside the two styles is also treated as dual column.
            return panelColumnStyle == STYLE_DUAL_COLUMN;
        }
        return true;
    }

    /**
     * Maps the boolean back onto the two style values: false stores 1 and true stores 0.
     */
    public static void setPanelColumnStyle(Context context, boolean dualColumnStyle) {
        setSecureIntValue(context, KEY_PANEL_STYLE_COLUMN, !dualColumnStyle ? STYLE_SINGLE_COLUMN : STYLE_DUAL_COLUMN);
    }

    /**
     * Unset or unexpected values read as -1; setSlideHidedBarTutorial accepts -1 to bring the key
     * back to that state.
     */
    public static int getSlideHidedBarTutorial(Context context) {
        int hideSideBarTutorial = getSecureIntValue(context, KEY_HIDE_SIDEBAR_TUTORIAL, -1);
        if (hideSideBarTutorial == 0 || hideSideBarTutorial == 1) {
            return hideSideBarTutorial;
        }
        return -1;
    }

    public static void setSlideHidedBarTutorial(Context context, int hideSideBarTutorial) {
        if (hideSideBarTutorial == -1 || hideSideBarTutorial == 0 || hideSideBarTutorial == 1) {
            setSecureIntValue(context, KEY_HIDE_SIDEBAR_TUTORIAL, hideSideBarTutorial);
        }
    }

    /**
     * Returned raw with a default of 0; no range check is applied to 1, 2 or any other stored
     * number.
     */
    public static int getSideBarControlState(Context context) {
        return getSecureIntValue(context, KEY_CONTROL_SIDEBAR_OPEN_STATUS, 0);
    }

    /**
     * Stores the state unchecked under KEY_SYSTEM_SIDEBAR_STATE_KEYS, which is separate from the
     * control key that getSideBarControlState reads.
     */
    public static void setSideBarState(Context context, int state) {
        setSecureIntValue(context, KEY_SYSTEM_SIDEBAR_STATE_KEYS, state);
    }

    /**
     * The context argument is not passed on, because the string helper takes only the key. The
     * value is logged on every call and returned unchanged, without the null-to-empty replacement
     * the sync id getters use.
     */
    public static String getSceneFunctionRunningStatusChanged(Context context) {
        String sceneFunctionRunningStatusChanged = getSecureStringValue(KEY_SIDEBAR_SCENE_FUNCTION_RUNNING_STATUS_CHANGED);
        DebugLog.d(TAG, "getSceneFunctionRunningStatusChanged sidebarSceneFunctionRunningStatusChanged =" + sceneFunctionRunningStatusChanged);
        return sceneFunctionRunningStatusChanged;
    }

    /**
     * Raw read with -1 for unset; whatever setPriviVexGuideShow stored comes back without a range
     * check.
     */
    public static int getPriviVexGuideShow(Context context) {
        return getSecureIntValue(context, KEY_TRANSFER_DOCK_GUIDE, -1);
    }

    public static void setPriviVexGuideShow(Context context, int showPriviVexGuide) {
        setSecureIntValue(context, KEY_TRANSFER_DOCK_GUIDE, showPriviVexGuide);
    }

    /**
     * Raw read with 0 for unset; the setter below stores any int.
     */
    public static int getTransmitAutoSyncSuccess(Context context) {
        return getSecureIntValue(context, KEY_TRANSMIT_AUTO_SYNC_SUCCESS, 0);
    }

    public static void setTransmitAutoSyncSuccess(Context context, int transmitAutoSyncSuccess) {
        setSecureIntValue(context, KEY_TRANSMIT_AUTO_SYNC_SUCCESS, transmitAutoSyncSuccess);
    }

    /**
     * Unset reads as 0; the only setter shown writes 0 as well, so this read gives 1 only when
     * another writer stored it.
     */
    public static int getBreenoScreenIdentifyGuideState(Context context) {
        return getSecureIntValue(context, KEY_BREENO_SCREEN_IDENTIFY_GUIDE, BREENO_SCREEN_IDENTIFY_GUIDE_DISABLE);
    }

    public static void setBreenoScreenIdentifyGuideState(Context context) {
        // There is no parameter: this always stores BREENO_SCREEN_IDENTIFY_GUIDE_DISABLE (0).
        setSecureIntValue(context, KEY_BREENO_SCREEN_IDENTIFY_GUIDE, BREENO_SCREEN_IDENTIFY_GUIDE_DISABLE);
    }

    /**
     * Unset reads as 0 (disabled); the stored value is returned raw.
     */
    public static int getBreenoScreenIdentifySceneState(Context context) {
        return getSecureIntValue(context, KEY_BREENO_SCREEN_IDENTIFY_SCENE, BREENO_SCREEN_IDENTIFY_SCENE_DISABLE);
    }

    public static int getResizeableScreenState(Context context) {
        // Unset reads as 1 (on); 0 and 1 pass through, and any other stored value becomes -1.
        int resizeableState = getSecureIntValue(context, KEY_RESIZEABLE_SCREEN, RESIZEABLE_SCREEN_ON);
        if (resizeableState == RESIZEABLE_SCREEN_OFF || resizeableState == RESIZEABLE_SCREEN_ON) {
            return resizeableState;
        }
        return -1;
    }

    public static int getOverlayPriviVexSwitch(Context context) {
        // Unset reads as 1, so the function counts as on until a value is written; every read is
        // logged.
        int priviVexSwitch = getSecureIntValue(context, KEY_TRANSFER_DOCK_FUNCTION_SETTING, 1);
        DebugLog.d(TAG, "getPriviVexSwitchStatu transfer_dock_last =" + priviVexSwitch);
        return priviVexSwitch;
    }

    public static void setOverlayPriviVexSwitch(Context context, int transferDockSwitch) {
        DebugLog.d(TAG, "setPriviVexSwitchStatus edge_panel_transfer_dock =" + transferDockSwitch);
        setSecureIntValue(context, KEY_TRANSFER_DOCK_FUNCTION_SETTING, transferDockSwitch);
    }

    public static int getOverlayPriviVexSync(Context context) {
        // Unlike the function switch, unset reads as -1 here; the value is logged and passed
        // through unchecked.
        int transferDockSync = getSecureIntValue(context, KEY_TRANSFER_DOCK_SYNC_SETTING, -1);
        DebugLog.d(TAG, "getPriviVexSyncStatus transfer_dock_sync_last =" + transferDockSync);
        return transferDockSync;
    }

    public static void setOverlayPriviVexSync(Context context, int transferDockSync) {
        DebugLog.d(TAG, "setPriviVexSyncStatus transfer_dock_sync_last =" + transferDockSync);
        setSecureIntValue(context, KEY_TRANSFER_DOCK_SYNC_SETTING, transferDockSync);
    }

    /**
     * Raw read: -1 when unset, otherwise whatever setAgreeCloudSyncNotLogin stored, since that
     * setter does not check its argument.
     */
    public static int getAgreeCloudSyncNotLogin(Context context) {
        return getSecureIntValue(context, KEY_AGREE_CLOUD_SYNC_NO_LOGIN, -1);
    }

    public static void setAgreeCloudSyncNotLogin(Context context, int agree) {
        setSecureIntValue(context, KEY_AGREE_CLOUD_SYNC_NO_LOGIN, agree);
    }

    public static int getOverlayCloudSyncByCellularConnect(Context context) {
        // -1 when unset; logged and returned without a range check, as is the value written by the
        // setter below.
        int cloudSyncByCellular = getSecureIntValue(context, KEY_CLOUD_SYNC_BY_CELLULAR_CONNECT, -1);
        DebugLog.d(TAG, "getOverlayCloudSyncByCellularConnect key_cloud_sync_by_mobile_connect=" + cloudSyncByCellular);
        return cloudSyncByCellular;
    }

    public static void setOverlayCloudSyncByCellularConnect(Context context, int cloudSyncByCellular) {
        DebugLog.d(TAG, "setOverlayCloudSyncByCellularConnect key_cloud_sync_by_mobile_connect=" + cloudSyncByCellular);
        setSecureIntValue(context, KEY_CLOUD_SYNC_BY_CELLULAR_CONNECT, cloudSyncByCellular);
    }

    /**
     * Raw read with a default of -1; the setter below stores any int.
     */
    public static int getMigratePrivateData(Context context) {
        return getSecureIntValue(context, KEY_MIGRATE_PRIVATE_DATA, -1);
    }

    public static void setMigratePrivateData(Context context, int migrate_private_data) {
        setSecureIntValue(context, KEY_MIGRATE_PRIVATE_DATA, migrate_private_data);
    }

    /**
     * Turns a null from the string helper into "", so callers need no null check and an unset id
     * looks the same as one cleared by a reset method.
     */
    public static String getCurrentUserSsoid() {
        String currentUserSsoid = getSecureStringValue(KEY_CURRENT_USER_SSOID);
        if (currentUserSsoid == null) {
            return "";
        }
        return currentUserSsoid;
    }

    public static void setCurrentUserSsoid(Context context, String current_user_ssoid) {
        setSecureStringValue(context, KEY_CURRENT_USER_SSOID, current_user_ssoid);
    }

    /**
     * Applies the same null-to-empty rule as getCurrentUserSsoid.
     */
    public static String getOpenCloudSyncId() {
        String openCloudSyncId = getSecureStringValue(KEY_OPEN_CLOUD_SYNC_ID);
        if (openCloudSyncId == null) {
            return "";
        }
        return openCloudSyncId;
    }

    public static void setOpenCloudSyncId(Context context, String key_open_cloud_sync_id) {
        setSecureStringValue(context, KEY_OPEN_CLOUD_SYNC_ID, key_open_cloud_sync_id);
    }

    /**
     * Clears the id by writing "", which the getter returns just as it does for an id that was
     * never set.
     */
    public static void resetOpenCloudSyncId(Context context) {
        setSecureStringValue(context, KEY_OPEN_CLOUD_SYNC_ID, "");
    }

    /**
     * A null from the string helper becomes "" here too.
     */
    public static String getAllowCellularSyncId() {
        String allowCellularSyncId = getSecureStringValue(KEY_ALLOW_CELLULAR_SYNC_ID);
        if (allowCellularSyncId == null) {
            return "";
        }
        return allowCellularSyncId;
    }

    public static void setAllowCellularSyncId(Context context, String key_allow_cellular_sync_id) {
        setSecureStringValue(context, KEY_ALLOW_CELLULAR_SYNC_ID, key_allow_cellular_sync_id);
    }

    /**
     * Clears the id by writing "", which getAllowCellularSyncId reports the same way as an unset
     * id.
     */
    public static void resetAllowCellularSyncId(Context context) {
        setSecureStringValue(context, KEY_ALLOW_CELLULAR_SYNC_ID, "");
    }

    public static int getDebugSwitcherState(Context context) {
        // Reads the system table rather than the secure one; unset reads as off (0), and any other
        // stored value becomes -1.
        int switchState = getSystemIntValue(context, KEY_DEBUG_SWITCHER, DEBUG_SWITCHER_OFF);
        if (switchState == DEBUG_SWITCHER_OFF || switchState == DEBUG_SWITCHER_ON) {
            return switchState;
        }
        return -1;
    }

    public static int getDolbyMode(Context context) {
        // Unset reads as 0; 0 and 1 pass through, and any other stored value becomes -1.
        int dolbyMode = getSecureIntValue(context, KEY_FLOAT_BAR_DOLBY, DOLBY_OFF);
        if (dolbyMode == DOLBY_OFF || dolbyMode == DOLBY_ON) {
            return dolbyMode;
        }
        return -1;
    }

    /**
     * A counter that reads as 0 when unset.
     */
    public static int getNeedUpdateUserList(Context context) {
        return getSecureIntValue(context, KEY_NEED_UPDATE_USER_LIST, NEED_UPDATE_USER_LIST_STATUS_DEFAULT);
    }

    public static void updateNeedUpdateUserList(Context context) {
        // Increments by reading then writing: starting from unset, the first call stores 1 and the
        // next stores 2. At Integer.MAX_VALUE the int addition wraps to Integer.MIN_VALUE.
        setSecureIntValue(context, KEY_NEED_UPDATE_USER_LIST, getNeedUpdateUserList(context) + 1);
    }

    public static int getBlurStatus(Context context) {
        // Reads the system table with a default of 1. Unlike most getters, an unexpected value
        // falls back to 1 rather than -1; for example, 5 reads as 1.
        int blurStatus = getSystemIntValue(context, KEY_BLUR_STATUS, 1);
        if (blurStatus == 0 || blurStatus == 1) {
            return blurStatus;
        }
        return 1;
    }

    public static int getHighTempProtectState(Context context) {
        // Unset reads as 0 (off); 0 and 1 pass through, and any other stored value becomes -1.
        int tempProtectState = getSecureIntValue(context, KEY_HIGH_TEMPE_PROTECT, HIGH_TEMP_PROTECT_OFF);
        if (tempProtectState == HIGH_TEMP_PROTECT_OFF || tempProtectState == HIGH_TEMP_PROTECT_ON) {
            return tempProtectState;
        }
        return -1;
    }

    /**
     * Unknown stored values fold to 0 rather than -1, so callers only ever see 0 or 1.
     */
    public static int getGestureRedPointState(Context context) {
        int gestureRedPointState = getSecureIntValue(context, KEY_GESTURE_RED_POINT_STATE, 0);
        if (gestureRedPointState == 0 || gestureRedPointState == 1) {
            return gestureRedPointState;
        }
        return 0;
    }

    /**
     * Only 0 and 1 are stored, so -1 cannot be used to clear this key.
     */
    public static void setGestureRedPointState(Context context, int state) {
        if (state == 0 || state == 1) {
            setSecureIntValue(context, KEY_GESTURE_RED_POINT_STATE, state);
        }
    }

    /**
     * Implements the supertype hook with an empty body; no check runs here, and range handling is
     * left to the individual getters and setters.
     */
    @Override
    public void checkValidity(Context context) {}
}

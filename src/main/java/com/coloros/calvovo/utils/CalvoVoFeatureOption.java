/*
 * Holds device and app feature flags as public static booleans that other code reads directly, for
 * example RealmeUtils checking IS_SPACE_ROULETTE_SUPPORT and IS_ZOOM_OPEN_WECHAT_MINI_SUPPORT.
 * Every flag reads false until loadFeatureOption runs, so callers depend on that call having
 * happened first. loadFeatureOption first passes the key list to AppFeatureProviderUtils through
 * cacheFeature. It then reads each key, the operator system property, OplusFeatureConfigManager,
 * InputUtils and CalvoVoUtils, and logs the results. The fields are written without
 * synchronization, and a failure part way through leaves a mix of new and earlier values.
 */
package com.coloros.calvovo.utils;

import android.content.Context;

import com.coloros.common.utils.CommonFeatureOption;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.smartsidebar.utils.InputUtils;

import java.util.ArrayList;

import android.os.SystemProperties;

/**
 * The class to save feature options
 */
public class CalvoVoFeatureOption {
    private static final String TAG = "CalvoVoFeatureOption";
    private static final String OPLUS_FEATURE_PREVENT_MIS_TOUCH =
            "oplus.software.smart_sidebar";
    private static final String OPLUS_FEATURE_CONFIDENTIAL_RECENT_FILE =
            "com.oplus.smartsidebar.feature_confidential";
    private static final String OPLUS_FEATURE_CONFIDENTIAL_FILE_DOCK =
            "com.oplus.smartsidebar.confidential_file_dock";
    private static final String OPLUS_FEATURE_CONFIDENTIAL_FLUID_CLOUD =
            "com.oplus.smartsidebar.confidential_fluid_cloud";
    private static final String OPLUS_FEATURE_CONFIDENTIAL_GLOBAL_COLLECT =
            "com.oplus.globalcollect.enable";
    private static final String OPLUS_FEATURE_ZOOM_OPEN_WECHAT_MINI_PROGRAM =
            "oplus.software.support.zoom.open_wechat_mini_program";
    private static final String SYSTEM_UI_GESTURE_SUPPORT_META_DATA =
            "systemui_sidebar_compat_version";
    private static final String LAUNCHER_GESTURE_SUPPORT_META_DATA =
            "launcher_sidebar_compat_version";
    private static final String OPLUS_FEATURE_SPACE_ROULETTE_SUPPORT =
            "com.oplus.smartsidebar.space.roulette.support";
    private static final String OPLUS_FEATURE_AI_GRAFFITI_SUPPORT =
            "com.oplus.notes.ai_graffiti_support";
    private static final String OPLUS_FEATURE_AREA_RECORD_SUPPORT =
            "com.oplus.screenrecorder.area_record";
    private static final String OPLUS_FEATURE_SMART_VOICE_SUPPORT =
            "com.oplus.ai.support_smart_voice";
    private static final String OPLUS_FEATURE_AI_TOOL_SUPPORT =
            "com.oplus.directservice.aitoolbox_enable";
    private static final String OPLUS_FEATURE_LIVE_STREAM_SUPPORT =
            "com.oplus.smartmediacontroller.lss_assistant_enable";
    /**
     * Public key with its two level values; in this class the key appears only in the cacheFeature
     * list and is never read back.
     */
    public static final String IS_EDGE_PANEL_LIGHT_OS = "com.oplus.smartsidebar.light_os";
    public static final int IS_LIGHT_OS_HIGH_LEVEL = 1;
    public static final int IS_LIGHT_OS_LOW_LEVEL = 2;
    private static final String IS_EDGE_PANEL_DISABLE_STRING_SINCE_R = "com.oplus.smartsidebar_disable";
    private static final String IS_EDGE_PANEL_DEFAULT_OFF_STRING_SINCE_R = "com.oplus.smartsidebar.default.off";
    private static final String OPLUS_OPERATOR_STRING = "ro.vendor.oplus.operator";
    /**
     * Within this class each flag is assigned only inside loadFeatureOption, so a second call
     * overwrites them again in the same order.
     */
    public static boolean IS_EDGE_PANEL_DEFAULT_OFF = false;
    public static boolean IS_EDGE_PANEL_SUPPORT = false;
    public static boolean IS_PREVENT_MIS_TOUCH_SUPPORT = false;
    public static boolean IS_GLOBAL_INPUT_SUPPORTED = false;
    public static boolean IS_SHIELD_FILE_BAG = false;
    public static boolean IS_SHIELD_TRANSFER_DOCK = false;
    public static boolean IS_SHIELD_FLUID_CLOUD = false;
    public static boolean IS_OPERATION_MANUAL_SUPPORTED = false;
    public static boolean IS_OPERATOR_ORANGE = false;
    public static boolean IS_SHIELD_GLOBAL_COLLECT = false;
    public static boolean IS_SPACE_ROULETTE_SUPPORT = false;
    public static boolean IS_AI_GRAFFITI_SUPPORT = false;
    public static boolean IS_AREA_RECORD_SUPPORT = false;
    public static boolean IS_EXPORT_SMART_VOICE_SUPPORT = false;
    public static boolean IS_AI_TOOL_SUPPORT = false;
    public static boolean IS_FILE_DOCK_DRAG_LISTEN_SUPPORT = false;
    public static boolean IS_LIVE_STREAM_FEATURE_SUPPORT = false;

    public static boolean IS_SYSTEM_UI_GESTURE_SUPPORT = false;

    public static boolean IS_ZOOM_OPEN_WECHAT_MINI_SUPPORT = false;

    /**
     * Cache all features queried by this class
     * @param context context
     */
    private static void cacheFeature(Context context) {
        // Every key that loadFeatureOption later reads through AppFeatureProviderUtils is in this
        // list, plus the public light-OS key, so the whole set goes to the provider in one call
        // with the CACHE_AND_DB mode.
        ArrayList<String> features = new ArrayList<>();
        features.add(IS_EDGE_PANEL_DEFAULT_OFF_STRING_SINCE_R);
        features.add(IS_EDGE_PANEL_DISABLE_STRING_SINCE_R);
        features.add(OPLUS_FEATURE_CONFIDENTIAL_RECENT_FILE);
        features.add(OPLUS_FEATURE_CONFIDENTIAL_FILE_DOCK);
        features.add(OPLUS_FEATURE_CONFIDENTIAL_FLUID_CLOUD);
        features.add(OPLUS_FEATURE_CONFIDENTIAL_GLOBAL_COLLECT);
        features.add(OPLUS_FEATURE_SPACE_ROULETTE_SUPPORT);
        features.add(OPLUS_FEATURE_AI_GRAFFITI_SUPPORT);
        features.add(IS_EDGE_PANEL_LIGHT_OS);
        features.add(OPLUS_FEATURE_AREA_RECORD_SUPPORT);
        features.add(OPLUS_FEATURE_SMART_VOICE_SUPPORT);
        features.add(OPLUS_FEATURE_AI_TOOL_SUPPORT);
        features.add(OPLUS_FEATURE_LIVE_STREAM_SUPPORT);
        AppFeatureProviderUtils.a(context.getContentResolver(),
                features, AppFeatureProviderUtils.CACHE_MODE.CACHE_AND_DB);
    }

    /**
     * Loading feature options.
     * @param context context
     */
    public static void loadFeatureOption(Context context) {
        try {
            // Runs before any query so the provider has the full key list first; an exception here
            // skips every assignment below, and all flags keep their prior values.
            cacheFeature(context);
            IS_EDGE_PANEL_DEFAULT_OFF = AppFeatureProviderUtils.g(context.getContentResolver(), IS_EDGE_PANEL_DEFAULT_OFF_STRING_SINCE_R);
            // Support is the inverse of the disable key, so a true result for that key leaves
            // IS_EDGE_PANEL_SUPPORT false.
            IS_EDGE_PANEL_SUPPORT = !AppFeatureProviderUtils.g(context.getContentResolver(), IS_EDGE_PANEL_DISABLE_STRING_SINCE_R);
            // An absent property yields the empty default and leaves IS_OPERATOR_ORANGE false; the
            // match ignores case, so "orange" or "Orange" also sets it.
            String operator = SystemProperties.get(OPLUS_OPERATOR_STRING, "");
            IS_OPERATOR_ORANGE = operator.equalsIgnoreCase("ORANGE");
            // These two flags come from platform sources rather than the app feature provider, and
            // their keys are not in the cacheFeature list.
            IS_PREVENT_MIS_TOUCH_SUPPORT = OplusFeatureConfigManager.getInstance().hasFeature(OPLUS_FEATURE_PREVENT_MIS_TOUCH);
            IS_GLOBAL_INPUT_SUPPORTED = InputUtils.isPreventMisTouchEnabled();

            AppFeatureProviderUtils.g(context.getContentResolver(), OPLUS_FEATURE_CONFIDENTIAL_RECENT_FILE);
            IS_SHIELD_FILE_BAG = true;
            // Each shield flag below is forced true whenever CalvoVoUtils.isLowerOS14 returns
            // true, whatever the provider reports; otherwise it follows the queried key.
            IS_SHIELD_TRANSFER_DOCK = AppFeatureProviderUtils.g(context.getContentResolver(), OPLUS_FEATURE_CONFIDENTIAL_FILE_DOCK)
                    || CalvoVoUtils.isLowerOS14();
            IS_SHIELD_FLUID_CLOUD = AppFeatureProviderUtils.g(context.getContentResolver(), OPLUS_FEATURE_CONFIDENTIAL_FLUID_CLOUD)
                    || CalvoVoUtils.isLowerOS14();
            // Unlike the two flags above, this one negates the provider result, so a false result
            // from c turns shielding on.
            IS_SHIELD_GLOBAL_COLLECT = !AppFeatureProviderUtils.c(context.getContentResolver(),
                    OPLUS_FEATURE_CONFIDENTIAL_GLOBAL_COLLECT, false) || CalvoVoUtils.isLowerOS14();

            // Needs both a non-export build and a meta-data version of at least 1 in the operation
            // manual package; for example, version 0, or any version on an export build, gives
            // false.
            IS_OPERATION_MANUAL_SUPPORTED = !CommonFeatureOption.sIsVersionExp &&
                    CalvoVoUtils.getMetaDataVersionByPackage(
                            "com.coloros.operationManual",
                            "FBAndTips_functions_version") >= 1;
            // Read from OplusFeatureConfigManager; RealmeUtils.isTopWechatPlugin accepts either
            // this flag or a ColorOS 15 platform.
            IS_ZOOM_OPEN_WECHAT_MINI_SUPPORT = OplusFeatureConfigManager
                    .getInstance().hasFeature(OPLUS_FEATURE_ZOOM_OPEN_WECHAT_MINI_PROGRAM);

            IS_SPACE_ROULETTE_SUPPORT = AppFeatureProviderUtils.g(
                    context.getContentResolver(), OPLUS_FEATURE_SPACE_ROULETTE_SUPPORT);
            IS_AI_GRAFFITI_SUPPORT = AppFeatureProviderUtils.g(
                    context.getContentResolver(), OPLUS_FEATURE_AI_GRAFFITI_SUPPORT);
            IS_AREA_RECORD_SUPPORT = AppFeatureProviderUtils.c(
                    context.getContentResolver(), OPLUS_FEATURE_AREA_RECORD_SUPPORT, false);
            // This is the reverse gate of IS_OPERATION_MANUAL_SUPPORTED: only export builds
            // (sIsVersionExp true) can enable smart voice, and only when the provider also reports
            // its key.
            IS_EXPORT_SMART_VOICE_SUPPORT = CommonFeatureOption.sIsVersionExp &&
                    AppFeatureProviderUtils.c(context.getContentResolver(),
                            OPLUS_FEATURE_SMART_VOICE_SUPPORT, false);

            IS_SYSTEM_UI_GESTURE_SUPPORT = false;
            IS_AI_TOOL_SUPPORT = AppFeatureProviderUtils.c(
                    context.getContentResolver(), OPLUS_FEATURE_AI_TOOL_SUPPORT, false);
            // True exactly when CalvoVoUtils.isAppInstalled reports com.oplus.contentportal as not
            // installed.
            IS_FILE_DOCK_DRAG_LISTEN_SUPPORT =
                    !CalvoVoUtils.isAppInstalled(context, "com.oplus.contentportal", false);
            IS_LIVE_STREAM_FEATURE_SUPPORT = AppFeatureProviderUtils.g(
                    context.getContentResolver(), OPLUS_FEATURE_LIVE_STREAM_SUPPORT);
            // Logged through DebugLog.e; the edge panel, operator, prevent mis-touch and zoom mini
            // program flags are left out of this line.
            DebugLog.e(TAG, "loadFeatureOption IS_SHIELD_FILE_BAG:" + IS_SHIELD_FILE_BAG + ","
                    + "IS_SHIELD_TRANSFER_DOCK:" + IS_SHIELD_TRANSFER_DOCK + ","
                    + "IS_SHIELD_FLUID_CLOUD:" + IS_SHIELD_FLUID_CLOUD + ","
                    + "IS_SHIELD_GLOBAL_COLLECT:" + IS_SHIELD_GLOBAL_COLLECT + ","
                    + "IS_OPERATION_MANUAL_SUPPORTED:" + IS_OPERATION_MANUAL_SUPPORTED + ","
                    + "IS_GLOBAL_INPUT_SUPPORTED:" + IS_GLOBAL_INPUT_SUPPORTED + ", "
                    + "IS_SPACE_ROULETTE_SUPPORT:" + IS_SPACE_ROULETTE_SUPPORT + ", "
                    + "IS_AI_GRAFFITI_SUPPORT:" + IS_AI_GRAFFITI_SUPPORT + ","
                    + "IS_AREA_RECORD_SUPPORT:" + IS_AREA_RECORD_SUPPORT + ", "
                    + "IS_EXPORT_SMART_VOICE_SUPPORT:" + IS_EXPORT_SMART_VOICE_SUPPORT + ","
                    + "IS_SYS_GESTURE_ENABLE:" + IS_SYSTEM_UI_GESTURE_SUPPORT + ","
                    + "IS_AI_TOOL_SUPPORT:" + IS_AI_TOOL_SUPPORT + ","
                    + "IS_FILE_DOCK_DRAG_LISTEN_SUPPORT:" + IS_FILE_DOCK_DRAG_LISTEN_SUPPORT + ","
                    + "IS_LIVE_STREAM_FEATURE_SUPPORT:" + IS_LIVE_STREAM_FEATURE_SUPPORT);
        } catch (Throwable e) {
            // Catching Throwable covers Errors as well as exceptions, so nothing propagates to the
            // caller; flags assigned before the failure keep their new values, and the rest keep
            // what they held.
            DebugLog.e(TAG, "loadFeatureOption", e);
        }
    }
}

/*
 * Reads device capability flags once into static fields that other code reads afterwards.
 * loadFeatureOption fills them from system properties, the feature config manager, app-feature
 * data, a RAM check and the smooth-corner manager, then logs them all. A thrown exception stops
 * the load at that point, leaving later fields at their previous values, which are false or zero
 * before the first load. App-feature data can force the light-OS flag either way, and GT mode
 * support also triggers GtUtil initialisation.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.utils.RamUtil;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil;
import com.oplus.smartsidebar.utils.OsdkUtil;
import com.oplus.view.OplusSmoothRoundedManager;

import java.util.Objects;

import android.os.SystemProperties;

public class CommonFeatureOption {
    private static final String TAG = "CommonFeatureOption";
    private static final String IS_DISABLE_APP_SUPPORT_STRING = "oplus.software.pms_app_frozen";
    public static boolean sIsDisableAppSupport;

    private static final String IS_LIGHT_OS_STRING = "oppo.sys.light.func";
    private static final String IS_LIGHT_OS_STRING_NEW = "ro.oplus.lightos";
    public static boolean sIsLightOS;

    private static final String FEATURE_FOLD = "oplus.hardware.type.fold";
    public static boolean sIsFoldScreen;

    public static boolean sIsSceneSwitchSupport;
    private static final String OPLUS_FEATURE_PACKETSTUDIO_SUPPORT = "oplus.software.pocketstudio.support";

    public static boolean sFeatureSupportGTMode;
    private static final String OPLUS_GT_MODE_SUPPORT = "oplus.software.support.gt.mode";

    public static boolean sIsVersionExp;

    public static final boolean IS_SPLIT_SCREEN_SUPPORT = true;

    public static boolean sKeepAliveUiProcess;
    public static boolean sSideFingerPrintType;
    private static final String OPLUS_FINGERPRINT_TYPE_KEY = "persist.vendor.fingerprint.sensor_type";
    private static final String OPLUS_FINGERPRINT_TYPE_SIDE = "side";

    private static final String OPLUS_DOLBY_SUPPORT = "oplus.software.display.dolby_enhance_v1_support";
    private static boolean sFeatureSupportDolby;

    public static boolean sIsScreenHoleSupport;
    private static final String OPPO_SCREEN_HOLE_POSITION = "ro.oppo.screenhole.positon";
    private static boolean sIsFlipDevice;

    /**
     * Holds one of SMOOTH_NOT_SUPPORT, SMOOTH_OLD or SMOOTH_NEW; loadFeatureOption sets it and
     * getSmoothType reads it.
     */
    private static int sSmoothSwitch;

    private static final int SDK_SUB_SMOOTH_SWITCH_SUPPORTED = 14;
    private static final int SDK_SUB_FULL_SMOOTH_SWITCH_SUPPORTED = 1;

    private static final String FEATURE_FOLD_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";

    public static final int SMOOTH_NOT_SUPPORT = 0;
    public static final int SMOOTH_OLD = 1;
    public static final int SMOOTH_NEW = 2;

    public static int getSmoothType() {
        return sSmoothSwitch;
    }

    public static boolean isFeatureSupportDolby() {
        return sFeatureSupportDolby;
    }

    public static boolean isFlipDevice() {
        return sIsFlipDevice;
    }

    /**
     * true means this os is light os.
     */
    private static boolean isLightOS(Context context) {
        // Stays false if reading the app-feature data or the fallback checks throws.
        boolean isLightOS = false;
        try {
            int mode = AppFeatureProviderUtils.d(context.getContentResolver(),
                    "com.oplus.smartsidebar.light_os", 0); // get appfeature data.
            // Mode 0 falls back to the system property or the package-manager feature, either one
            // being enough; 1 and 2 force the result; any other value leaves false.
            switch (mode) {
                case 0: // not define in appfeature config, use default implement.
                    if ("true".equals(SystemProperties.get(IS_LIGHT_OS_STRING_NEW))
                            || context.getPackageManager().hasSystemFeature(IS_LIGHT_OS_STRING)) {
                        isLightOS = true;
                    }
                    break;
                case 1: isLightOS = false; break; // not light os
                case 2: isLightOS = true; break; // light os
                default: break;
            }
        } catch (Exception e) {
            Log.e(TAG, "isLightOS", e);
        }
        return isLightOS;
    }

    private static boolean isSceneSwitchSupport() {
        // Always false, so sIsSceneSwitchSupport never becomes true.
        return false;
    }


    public static void loadFeatureOption(Context context) {
        try {
            // True whenever the screen-hole position property has any non-empty value; its content
            // is not parsed.
            sIsScreenHoleSupport = !TextUtils.isEmpty(SystemProperties.get(OPPO_SCREEN_HOLE_POSITION, ""));
            sIsVersionExp = false;

            sIsDisableAppSupport = OplusFeatureConfigManager.getInstance()
                    .hasFeature(IS_DISABLE_APP_SUPPORT_STRING);
            sIsLightOS = isLightOS(context);
            sIsFoldScreen = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD);
            sIsSceneSwitchSupport = isSceneSwitchSupport();
            sFeatureSupportGTMode = OplusFeatureConfigManager.getInstance()
                    .hasFeature(OPLUS_GT_MODE_SUPPORT);
            // True only when the fingerprint sensor property reads exactly side.
            sSideFingerPrintType = Objects.equals(OPLUS_FINGERPRINT_TYPE_SIDE,
                    SystemProperties.get(OPLUS_FINGERPRINT_TYPE_KEY, ""));
            sKeepAliveUiProcess = RamUtil.isRamOver8G();
            sFeatureSupportDolby = OplusFeatureConfigManager.getInstance().hasFeature(OPLUS_DOLBY_SUPPORT);

            // GtUtil is initialised only when GT mode support was just found, so this must stay
            // after that flag is set.
            if (sFeatureSupportGTMode) {
                GtUtil.Companion.init(context);
            }
            // The flip flag comes from the feature marking fold display remapping as disabled.
            sIsFlipDevice = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED);
            // && binds tighter than ?:, so each branch pairs an SDK check with its switch.
            // SMOOTH_NEW needs the newer SDK check and full smoothing on; otherwise SMOOTH_OLD
            // needs the older check and smooth radius on; else SMOOTH_NOT_SUPPORT. Example: both
            // SDK checks pass, full smoothing is off and smooth radius is on, giving SMOOTH_OLD.
            sSmoothSwitch =
                    OsdkUtil.isOsdkVersionSupported(37, SDK_SUB_FULL_SMOOTH_SWITCH_SUPPORTED)
                            && OplusSmoothRoundedManager.isFullSmoothOn() ? SMOOTH_NEW
                            : (OsdkUtil.isOsdkVersionSupported(34, SDK_SUB_SMOOTH_SWITCH_SUPPORTED)
                                    && OplusSmoothRoundedManager.isSmoothRadiusOn() ? SMOOTH_OLD : SMOOTH_NOT_SUPPORT);
            Log.d(TAG,
                    "sIsVersionExp:" + sIsVersionExp + " sIsLightOS:" + sIsLightOS + " sIsFoldScreen:" + sIsFoldScreen
                            + " sIsSceneSwitchSupport:" + sIsSceneSwitchSupport + " sFeatureSupportGTMode:"
                            + sFeatureSupportGTMode + " sSideFingerPrintType:" + sSideFingerPrintType
                            + " sKeepAliveUiProcess:" + sKeepAliveUiProcess + " sFeatureSupportDolby:"
                            + sFeatureSupportDolby + " sIsFlipDevice: " + sIsFlipDevice + " sSmoothSwitch:"
                            + sSmoothSwitch);
        } catch (Exception e) {
            // Logged and swallowed, so callers get no signal that loading stopped early.
            Log.e(TAG, "loadFeatureOption", e);
        }
    }
}

/*
 * Gathers checks and helpers for devices whose Build.BRAND matches DEVICE_BRAND. The AI loop path
 * is gated on brand, the space roulette flag from CalvoVoFeatureOption, the installed AI loop
 * package and a secure setting. startAiLoopBr sends an explicit broadcast to that package's
 * receiver. Other methods read the top activity's package and look up package info, returning an
 * empty string or null instead of throwing. Several methods use App.sContext rather than a passed
 * context, so they rely on it being available.
 */
package com.coloros.calvovo.utils;

import android.app.OplusActivityManager;
import android.app.OplusBackgroundTaskManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.settingsvalue.AbsSettingsValueProxy;

public class RealmeUtils {
    private static final String TAG = "RealmeUtils";
    private static final String DEVICE_BRAND = "realme";
    private static final String ACTION_CALL_AILOOP =
            "android.oplus.rom.ACTION_CALL_AILOOP";
    private static final String AILOOP_RECEIVER =
            "com.oplus.rom.OplusAiLoopReceiver";
    private static final String WECHAT_PLUGIN_ACTIVITY_START =
            "com.tencent.mm.plugin";
    private static final String BACKGROUND_TOOL = "background_tool";
    private static final String POCKET_TOOL = "pocket_tool";
    private static final String REALME_EDGE_PANEL_SP = "realme_edge_panel_tool_sp";
    public static final String KEY_SPACE_ROULETTE="space_roulette_switch";
    public static final int SPACE_ROULETTE_ENABLE = 1;

    public static final String AI_LOOP_PACKAGE="com.oplus.rom";


    public static boolean isRealmeBrand() {
        // The comparison ignores case, so a brand reported as Realme or REALME also matches.
        return DEVICE_BRAND.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isToolAvailable() {
        return isRealmeBrand() && OplusBackgroundTaskManager.isSupport();
    }

    /**
     * Every check must pass: brand, space roulette feature, package installed, and the secure
     * switch equal to 1. The feature flag stays false until CalvoVoFeatureOption has loaded.
     */
    public static boolean isNeedUserAiLoop() {
        if (!RealmeUtils.isRealmeBrand()) {
            return false;
        }
        if (!CalvoVoFeatureOption.IS_SPACE_ROULETTE_SUPPORT) {
            return false;
        }
        boolean isAppInstall=isAppInstalledByPkgName(App.sContext,RealmeUtils.AI_LOOP_PACKAGE);
        // A missing setting reads as the -1 fallback, which never equals SPACE_ROULETTE_ENABLE, so
        // the check fails.
        return getSpaceRouletteSwitchValue(App.sContext) == RealmeUtils.SPACE_ROULETTE_ENABLE
                && isAppInstall;
    }

    public static boolean isTopWechatPlugin(String packageName) {
        if (!isRealmeBrand()) {
            return false;
        }
        // Passes when either the zoom mini program feature flag or the ColorOS 15 platform check
        // holds; it returns false only when both are false.
        if (!CalvoVoFeatureOption.IS_ZOOM_OPEN_WECHAT_MINI_SUPPORT
                && !CalvoVoUtils.isColorOSPlatform15()) {
            return false;
        }
        String activityName = CalvoVoUtils.getTopActivity();
        // packageName comes from the caller while the activity name comes from
        // CalvoVoUtils.getTopActivity, and both must agree: for example, package com.tencent.mm
        // with an activity under com.tencent.mm.plugin returns true, while an empty name returns
        // false before startsWith runs.
        return "com.tencent.mm".equals(packageName) && !TextUtils.isEmpty(activityName)
                && activityName.startsWith(WECHAT_PLUGIN_ACTIVITY_START);
    }

    public static void startAiLoopBr(ClipData clip, int state) {
        Intent intent = new Intent(ACTION_CALL_AILOOP);
        intent.setComponent(new ComponentName(AI_LOOP_PACKAGE, AILOOP_RECEIVER));
        // The clip extra is added only when a clip is present, while state is always sent;
        // receivers must hold the permission string passed to sendBroadcast.
        if (clip != null) {
            intent.putExtra("clipdata", clip);
        }
        intent.putExtra("state", state);
        App.sContext.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }
    public static int getSpaceRouletteSwitchValue(Context context){
        int spaceRouletteValue=-1;
        // Passes -1 as the fallback value; the result is logged at debug level on every call.
        spaceRouletteValue=AbsSettingsValueProxy.getSecureIntValue(context,
                KEY_SPACE_ROULETTE,-1);
        DebugLog.d(TAG, "getSpaceRouletteSwitchValue "+KEY_SPACE_ROULETTE+" ="+spaceRouletteValue);
        return spaceRouletteValue;
    }
    /**
     * 获取顶部activity的包名
     *
     * @return 目标APP包名
     */
    public static String getCurrentTopPackageName(Context context) {
        OplusActivityManager mOplusAM = new OplusActivityManager();

        ComponentName cn = null;
        try {
            // A RemoteException and a null component both end in an empty string, never null.
            cn = mOplusAM.getTopActivityComponentName();
        } catch (RemoteException e) {
            DebugLog.e(TAG, "getCurrentTopPackageName RemoteException: " + e.getMessage());
        }
        return (cn != null) ? cn.getPackageName() : "";
    }
    /**
     * 根据包名获取包信息
     *
     * @param packageName 包名
     * @return PackageInfo
     */
    public static PackageInfo getPkgInfoByName(Context context, String packageName) {
        PackageInfo pkgInfo = null;
        try {
            // A package that is not installed throws NameNotFoundException, which is logged and
            // becomes a null return.
            pkgInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.PackageInfoFlags.of(0));
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "getPkgInfoByName error ", e);
        }
        return pkgInfo;
    }
    /**
     * 判断app是否安装（根据name）
     * @param context 上下文
     * @param targetPkgName app包名
     * @return是否安装
     */
    public static boolean isAppInstalledByPkgName(Context context, String targetPkgName) {
        // True exactly when package info was found, so every missing package also writes an error
        // log through getPkgInfoByName.
        return (getPkgInfoByName(context, targetPkgName) != null) ? true : false;
    }
}

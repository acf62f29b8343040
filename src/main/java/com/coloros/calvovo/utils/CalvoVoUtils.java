/*
 * Static helpers for the sidebar. They cover package and launcher queries, icon theming,
 * inspection of the tasks currently on top, OS and platform version checks, design-update reminder
 * flags, haptics, mouse scrolling and an app platform error notification. The static
 * PackageManager and OplusPackageManager fields are filled from the first Context that reaches a
 * method needing them, and every later call reuses that cached manager. Many other methods read
 * App.sContext instead of taking a Context. Most system calls are wrapped in try/catch and fall
 * back to null, 0, false or an empty string, so callers must handle those values rather than
 * exceptions.
 */
package com.coloros.calvovo.utils;

import app.res.DrawableIds;

import android.annotation.SuppressLint;
import com.coloros.smartsidebar.R;

import android.app.ActivityManager;
import android.app.OplusActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.observers.HapticFeedbackObserver;
import com.oplus.app.OplusAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.orms.OplusResourceManager;
import com.oplus.orms.info.OrmsSaParam;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.OplusBuild;
import com.oplus.os.WaveformEffect;
import com.oplus.smartsidebar.panelview.calvovo.custom.OplusAdaptiveIconDrawable;
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.LauncherAppProxy;
import com.oplus.smartsidebar.panelview.filebag.utils.ConfigTask;
import com.oplus.smartsidebar.permanent.repository.network.DeviceInfoModel;
import com.oplus.smartsidebar.utils.AppPlatformUtils;
import com.oplus.smartsidebar.utils.OnePlusUtil;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import app.icon.IconConfigParser;
import configuration.ConfigurationCompat;

import compat.SystemPropertiesCompat;
import compat.UserHandleCompat;



import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import com.oplus.smartsidebar.utils.TipsStore;

import uxicon.FeatureUtil;

/**
 * Every member is static and the class keeps no per-instance state; the only shared mutable state
 * is the two cached manager fields.
 */
public class CalvoVoUtils {
    /**
     * Public keys that isAlreadyOpenedInTop writes into the caller's Bundle, so callers read the
     * results back with the same constants.
     */
    public static final String IS_FLEXIBLE_TASK = "isFlexibleTask";
    public static final String KEY_IS_APP_OPENED_ON_OTHER_DISPLAY = "isAppOpenedOnOtherDisplay";
    public static final String KEY_IS_APP_SUPPORT_MULTI_INSTANCE_SPLIT = "isAppSupportMultiInstanceSlit";
    public static final String KEY_SUPPORT_CLONE_WINDOW = "isSupportCloneWindow";
    private static final String CALL_PKG_NAME = "com.coloros.smartsidebar";
    private static final String DESIGN_UPDATE_DOT_SUFFIX = "_design_update_dot";
    private static final String DESIGN_UPDATE_SHIMMER_SUFFIX = "_design_update_shimmer";
    /**
     * Marker returned by formatStringContent when the trimmed input has no characters, which tells
     * it apart from a null result.
     */
    private static final String EMPTY = "empty";
    /**
     * Either of the two task-state values stored under flexibleTaskState makes
     * isAlreadyOpenedInTop report the matching task as flexible.
     */
    private static final int FLEXIBLE_READY_STATE = 8;
    private static final String FLEXIBLE_TASK_STATE = "flexibleTaskState";
    private static final int FLEXIBLE_TILING_STATE = 9;
    private static final String IS_INSENSIBLE_TASK = "isInsensibleTask";
    private static final String KEY_FLEXIBLE_SPLIT_SUPPORT_MULTI_INSTANCE = "flexible_split_support_multi_instance";
    private static final String KEY_FLEXIBLE_TASK_SHOW_UNSUPPORTED_TOAST = "androidx.activity.ShowUnSupportToast";
    /**
     * Displays whose id is at or above this base are reported under
     * KEY_IS_APP_OPENED_ON_OTHER_DISPLAY as true; any other non-zero display gives false.
     */
    private static final int MIRAGE_ID_BASE = 10000;
    private static final int NOTIFICATION_ID = 100;
    private static final int OPLUS_OS_12_2 = 25;
    private static final int OPLUS_OS_13_1_1 = 28;
    private static final int OPLUS_OS_13_2 = 29;
    private static final int OPLUS_OS_14_0 = 30;
    private static final int OPLUS_OS_14_1 = 33;
    private static final String ORIGIN_APP_NAME = "getOriginActivity";
    private static final String ROOT_APP_NAME = "getRootActivity";
    private static final String SAFECENTER_PKG_NAME = "com.oplus.safecenter";
    private static final int SDK_VERSION_R = 30;
    private static final String TAG = "CalvoVoUtils";
    /**
     * Reminder marker stored by resetToolDesignUpdateDefault; the dot and shimmer checks show a
     * reminder only while the stored value still equals it.
     */
    private static final int TOOL_UPDATE_DEFAULT_VERSION = -2;
    private static final int VIBRATE_AMPLITUDE = 238;
    private static final int VIBRATE_TIME = 50;
    private static final int WINDOWING_MODE_HOVER = 115;
    private static final int WINDOWING_MODE_PARALLEL = 120;
    private static final int WINDOWING_MODE_SPLIT = 6;
    private static final int WINDOWING_MODE_ZOOM = 100;
    /**
     * Scroll distance in pixels for one unit of the vertical scroll axis in handleMouseEvent.
     */
    private static final float mVerticalScrollFactor = 20.0f;
    /**
     * Lazily cached managers shared by every method that checks for null before use; the first
     * non-null Context passed in decides which PackageManager is kept.
     */
    private static OplusPackageManager sOPM = null;
    private static PackageManager sPM = null;

    /**
     * True only when called on the main thread, since only that thread's Looper is the main
     * Looper.
     */
    public static boolean checkThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Produces an anti-aliased RoundedBitmapDrawable with the given radius, reusing the bitmap of
     * a BitmapDrawable directly and rendering any other drawable into a new ARGB_8888 bitmap
     * first.
     */
    private static Drawable convertRoundedCorner(Context context, Drawable drawable, int cornerRadius) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // The bitmap takes the drawable's intrinsic size; a drawable that reports no intrinsic
            // size gives a non-positive width or height, and createBitmap then throws, which
            // getOriginAppIcon catches.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedDrawable.getPaint().setAntiAlias(true);
        roundedDrawable.setCornerRadius((float) cornerRadius);
        return roundedDrawable;
    }

    /**
     * Builds a log line with action and package masked by formatPkgName; for example action
     * android.intent.action.MAIN becomes android.*****.action.MAIN. Returns null for a null
     * intent.
     */
    public static String formatIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return "action = " + formatPkgName(intent.getAction()) + ", pkg = " + formatPkgName(intent.getPackage()) + ", flags = " + intent.getFlags();
    }

    // Masks one segment of a dotted name so it can be logged safely.
    public static String formatPkgName(String pkg) {
        // Masks the second dotted segment when there are two or more dots, or the first segment
        // when there is exactly one dot. For com.example.app, firstIndex is 3 and lastIndex is 11,
        // so the result is com.*****.app. For foo.bar the result is *****.bar, and a name with no
        // dot is returned unchanged.
        String mid;
        String head;
        if (pkg == null) {
            return null;
        }
        int firstIndex = pkg.indexOf(".");
        int lastIndex = pkg.indexOf(".", firstIndex + 1);
        if (firstIndex != -1 && lastIndex == -1 && (head = pkg.substring(0, firstIndex)) != null) {
            // String.replace swaps every occurrence of the segment, so a head that also appears
            // later in the name is masked there as well.
            pkg = pkg.replace(head, "*****");
        }
        // Only the first two dots are located, so for a.b.c.d only b is masked, giving
        // a.*****.c.d; as above, each other occurrence of b would be masked too.
        if (lastIndex > firstIndex && (mid = pkg.substring(firstIndex + 1, lastIndex)) != null) {
            pkg = pkg.replace(mid, "*****");
        }
        return pkg;
    }

    /**
     * Keeps the first and last characters of the trimmed text: "hello" gives h*****o, "x" gives
     * x*****, whitespace-only gives EMPTY and null gives null.
     */
    public static String formatStringContent(String content) {
        if (content == null) {
            return null;
        }
        String origContent = content.trim();
        int len = origContent.length();
        if (origContent.isEmpty()) {
            return EMPTY;
        }
        if (len > 1) {
            return origContent.charAt(0) + "*****" + origContent.charAt(len - 1);
        }
        return origContent.charAt(0) + "*****";
    }

    public static String getAbstractClassName(Object object) {
        // getSimpleName is empty for anonymous classes, so the fallback below takes the part of
        // getName after the last dot, for example Outer$1 from com.pkg.Outer$1.
        String className = object.getClass().getSimpleName();
        if (!TextUtils.isEmpty(className)) {
            return className;
        }
        try {
            String fullClassName = object.getClass().getName();
            int index = fullClassName.lastIndexOf(".");
            if (index == -1) {
                DebugLog.d(TAG, "getAbstractClassName failed for not found .");
                return "";
            }
            return fullClassName.substring(index + 1);
        } catch (Exception e) {
            DebugLog.e(TAG, "getAbstractClassName failed for " + e.toString());
            return "";
        }
    }

    /**
     * Appends the #999 suffix to a cloned app's alias only once. For example, abc gives abc#999
     * and abc#999 stays unchanged; a non-cloned or null alias is returned as given.
     */
    public static String getAliasWithCloneChecked(String alias, boolean isCloned) {
        try {
            if (isCloned && alias != null && !alias.endsWith("#999")) {
                return alias + "#999";
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getAliasWithCloneChecked", e);
        }
        return alias;
    }

    /**
     * Returns the platform's top app list filtered to display 0, or null when the manager returns
     * null or the call throws before assignment.
     */
    public static List<OplusAppInfo> getAllTopAppInfo() {
        List<OplusAppInfo> infos = null;
        try {
            infos = new OplusActivityManager().getAllTopAppInfos();
            if (infos != null) {
                // Removes entries on other displays in place. If removeIf throws, the catch only
                // logs, and the list already assigned is returned unfiltered.
                infos.removeIf(oplusAppInfo -> oplusAppInfo.displayId != 0);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getAllTopAppInfo", e);
        }
        return infos;
    }

    /**
     * For cloned apps the multi-app alias wins; an empty alias falls back to the same label lookup
     * used for normal apps.
     */
    public static String getAppName(Context context, String pkg, boolean isCloned) {
        if (!isCloned) {
            return getAppName(context, pkg);
        }
        String label = OplusMultiAppManager.getInstance().getMultiAppAlias(pkg);
        if (TextUtils.isEmpty(label)) {
            return getAppName(context, pkg);
        }
        return label;
    }

    /**
     * Prefers the ResolveInfo label and falls back to the activity label when that is empty.
     * String.valueOf turns a null label into the text "null", which is not empty and so is
     * returned as is.
     */
    public static String getAppOrActivityName(ResolveInfo resolveInfo, PackageManager pm) {
        String label = String.valueOf(resolveInfo.loadLabel(pm));
        if (TextUtils.isEmpty(label) && resolveInfo.activityInfo != null) {
            return String.valueOf(resolveInfo.activityInfo.loadLabel(pm));
        }
        return label;
    }

    /**
     * Returns 0 for a null context, an empty package or a package that is not installed, so 0
     * cannot be told apart from a real version code of 0.
     */
    public static int getAppVersion(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            int versionCode = 0;
            if (sPM == null) {
                sPM = context.getPackageManager();
            }
            try {
                PackageInfo packageInfo = sPM.getPackageInfo(pkg, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "getAppVersion", e);
            }
            DebugLog.debugWithoutThreadName(TAG, "getAppVersion " + pkg + "versionCode = " + versionCode);
            return versionCode;
        }
        return 0;
    }

    /**
     * Same lookup as getAppVersion but for versionName; the result stays null for invalid input or
     * an unknown package.
     */
    public static String getAppVersionName(Context context, String pkg) {
        String versionName = null;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            if (sPM == null) {
                sPM = context.getPackageManager();
            }
            try {
                PackageInfo packageInfo = sPM.getPackageInfo(pkg, 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "getAppVersionName", e);
            }
            DebugLog.debugWithoutThreadName(TAG, "getAppVersionName " + pkg + "versionName = " + versionName);
        }
        return versionName;
    }

    // Host depends on the device brand.
    public static String getCloudUrl() {
        // Builds a host from fixed parts. The default gives service.brand-o.example, a Realme
        // device gives service.brand-r.example, and a OnePlus device gives
        // service.brand-h.example. Realme is tested first.
        StringBuilder append = new StringBuilder().append("service").append(".");
        String str = "brand-o";
        if (RealmeUtils.isRealmeBrand()) {
            str = "brand-r";
        } else if (OnePlusUtil.isOnePlus()) {
            str = "brand-h";
        }
        return append.append(str).append(".ex").append("ample").toString();
    }

    public static int getDefaultDisplayDensity() {
        try {
            // Reads the initial density of display 0 from the window manager service; -1 signals
            // that the call failed.
            return android.view.WindowManagerGlobal.getWindowManagerService().getInitialDisplayDensity(0);
        } catch (Exception e) {
            DebugLog.e(TAG, "getDefaultDisplayDensity", e);
            return -1;
        }
    }

    /**
     * Same theming path as getToolIcon, applied to the edit placeholder background; if theming
     * throws, the unthemed resource drawable is returned.
     */
    public static Drawable getEditOccupancyIcon() {
        Drawable occupyIcon = App.sContext.getDrawable(DrawableIds.ic_ep_edit_occupancy_bg);
        try {
            // Under the ColorOS theme the icon goes through FeatureUtil theming and may be wrapped
            // by getZoomDrawableIfNeed; otherwise it is converted to a bitmap by OplusConvertIcon.
            if (DataCache.isColorOSTheme()) {
                return getZoomDrawableIfNeed(FeatureUtil.getThemedIcon(App.sContext.getPackageManager(), App.sContext.getPackageName(), occupyIcon, false));
            }
            Bitmap icon = OplusConvertIcon.convertIconBitmap(occupyIcon, App.sContext.getResources(), true);
            return new BitmapDrawable(App.sContext.getResources(), icon);
        } catch (Exception e) {
            DebugLog.e(TAG, "getEditOccupancyIcon", e);
            return occupyIcon;
        }
    }

    /**
     * Picks the top activity of the first display-0 entry in a fullscreen-like mode. It returns
     * windowPageInfo when the list is null or empty, when split screen is found first, when no
     * entry qualifies, or on any exception.
     */
    public static ComponentName getFrontPageInfoForScene(List<OplusAppInfo> appInfoList, ComponentName windowPageInfo) {
        if (appInfoList == null || appInfoList.isEmpty()) {
            return windowPageInfo;
        }
        try {
            int i = 0;
            while (true) {
                if (i < appInfoList.size()) {
                    OplusAppInfo appInfo = appInfoList.get(i);
                    if (appInfo != null && appInfo.displayId == 0) {
                        // Split-screen state on an earlier display-0 entry stops the scan at once.
                        // isInMultiWindowMode is queried again for each display-0 entry the loop
                        // reaches.
                        if (appInfo.windowingMode == WINDOWING_MODE_SPLIT || isInMultiWindowMode()) {
                            return windowPageInfo;
                        } else if (appInfo.windowingMode == 1 || appInfo.windowingMode == WINDOWING_MODE_HOVER || (appInfo.windowingMode == WINDOWING_MODE_PARALLEL && isParallel(i, appInfoList))) {
                            break;
                        }
                    }
                } else {
                    break;
                }
                i++;
            }
            // After a break, i points at the chosen entry; if the loop ran off the end, i equals
            // size and the fallback is used.
            if (i < appInfoList.size()) {
                return appInfoList.get(i).topActivity;
            }
            return windowPageInfo;
        } catch (Exception e) {
            DebugLog.e(TAG, "getFrontPageInfoForScene", e);
            return windowPageInfo;
        }
    }

    /**
     * Reads an int meta-data value, defaulting to 0. Flag 128 is PackageManager.GET_META_DATA; if
     * the app declares no meta-data, metaData is null and the exception handler leaves version at
     * 0.
     */
    public static int getMetaDataVersionByPackage(String pkgName, String key) {
        int version = 0;
        try {
            PackageManager pm = App.sContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 128);
            if (info != null) {
                version = info.metaData.getInt(key, 0);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getMetaDataVersionByPackage error", e);
        }
        DebugLog.d(TAG, "getMetaDataVersionByPackage = " + key + " " + version);
        return version;
    }

    /**
     * Loads the icon resource straight from the target app's own Resources, which skips launcher
     * theming, then rounds its corners. Returns null on any failure, including an unknown package.
     */
    private static Drawable getOriginAppIcon(Context context, String pkg, int cornerRadius) {
        try {
            if (sPM == null) {
                sPM = context.getPackageManager();
            }
            ApplicationInfo appInfo = sPM.getApplicationInfo(pkg, 0);
            Resources resApk = sPM.getResourcesForApplication(pkg);
            return convertRoundedCorner(context, resApk.getDrawable(appInfo.icon, null), cornerRadius);
        } catch (Exception e) {
            DebugLog.e(TAG, "getOriginAppIcon", e);
            return null;
        }
    }

    /**
     * Raw OS version code from OplusBuild; every version threshold check in this class goes
     * through here and logs once per call.
     */
    public static int getOsVersion() {
        int osVersion = OplusBuild.getOplusOSVERSION();
        DebugLog.d(TAG, "getOsVersion", "osVersion = " + osVersion);
        return osVersion;
    }

    /**
     * Themes an icon obtained elsewhere for a recommended package. Theming is keyed on pkg rather
     * than this app's package, and the unchanged netDrawable is returned if theming throws.
     */
    public static Drawable getRecommendIcon(String pkg, Drawable netDrawable) {
        DebugLog.d(TAG, "getRecommendIcon pkg =" + pkg + ", netDrawable = " + netDrawable);
        try {
            if (DataCache.isColorOSTheme()) {
                return getZoomDrawableIfNeed(FeatureUtil.getThemedIcon(App.sContext.getPackageManager(), pkg, netDrawable, false));
            }
            Bitmap icon = OplusConvertIcon.convertIconBitmap(netDrawable, App.sContext.getResources(), true);
            return new BitmapDrawable(App.sContext.getResources(), icon);
        } catch (Exception e) {
            DebugLog.e(TAG, "getRecommendIcon", e);
            return netDrawable;
        }
    }

    /**
     * Resolves the best MAIN/LAUNCHER activity inside one package; null means the package has no
     * launchable activity visible to the cached PackageManager.
     */
    public static ResolveInfo getResolveInfo(Context context, String packageName) {
        if (sPM == null) {
            sPM = context.getPackageManager();
        }
        Intent mainIntent = new Intent();
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.setPackage(packageName);
        return sPM.resolveActivity(mainIntent, 0);
    }

    /**
     * Same intent as getResolveInfo, but returns every matching launcher activity instead of only
     * the best one.
     */
    public static List<ResolveInfo> getResolveInfoList(Context context, String packageName) {
        if (sPM == null) {
            sPM = context.getPackageManager();
        }
        Intent mainIntent = new Intent();
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.setPackage(packageName);
        return sPM.queryIntentActivities(mainIntent, 0);
    }

    /**
     * Returns the icon for an entry's activity when one is set, otherwise for its package. It
     * falls back to the launcher's activity info when the PackageManager lookup fails, for example
     * for cloned apps. It returns null when no icon is found or anything throws.
     */
    public static Drawable getThemedAppIcon(EntryBean bean) {
        Drawable drawable;
        try {
            if (sPM == null) {
                sPM = App.sContext.getPackageManager();
            }
            try {
                if (!TextUtils.isEmpty(bean.getActivity())) {
                    drawable = sPM.getActivityIcon(new ComponentName(bean.getPkg(), bean.getActivity()));
                } else {
                    drawable = sPM.getApplicationIcon(bean.getPkg());
                }
            } catch (Exception e) {
                // The fallback passes isCloned, so a cloned entry can resolve through the launcher
                // proxy even when the PackageManager lookup failed.
                LauncherActivityInfo info = LauncherAppProxy.INSTANCE.findLauncherActivityInfo(bean.getPkg(), bean.getActivity(), bean.isCloned());
                if (info != null) {
                    // Density 0 asks LauncherActivityInfo for the icon at the default density.
                    drawable = info.getIcon(0);
                } else {
                    drawable = null;
                }
            }
            if (drawable == null) {
                return null;
            }
            // Only the ColorOS theme path wraps adaptive icons; other themes get the drawable
            // exactly as loaded.
            if (DataCache.isColorOSTheme()) {
                DebugLog.d(TAG, "getThemedAppIcon", "use ColorOS theme, alias = " + formatPkgName(bean.getPkg()) + " width " + drawable.getIntrinsicWidth() + " height " + drawable.getIntrinsicHeight());
                return getZoomDrawableIfNeed(drawable);
            }
            return drawable;
        } catch (Exception e) {
            DebugLog.e(TAG, "getThemedAppIcon Exception pkg = " + formatPkgName(bean.getPkg()) + e.getMessage());
            return null;
        }
    }

    /**
     * Themes a tool icon under ColorOS or converts it to a bitmap otherwise; the original icon is
     * returned if either step throws.
     */
    public static Drawable getToolIcon(Drawable icon) {
        try {
            if (DataCache.isColorOSTheme()) {
                return getZoomDrawableIfNeed(FeatureUtil.getThemedIcon(App.sContext.getPackageManager(), App.sContext.getPackageName(), icon, false));
            }
            Bitmap bmIcon = OplusConvertIcon.convertIconBitmap(icon, App.sContext.getResources(), true);
            return new BitmapDrawable(App.sContext.getResources(), bmIcon);
        } catch (Exception e) {
            DebugLog.e(TAG, "getToolIcon", e);
            return icon;
        }
    }

    /**
     * Returns only the class name of the top activity, or an empty string when there is none or
     * the remote call fails.
     */
    public static String getTopActivity() {
        String topClassName = "";
        OplusActivityManager oplusActivityManager = new OplusActivityManager();
        try {
            ComponentName topComponent = oplusActivityManager.getTopActivityComponentName();
            if (topComponent != null) {
                topClassName = topComponent.getClassName();
            }
        } catch (RemoteException e) {
            DebugLog.e(TAG, "getTopActivity", e);
        }
        return topClassName;
    }

    /**
     * Like getTopActivity but returns the whole ComponentName, with null on RemoteException.
     */
    public static ComponentName getTopComponentName() {
        OplusActivityManager oplusActivityManager = new OplusActivityManager();
        try {
            return oplusActivityManager.getTopActivityComponentName();
        } catch (RemoteException e) {
            DebugLog.e(TAG, "getTopComponentName", e);
            return null;
        }
    }

    // Returns the first top app that is not in zoom window mode, or null.
    public static ApplicationInfo getTopFullScreenAppInfo() {
        // Works only on display-0 entries, because getAllTopAppInfo has already filtered the
        // others out.
        ApplicationInfo applicationInfo;
        List<OplusAppInfo> appInfoList = getAllTopAppInfo();
        if (appInfoList != null) {
            applicationInfo = null;
            Iterator<OplusAppInfo> it = appInfoList.iterator();
            while (true) {
                if (it.hasNext()) {
                    OplusAppInfo appInfo = it.next();
                    // The candidate is assigned before its mode is checked, so when every entry is
                    // a zoom window the else branch must reset it to null.
                    applicationInfo = appInfo.appInfo;
                    if (appInfo.windowingMode != WINDOWING_MODE_ZOOM) {
                        break;
                    }
                } else {
                    applicationInfo = null;
                    break;
                }
            }
        } else {
            applicationInfo = null;
        }
        DebugLog.d(TAG, "getTopAppInfo", "result: " + applicationInfo);
        return applicationInfo;
    }

    /**
     * An empty string, not null, means no full-screen app was found.
     */
    public static String getTopFullScreenPkg() {
        ApplicationInfo appInfo = getTopFullScreenAppInfo();
        String result = appInfo == null ? "" : appInfo.packageName;
        DebugLog.d(TAG, "getTopPkg", "pkg: " + formatPkgName(result));
        return result;
    }

    /**
     * Same theming as getToolIcon except that the themed result is not passed through
     * getZoomDrawableIfNeed, and a failure returns null instead of the input.
     */
    public static Drawable getPriviVexIcon(Drawable icon) {
        try {
            if (DataCache.isColorOSTheme()) {
                return FeatureUtil.getThemedIcon(App.sContext.getPackageManager(), App.sContext.getPackageName(), icon, false);
            }
            Bitmap bmIcon = OplusConvertIcon.convertIconBitmap(icon, App.sContext.getResources(), true);
            return new BitmapDrawable(App.sContext.getResources(), bmIcon);
        } catch (Exception e) {
            DebugLog.e(TAG, "getToolIcon", e);
            return null;
        }
    }

    /**
     * Returns 0 when the package cannot be looked up, so callers cannot tell a failure from uid 0.
     */
    public static int getUidFromPkg(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info.uid;
        } catch (Exception e) {
            DebugLog.e(TAG, "getUidFromPkg Exception = " + e.getMessage());
            return 0;
        }
    }

    /**
     * Below platform SDK_VERSION 34, adaptive icons are wrapped in OplusAdaptiveIconDrawable; at
     * 34 and above, or for non-adaptive drawables, the input is returned unchanged.
     */
    public static Drawable getZoomDrawableIfNeed(Drawable oplusDrawable) {
        if (!is15andUpper() && (oplusDrawable instanceof AdaptiveIconDrawable)) {
            return new OplusAdaptiveIconDrawable(oplusDrawable);
        }
        return oplusDrawable;
    }

    /**
     * Resolves the package's uid through App.sContext, which gives 0 when the package is unknown,
     * and forwards both values to the OplusActivityManager call.
     */
    public static void handleAppFromControlCenter(String pkg) {
        int uid = getUidFromPkg(App.sContext, pkg);
        DebugLog.d(TAG, "handleAppFromControlCenter ");
        handleAppFromControlCenterForQ(pkg, uid);
    }

    /**
     * Looks up the manager class by name through reflection and invokes its
     * handleAppFromControlCenter(String, int); a missing class or method is only logged.
     */
    private static void handleAppFromControlCenterDefault(String pkg, int uid) {
        try {
            Class<?> oppoActivityManagerClass = Class.forName("android.app.OppoActivityManager");
            Constructor<?> oppoActivityManagerInstance = oppoActivityManagerClass.getConstructor(new Class[0]);
            Object object = oppoActivityManagerInstance.newInstance(new Object[0]);
            Method oppoActivityManagerMethod = oppoActivityManagerClass.getMethod("handleAppFromControlCenter", String.class, Integer.TYPE);
            oppoActivityManagerMethod.invoke(object, pkg, Integer.valueOf(uid));
        } catch (Exception e) {
            DebugLog.e(TAG, "handleAppFromControlCenter error: " + e.getMessage());
        }
    }

    /**
     * Any failure of the platform call is logged and swallowed, so the caller gets no signal that
     * it failed.
     */
    private static void handleAppFromControlCenterForQ(String pkg, int uid) {
        try {
            new OplusActivityManager().handleAppFromControlCenter(pkg, uid);
        } catch (Exception e) {
            DebugLog.e(TAG, "handleAppFromControlCenter e " + e);
        }
    }

    /**
     * Handles only pointer-class sources (bit 2) sending ACTION_SCROLL (8) while the list is idle.
     * It reads AXIS_VSCROLL (9) and scrolls by minus twenty times that value: a wheel value of 1.0
     * gives delta -20, which scrolls up. It returns true whether or not it scrolled.
     */
    public static boolean handleMouseEvent(MotionEvent event, RecyclerView view) {
        if ((event.getSource() & 2) != 0 && event.getAction() == 8 && view.getScrollState() == 0) {
            float axisValue = event.getAxisValue(9);
            if (axisValue != 0.0f) {
                // The cast truncates after scaling, so an axis value of 0.03 becomes 0.6 and then
                // 0, which leads to scrollBy(0, 0).
                int delta = (int) (axisValue * mVerticalScrollFactor) * -1;
                DebugLog.d(TAG, "onGenericMotionEvent", "delta = " + delta);
                if (view.canScrollVertically(delta > 0 ? 1 : -1)) {
                    view.scrollBy(0, delta);
                }
            }
        }
        return true;
    }

    /**
     * Reads the UX icon config from the current Configuration. When the configuration is missing
     * or the read throws, config stays 0 and is parsed as such.
     */
    private static IconConfig iconConfig(Context context) {
        long config = 0;
        try {
            Configuration configuration = AppPlatformUtils.getConfiguration();
            DebugLog.d(TAG, "iconConfig = " + configuration);
            if (configuration != null) {
                config = ConfigurationCompat.getUxIconConfig(configuration);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "iconConfig = " + e.getMessage());
        }
        return IconConfigParser.parseIconConfig(context.getResources(), config);
    }

    /**
     * Sends the event through the input manager; the result is only logged, and only when debug
     * logging is enabled.
     */
    public static void injectMotionEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = android.hardware.input.InputManagerGlobal.getInstance().injectInputEvent(event, 0);
        } catch (Exception e) {
            DebugLog.e(TAG, "injectMotionEvent", e);
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "injectMotionEvent", "result = " + result + " event = " + event);
        }
    }

    /**
     * At or above OPLUS_OS_14_1 (33).
     */
    public static boolean is14P1andUpper() {
        return getOsVersion() >= OPLUS_OS_14_1;
    }

    /**
     * Checks are against the platform SDK_VERSION, not getOsVersion: 35 and above for this one, 34
     * and above for is15andUpper.
     */
    public static boolean is15P1andUpper() {
        return OplusBuild.VERSION.SDK_VERSION >= 35;
    }

    public static boolean is15andUpper() {
        return OplusBuild.VERSION.SDK_VERSION >= 34;
    }

    /**
     * Returns true only for lock task mode 2, which is ActivityManager.LOCK_TASK_MODE_PINNED; full
     * lock task mode and the unlocked state give false.
     */
    public static boolean isActivityPinned(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager == null) {
            return false;
        }
        int lockTaskModeState = manager.getLockTaskModeState();
        DebugLog.d(TAG, "isActivityPinned", "state: " + lockTaskModeState);
        if (lockTaskModeState == 2) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether pkg already has a visible task for the target user on display 0. When it finds
     * one, the method records the task's multi-instance, clone-window and flexible flags in info
     * and returns true. A match on another display sets only the other-display flag and returns
     * false. Entries are scanned in list order and the first match decides. Any exception gives
     * false.
     */
    public static boolean isAlreadyOpenedInTop(String pkg, boolean openClone, Bundle info) {
        try {
            List<OplusAppInfo> appInfoList = new OplusActivityManager().getAllTopAppInfos();
            if (appInfoList == null || appInfoList.size() <= 0) {
                DebugLog.w(TAG, "isAlreadyOpenedInTop: there is no top activity");
                return false;
            }
            // User 999 is used for cloned launches; otherwise the current user is compared with
            // each task's user id.
            int currentUserId = openClone ? 999 : AppPlatformUtils.getCurrentUser(false);
            int size = appInfoList.size();
            for (int i = 0; i < size; i++) {
                OplusAppInfo appInfo = appInfoList.get(i);
                if (appInfo != null) {
                    boolean isInsensibleTask = false;
                    boolean isFlexibleTask = false;
                    boolean isSupportMultiInstanceSplit = false;
                    ComponentName rootActivity = null;
                    ComponentName originActivity = null;
                    boolean isSupportCloneWindow = false;
                    // Without an extension bundle, the root activity stays null and the app's own
                    // package is compared below, and all three flags stay false.
                    if (appInfo.extension != null) {
                        rootActivity = appInfo.extension.getParcelable(ROOT_APP_NAME, ComponentName.class);
                        originActivity = appInfo.extension.getParcelable(ORIGIN_APP_NAME, ComponentName.class);
                        isInsensibleTask = appInfo.extension.getBoolean(IS_INSENSIBLE_TASK, false);
                        // The per-app flags are read only when the task's own package equals pkg,
                        // so a task matched through the safe center branch below may report these
                        // flags as false.
                        if (TextUtils.equals(appInfo.appInfo.packageName, pkg)) {
                            isSupportMultiInstanceSplit = appInfo.extension.getBoolean(KEY_FLEXIBLE_SPLIT_SUPPORT_MULTI_INSTANCE, false);
                            isSupportCloneWindow = appInfo.extension.getBoolean(KEY_SUPPORT_CLONE_WINDOW, false);
                            int taskState = appInfo.extension.getInt(FLEXIBLE_TASK_STATE, 0);
                            // Either of the two flexible state values marks the task as flexible;
                            // the default 0 does not.
                            if (taskState == FLEXIBLE_READY_STATE || taskState == FLEXIBLE_TILING_STATE) {
                                isFlexibleTask = true;
                            }
                            DebugLog.d(TAG, "checkAppInfoParam isSupportMultiInstanceSplit:" + isSupportMultiInstanceSplit + " isSupportCloneWindow:" + isSupportCloneWindow + " isFlexibleTask:" + isFlexibleTask);
                        }
                    }
                    // The user id is derived from the task's uid. A null appInfo here throws, and
                    // the outer catch turns that into false.
                    int appUserId = UserHandleCompat.getUserId(appInfo.appInfo.uid);
                    // Apps launched through the safe center are matched by their origin activity.
                    if (rootActivity != null && originActivity != null && SAFECENTER_PKG_NAME.equals(rootActivity.getPackageName())) {
                        String originPackageName = originActivity.getPackageName();
                        DebugLog.d(TAG, " rootPackageName-safecenter " + formatPkgName(originPackageName) + "  userid = " + currentUserId + " id = " + appUserId);
                        if (!TextUtils.equals(originPackageName, pkg) || currentUserId != appUserId || isInsensibleTask) {
                            continue;
                        }
                    } else if (!TextUtils.equals(rootActivity == null ? appInfo.appInfo.packageName : rootActivity.getPackageName(), pkg) || currentUserId != appUserId || isInsensibleTask) {
                        continue;
                    }
                    // A matching task on a non-zero display is reported as not open here; info
                    // only records whether that display id is at least MIRAGE_ID_BASE.
                    if (appInfo.displayId != 0) {
                        if (info != null) {
                            info.putBoolean(KEY_IS_APP_OPENED_ON_OTHER_DISPLAY, appInfo.displayId >= MIRAGE_ID_BASE);
                        }
                        return false;
                    }
                    if (info != null) {
                        info.putBoolean(KEY_IS_APP_SUPPORT_MULTI_INSTANCE_SPLIT, isSupportMultiInstanceSplit);
                        info.putBoolean(KEY_SUPPORT_CLONE_WINDOW, isSupportCloneWindow);
                        info.putBoolean(IS_FLEXIBLE_TASK, isFlexibleTask);
                    }
                    if (DebugLog.isDebuggable()) {
                        DebugLog.d(TAG, "isAlreadyOpenedInTop", formatPkgName(pkg) + " is active, return!");
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            DebugLog.e(TAG, "isAlreadyOpenedInTop", e);
            return false;
        }
    }

    /**
     * skipException selects which query runs: true queries activities and false queries services
     * for the package and action. Returns false when nothing matches or the query throws.
     */
    public static boolean isAppActionAvailable(String packageName, String action, boolean skipException) {
        List<ResolveInfo> appList = null;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(action);
        try {
            if (sPM == null) {
                sPM = App.sContext.getPackageManager();
            }
            if (skipException) {
                appList = sPM.queryIntentActivities(intent, 0);
            } else {
                appList = sPM.queryIntentServices(intent, 0);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isAppActionAvailable", e);
        }
        if (appList == null || appList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * True as soon as any launcher activity of the package has a package name; an empty result
     * list gives false.
     */
    public static boolean isAppActivityEnable(Context context, String pkg) {
        for (ResolveInfo resolveInfo : getResolveInfoList(context, pkg)) {
            if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                return true;
            }
        }
        DebugLog.d(TAG, "isAppActivityEnable", "resolveInfo is null");
        return false;
    }

    /**
     * Enabled states 2, 3 and 4 (DISABLED, DISABLED_USER, DISABLED_UNTIL_USED) count as disabled.
     * Default and enabled count as not disabled, and so does any lookup failure.
     */
    public static boolean isAppComponentDisabled(ComponentName componentName) {
        try {
            if (sPM == null) {
                sPM = App.sContext.getPackageManager();
            }
            int result = sPM.getComponentEnabledSetting(componentName);
            if (!(result == 2 || result == 3)) {
                if (result != 4) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "isAppComponentDisabled error", e);
            return false;
        }
    }

    /**
     * A normal app is disabled when its application enabled state is 2, 3 or 4. A cloned app
     * counts as disabled when it is missing from the multi-app list. Failures give false.
     */
    private static boolean isAppDisabled(Context context, String pkg, boolean isCloned) {
        try {
            if (!isCloned) {
                if (sPM == null) {
                    sPM = context.getPackageManager();
                }
                int state = sPM.getApplicationEnabledSetting(pkg);
                DebugLog.d(TAG, "isAppDisabled state is: " + state);
                return state == 2 || state == 3 || state == 4;
            }
            return !isAppInstalled(context, pkg, isCloned);
        } catch (Exception e) {
            DebugLog.e(TAG, "isAppDisabled error", e);
            return false;
        }
    }

    /**
     * Checked only when the disable-app feature option is on; with the option off, the method
     * reports not frozen without asking the platform.
     */
    private static boolean isAppFreezed(Context context, String pkg, boolean isCloned) {
        boolean isFreezed = false;
        if (CommonFeatureOption.sIsDisableAppSupport) {
            if (sOPM == null) {
                sOPM = new OplusPackageManager(context);
            }
            try {
                int user = isCloned ? 999 : AppPlatformUtils.getCurrentUser(false);
                // State 2 from the freeze query is the only value treated as frozen, for user 999
                // when cloned or for the current user otherwise.
                if (2 == sOPM.getOplusFreezePackageState(pkg, user)) {
                    isFreezed = true;
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "isAppFreezed", e);
            }
        } else {
            DebugLog.d(TAG, "isAppFreezed", "DISABLE_APP_SUPPORT");
        }
        return isFreezed;
    }

    /**
     * Cloned apps are checked against the multi-app list for user 0; other apps count as installed
     * when getPackageInfo succeeds. A null context gives false before sPM is touched.
     */
    public static boolean isAppInstalled(Context context, String pkg, boolean isCloned) {
        boolean isInstalled = false;
        if (context == null) {
            return false;
        }
        if (sPM == null) {
            sPM = context.getPackageManager();
        }
        if (isCloned) {
            isInstalled = OplusMultiAppManager.getInstance().getMultiAppList(0).contains(pkg);
        } else {
            try {
                if (sPM.getPackageInfo(pkg, 0) != null) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.d(TAG, "isAppInstalled", formatPkgName(pkg) + " not found");
            }
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isAppInstalled", "result = " + isInstalled + ", pkg:" + formatPkgName(pkg) + ", isCloned:" + isCloned);
        }
        return isInstalled;
    }

    /**
     * Combines the two checks: an app is unavailable only when it is disabled and not frozen. For
     * example, disabled true and frozen true gives false, and disabled true and frozen false gives
     * true.
     */
    public static boolean isAppUnavailable(Context context, String pkg, boolean isCloned) {
        if (sPM == null) {
            sPM = context.getPackageManager();
        }
        boolean isDisabled = isAppDisabled(context, pkg, isCloned);
        boolean isFreezed = isAppFreezed(context, pkg, isCloned);
        boolean disabled = isDisabled && !isFreezed;
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isAppUnavailable", "result = " + disabled + ", pkg = " + formatPkgName(pkg) + ", isCloned = " + isCloned + ", isDisable = " + isDisabled + ", isFreeze = " + isFreezed);
        }
        return disabled;
    }

    /**
     * Returns true without any check.
     */
    public static boolean isAtLeastR() {
        return true;
    }

    /**
     * Same test as is15andUpper: platform SDK_VERSION at least 34.
     */
    public static boolean isColorOSPlatform15() {
        return OplusBuild.VERSION.SDK_VERSION >= 34;
    }

    /**
     * A custom theme is icon config theme value 3; a null parse result gives false.
     */
    public static boolean isCustomTheme(Context context) {
        IconConfig config = iconConfig(context);
        return config != null && config.getTheme() == 3;
    }

    // Decided by the first app in a fullscreen-like windowing mode.
    public static boolean isHomeVisible(List<OplusAppInfo> appInfoList) {
        // Null entries and entries in other windowing modes are skipped. The first entry in mode
        // 1, 120, 3 or 4 ends the scan, and the result is true only if that entry's package is the
        // launcher package.
        boolean isVisible = false;
        if (appInfoList == null) {
            return false;
        }
        Iterator<OplusAppInfo> it = appInfoList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            OplusAppInfo appInfo = it.next();
            if (appInfo != null) {
                if (appInfo.windowingMode != 1) {
                    if (appInfo.windowingMode != WINDOWING_MODE_PARALLEL) {
                        if (appInfo.windowingMode != 3) {
                            if (appInfo.windowingMode != 4) {
                                continue;
                            }
                        }
                    }
                }
                if (appInfo.appInfo != null && Consts.PKG_LAUNCHER.equals(appInfo.appInfo.packageName)) {
                    isVisible = true;
                }
                DebugLog.d(TAG, "isHomeVisible = " + isVisible);
                return isVisible;
            }
        }
        return isVisible;
    }

    /**
     * Reports the split-screen manager's state and returns false if the query throws.
     */
    public static boolean isInMultiWindowMode() {
        try {
            return OplusSplitScreenManager.getInstance().isInSplitScreenMode();
        } catch (Exception e) {
            DebugLog.e(TAG, "isInMultiWindowMode e=", e);
            return false;
        }
    }

    /**
     * All three conditions must hold: the icon config uses dark-mode icons, the night mode check
     * on the context passes, and the theme value is 2.
     */
    public static boolean isIndividualizeDarkMode(Context context) {
        IconConfig config = iconConfig(context);
        return config != null && config.isDarkModeIcon() && ConfigTask.isNightMode(context) && config.getTheme() == 2;
    }

    /**
     * True when no MAIN/LAUNCHER activity resolves for the package. This uses App.sContext
     * directly rather than the cached sPM.
     */
    public static boolean isLauncherDisable(String pkgName) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.setPackage(pkgName);
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager pm = App.sContext.getPackageManager();
        return pm.resolveActivity(intent, 0) == null;
    }

    /**
     * Thresholds on getOsVersion: below 29 for this one, below 30 for isLowerOS14, and above 25
     * for isOS13.
     */
    public static boolean isLowerOS13P2() {
        return getOsVersion() < OPLUS_OS_13_2;
    }

    public static boolean isLowerOS14() {
        return getOsVersion() < OPLUS_OS_14_0;
    }

    /**
     * Boxed counterpart of getMetaDataVersionByPackage. A missing key, missing meta-data or an
     * unknown package all give false.
     */
    public static Boolean isMetaDataSupportByPackage(String packageName, String key) {
        boolean result = false;
        try {
            PackageManager pm = App.sContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 128);
            if (info != null) {
                result = info.metaData.getBoolean(key);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isMetaDataSupportByPackage error", e);
        }
        DebugLog.d(TAG, "isMetaDataSupportByPackage = " + key + " " + result);
        return Boolean.valueOf(result);
    }

    /**
     * Needs an active network that reports itself available and whose capabilities include
     * NET_CAPABILITY_VALIDATED (16); a missing ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable() {
        NetworkCapabilities networkCapabilities;
        DebugLog.d(TAG, "isNetworkAvailable");
        ConnectivityManager connectivityManager = (ConnectivityManager) App.sContext.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable() || (networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())) == null || !networkCapabilities.hasCapability(16)) {
            return false;
        }
        return true;
    }

    public static boolean isOS13() {
        return getOsVersion() > OPLUS_OS_12_2;
    }

    /**
     * Based on the first API level the device shipped with, 33 or later. A property read failure
     * is treated as true.
     */
    public static boolean isOS13NewUser() {
        try {
            if (SystemPropertiesCompat.getInt("ro.product.first_api_level", 0) >= 33) {
                return true;
            }
            return false;
        } catch (Exception e) {
            DebugLog.e(TAG, "first_api_level", e);
            return true;
        }
    }

    /**
     * Applies only to the OPPO brand. It is true when the series name starts with A; otherwise the
     * market name is searched for a word made of A followed by a digit.
     */
    public static boolean isOppoASeriesPhone() {
        String brand = DeviceInfoModel.instance.getProductBrand();
        DebugLog.d(TAG, "getProductBrand = " + brand);
        if (!"OPPO".equals(brand)) {
            return false;
        }
        String seriesName = DeviceInfoModel.instance.getSeriesName();
        DebugLog.d(TAG, "getSeriesName = " + seriesName);
        // For example, series name "A" or "A5x" returns true here before the market name is read.
        if (seriesName != null && ("A".equals(seriesName) || seriesName.startsWith("A"))) {
            return true;
        }
        String marketName = DeviceInfoModel.instance.getMarketName();
        DebugLog.d(TAG, "marketName = " + DeviceInfoModel.instance.getMarketName());
        // A market name word such as "A5" marks an A series phone.
        return !TextUtils.isEmpty(marketName) && Arrays.stream(marketName.split("\\s+")).anyMatch(word -> word.startsWith("A") && word.length() > 1 && Character.isDigit(word.charAt(1)));
    }

    /**
     * True when entry index is the last one or the next entry is not in WINDOWING_MODE_PARALLEL. For
     * modes [120, 120], index 0 gives false and index 1 gives true, so of two adjacent parallel
     * entries the later one is picked.
     */
    private static boolean isParallel(int index, List<OplusAppInfo> appInfoList) {
        // A null next entry makes the result false, so an entry followed by null is not picked.
        return index + 1 == appInfoList.size() || (index + 1 < appInfoList.size() && appInfoList.get(index + 1) != null && appInfoList.get(index + 1).windowingMode != WINDOWING_MODE_PARALLEL);
    }

    /**
     * Exact, case-sensitive match on the product brand from DeviceInfoModel.
     */
    public static boolean isRealMeProduct() {
        String brand = DeviceInfoModel.instance.getProductBrand();
        return "REALME".equals(brand);
    }

    /**
     * Asks the split-screen manager for the minimized-change status bundle; a missing bundle, a
     * missing key or a failure gives false.
     */
    public static boolean isSplitScreenMinimized() {
        boolean isMinimized = false;
        try {
            BaseBundle bundle = OplusSplitScreenManager.getInstance().getSplitScreenStatus("splitScreenMinimizedChange");
            if (bundle != null) {
                isMinimized = bundle.getBoolean("isMinimized", false);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isSplitScreenMinimized e=", e);
        }
        DebugLog.d(TAG, "isMinimized =" + isMinimized);
        return isMinimized;
    }

    /**
     * SHORTCUT entries never support zoom. TOOL entries ask the tool registry by alias. All others
     * ask the zoom manager by package.
     */
    public static boolean isSupportZoomWindow(EntryBean entry, Boolean needToast) {
        if (entry.getType() == EntryBean.Type.SHORTCUT) {
            return false;
        }
        if (entry.getType() == EntryBean.Type.TOOL) {
            // TOOL entries are looked up by alias only, and the tool's own flag is returned
            // without asking the zoom manager.
            return ToolEntryHelper.getActiveInstance().getToolByAlias(entry.getAlias()).isSupportZoomWindow();
        }
        return isSupportZoomWindow(entry.getPkg(), needToast, Boolean.valueOf(entry.isCloned()));
    }

    /**
     * Shows the dot only for TOOL entries with a positive design version whose stored value is
     * still the default marker. With design version 3, a stored -2 gives true. Once
     * resetToolDesignUpdateDotRemind stores 3, the result is false.
     */
    public static boolean isToolDesignUpdateDotRemind(EntryBean entry) {
        if (entry == null || entry.getType() != EntryBean.Type.TOOL || entry.getDesignVersion() <= 0) {
            return false;
        }
        int remindVersion = TipsStore.instance.getInt(entry.getAlias() + DESIGN_UPDATE_DOT_SUFFIX);
        // Because the design version is positive here, the second comparison always holds once the
        // first does; the result follows the stored marker alone.
        return remindVersion == TOOL_UPDATE_DEFAULT_VERSION && remindVersion < entry.getDesignVersion();
    }

    /**
     * Same rule as the dot reminder, but it uses the shimmer key, so the two reminders are cleared
     * independently.
     */
    public static boolean isToolDesignUpdateShimmerRemind(EntryBean entry) {
        if (entry == null || entry.getType() != EntryBean.Type.TOOL || entry.getDesignVersion() <= 0) {
            return false;
        }
        int remindVersion = TipsStore.instance.getInt(entry.getAlias() + DESIGN_UPDATE_SHIMMER_SUFFIX);
        return remindVersion == TOOL_UPDATE_DEFAULT_VERSION && remindVersion < entry.getDesignVersion();
    }

    public static boolean isTopAppZoomWindow() {
        boolean isZoomWindow = false;
        try {
            OplusZoomWindowInfo zoomWindowInfo = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState();
            // True only when the zoom manager reports a current zoom window that is shown.
            if (!(zoomWindowInfo == null || !zoomWindowInfo.windowShown)) {
                isZoomWindow = true;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isTopAppZoomWindow", e);
        }
        DebugLog.d(TAG, "isTopAppZoomWindow", "result: " + isZoomWindow);
        return isZoomWindow;
    }

    /**
     * Sends a scene action to the resource manager using the given name and parameter; nothing is
     * sent when no manager instance is returned.
     */
    public static void notifyFrequencyIncrease(String name, int param1) {
        OplusResourceManager manager = OplusResourceManager.getInstance(CalvoVoUtils.class);
        if (manager != null) {
            OrmsSaParam param = new OrmsSaParam("", name, param1);
            manager.ormsSetSceneAction(param);
        }
    }

    /**
     * Vibrates only when the haptic feedback switch reports on. A missing linear motor service is
     * logged, and any exception is swallowed.
     */
    @SuppressLint({"WrongConstant"})
    public static void performVibrate(Context context) {
        try {
            if (!HapticFeedbackObserver.getInstance().isHapticFeedbackOn()) {
                DebugLog.d(TAG, "performVibrate", "HapticFeedback switch is off");
                return;
            }
            LinearmotorVibrator vibrator = (LinearmotorVibrator) context.getSystemService("linearmotor");
            if (vibrator == null) {
                DebugLog.e(TAG, "performVibrate: LinearmotorVibrator service not available");
            } else {
                // Plays a one-shot waveform effect, with no loop, using the effect type and usage
                // hint values set here.
                vibrator.vibrate(new WaveformEffect.Builder().setEffectType(1).setEffectLoop(false).setUsageHint(13).build());
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "performVibrate: " + e);
        }
    }

    /**
     * Arms both reminders for a tool path by storing the default marker under the dot key and the
     * shimmer key; an empty path is ignored.
     */
    public static void resetToolDesignUpdateDefault(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TipsStore.instance.putInt(path + DESIGN_UPDATE_DOT_SUFFIX, TOOL_UPDATE_DEFAULT_VERSION);
        TipsStore.instance.putInt(path + DESIGN_UPDATE_SHIMMER_SUFFIX, TOOL_UPDATE_DEFAULT_VERSION);
    }

    /**
     * Clears the dot reminder by storing the entry's current design version in place of the
     * marker; non-tool entries or entries with no positive version are left alone.
     */
    public static void resetToolDesignUpdateDotRemind(EntryBean entry) {
        if (entry != null && entry.getType() == EntryBean.Type.TOOL && entry.getDesignVersion() > 0) {
            TipsStore.instance.putInt(entry.getAlias() + DESIGN_UPDATE_DOT_SUFFIX, entry.getDesignVersion());
        }
    }

    /**
     * Shimmer counterpart of resetToolDesignUpdateDotRemind, writing only the shimmer key.
     */
    public static void resetToolDesignUpdateShimmerRemind(EntryBean entry) {
        if (entry != null && entry.getType() == EntryBean.Type.TOOL && entry.getDesignVersion() > 0) {
            TipsStore.instance.putInt(entry.getAlias() + DESIGN_UPDATE_SHIMMER_SUFFIX, entry.getDesignVersion());
        }
    }

    /**
     * Asks the zoom manager whether the named package or component supports zoom mode for user 999
     * when cloned, or the current user otherwise. Null Boolean arguments throw inside the try and
     * give false.
     */
    public static boolean isSupportZoomWindow(String componentName, Boolean needToast, Boolean isCloned) {
        boolean isSupported = false;
        try {
            int user = isCloned.booleanValue() ? 999 : AppPlatformUtils.getCurrentUser(false);
            Bundle flexibleExtra = null;
            // When needToast is true, a bundle is passed with the unsupported-toast key set to
            // false; otherwise the extra is null.
            if (needToast.booleanValue()) {
                flexibleExtra = new Bundle();
                flexibleExtra.putBoolean(KEY_FLEXIBLE_TASK_SHOW_UNSUPPORTED_TOAST, false);
            }
            isSupported = OplusZoomWindowManager.getInstance().isSupportZoomMode(componentName, user, CALL_PKG_NAME, flexibleExtra);
            DebugLog.d(TAG, componentName + " isSupportZoomWindow : " + isSupported);
        } catch (Exception e) {
            DebugLog.e(TAG, "isSupportZoomWindow", e);
        }
        return isSupported;
    }

    /**
     * Prefers the label of the launcher activity and falls back to the application label. An empty
     * string means the package is unknown or the lookup failed.
     */
    private static String getAppName(Context context, String pkg) {
        String appName = null;
        try {
            if (sPM == null) {
                sPM = context.getPackageManager();
            }
            // getApplicationInfo throws for an unknown package, so the method falls through to the
            // empty result without trying getResolveInfo.
            ApplicationInfo appInfo = sPM.getApplicationInfo(pkg, 128);
            ResolveInfo resolveInfo = getResolveInfo(context, pkg);
            if (resolveInfo != null) {
                appName = getAppOrActivityName(resolveInfo, sPM);
                DebugLog.d(TAG, "getAppName resolveInfo label = " + appName);
            } else if (appInfo != null) {
                appName = appInfo.loadLabel(sPM).toString();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getAppName", e);
        }
        return Optional.ofNullable(appName).orElse("");
    }

    /**
     * Package, channel id and fixed notification id used by the app platform check and its
     * notification; the fixed id makes a new post replace an earlier one.
     */
    private static final String APP_PLATFORM_PKG = "com.oplus.appplatform";
    private static final String APP_PLATFORM_CHANNEL = "app_platform";
    private static final int APP_PLATFORM_NOTIFICATION_ID = 1101;

    /**
     * The app platform package counts as unavailable when it is missing or disabled.
     */
    public static boolean isAppPlatFormUnavailable(Context context) {
        try {
            // Only NameNotFoundException is caught here; it stands for a missing package and gives
            // true.
            return !context.getPackageManager().getApplicationInfo(APP_PLATFORM_PKG, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Posts a notification that opens the app platform's details page, where it can be enabled.
     */
    public static void showAppPlatFormErrorNotification(Context context) {
        // Returns silently when no NotificationManager is available.
        android.app.NotificationManager nm = context.getSystemService(android.app.NotificationManager.class);
        if (nm == null) {
            return;
        }
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every post is harmless; the channel name reuses the title string.
        nm.createNotificationChannel(new android.app.NotificationChannel(APP_PLATFORM_CHANNEL,
                context.getString(R.string.app_platform_unavailable_title),
                android.app.NotificationManager.IMPORTANCE_HIGH));
        // Opens the system application details screen for the app platform package.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", APP_PLATFORM_PKG, null));
        // NEW_TASK is needed because the activity is started from outside an activity context,
        // through the notification's PendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.app.Notification notification = new android.app.Notification.Builder(context, APP_PLATFORM_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_platform_unavailable_title))
                .setContentText(context.getString(R.string.app_platform_unavailable_text))
                .setContentIntent(android.app.PendingIntent.getActivity(context, 0, intent,
                        android.app.PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // Posting with the fixed id replaces any earlier copy, and auto-cancel removes the
        // notification once it is tapped.
        nm.notify(APP_PLATFORM_NOTIFICATION_ID, notification);
    }
}

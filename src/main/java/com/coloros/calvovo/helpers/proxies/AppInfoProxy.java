/*
 * Keeps launchable apps and cloned apps as AppInfo records, and keeps that list current as
 * packages are added, updated or removed. preload must run before reload. It fills the
 * hidden-package list and the set of packages that have launcher activities, and reload's
 * availability filter only accepts packages in that set. Package and clone callbacks inherited
 * from DataProxy add, relabel or drop records. Newly available apps are also pushed into AppProxy
 * so its entry beans follow. The instance is a process-wide singleton created by initInstance and
 * cleared by destroy.
 */
package com.coloros.calvovo.helpers.proxies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.AppEntryHelper;
import com.coloros.calvovo.helpers.MultiAppHelper;
import com.coloros.calvovo.models.AppInfo;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.compat.d.b_2;
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * app info proxy
 */
public class AppInfoProxy extends DataProxy<AppInfo> {
    private static final String TAG = "AppInfoProxy";

    /**
     * Volatile so that the double-checked creation in initInstance hands other threads a fully
     * built instance.
     */
    private static volatile AppInfoProxy sInstance;

    /**
     * Returns null until initInstance has run, and again after destroy, so callers check the
     * result before use.
     */
    public static AppInfoProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "AppInfoProxy sInstance has not init");
        }

        return sInstance;
    }

    public static AppInfoProxy initInstance() {
        if (sInstance == null) {
            synchronized (AppInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new AppInfoProxy();
                }
            }
        }

        return sInstance;
    }

    /**
     * Called from destroy so the next initInstance builds a fresh instance instead of reusing a
     * cleared one.
     */
    private static void release() {
        sInstance = null;
    }

    /**
     * Package names that currently have at least one launcher activity, and isAppAvailable
     * requires membership. It is a synchronized list because addLauncherApps, removeLauncherApps
     * and setLauncherPkgs change it while loads read it.
     */
    private final List<String> mLauncherPkgs = Collections.synchronizedList(new ArrayList<>());

    /**
     * Packages never offered even when launchable; it is filled only in preload.
     */
    private final List<String> mHiddenPkgs = new ArrayList<>();

    private LauncherApps mLauncherApps;

    @Override
    public void destroy() {
        // Clears both package lists and the data, then drops the singleton, so later use needs
        // initInstance and preload again.
        super.destroy();
        mLauncherPkgs.clear();
        mHiddenPkgs.clear();
        release();
    }

    @Override
    public void preload() {
        super.preload();
        // Both lists must be filled before reload, since isAppAvailable rejects every package
        // outside mLauncherPkgs or inside mHiddenPkgs.
        initHiddenPkgs();
        initLauncherActivityInfos();
    }

    @Override
    public void reload() {
        super.reload();
        // Appends to mData without clearing it first.
        loadAllInstalledApp();
    }

    /**
     * Fixed exclusions, tested as the last step of isAppAvailable.
     */
    private void initHiddenPkgs() {
        mHiddenPkgs.add("com.android.stk");
        mHiddenPkgs.add("com.android.documentsui");
        mHiddenPkgs.add("com.coloros.screenrecorder");
    }

    private void initLauncherActivityInfos() {
        // Cleared first so a repeated preload rebuilds the set instead of growing it. On an empty
        // or failed query the set stays empty, and every regular app then fails isAppAvailable.
        mLauncherPkgs.clear();
        // A null package asks LauncherApps for every launcher activity of the chosen user.
        List<LauncherActivityInfo> activityInfos = getLauncherActivityInfos(null);
        if (activityInfos == null || activityInfos.isEmpty()) {
            DebugLog.d(TAG, "initLauncherActivityInfos() no data!");
            return;
        }

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "initLauncherActivityInfos", "activityInfos.size = " + activityInfos.size());
        }

        // Adds one entry per activity, so a package with two launcher activities appears twice;
        // contains checks are unaffected.
        activityInfos.stream()
                .map(it -> it.getApplicationInfo().packageName)
                .forEach(mLauncherPkgs::add);
    }

    /**
     * Builds the list in two passes: regular apps from a MAIN/LAUNCHER activity query, then cloned
     * apps from MultiAppHelper. Records go straight into mData, which skips DataProxy.add's
     * contains check. distinct only merges equal records within a single pass.
     */
    private void loadAllInstalledApp() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        PackageManager pm = mContext.getPackageManager();
        // With flag 0 the query returns the matching activities of the calling user, one
        // ResolveInfo per activity.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (null != resolveInfos && !resolveInfos.isEmpty()) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "loadAllInstalledApp", "resolveInfos.size = " + resolveInfos.size());
            }

            synchronized (mLock) {
                // Entries missing activity or application info are dropped before the availability
                // check. Each kept record takes its label from loadLabel and is marked not cloned.
                resolveInfos.stream()
                        .filter(it -> it != null && it.activityInfo != null
                                && it.activityInfo.applicationInfo != null
                                && isAppAvailable(it.activityInfo.applicationInfo.packageName, false))
                        .map(it -> new AppInfo(
                                String.valueOf(it.loadLabel(pm)),
                                it.activityInfo.packageName, false))
                        .distinct()
                        .forEach(mData::add);
            }
        }

        // Cloned apps are added without isAppAvailable, so neither the launcher set nor the hidden
        // list applies to them; their label comes from getAppName with the clone flag set.
        final List<String> clonedPackageNames = MultiAppHelper.getInstance().getMultiApps();
        synchronized (mLock) {
            clonedPackageNames.stream()
                    .map(it -> new AppInfo(CalvoVoUtils.getAppName(mContext, it, true), it, true))
                    .distinct()
                    .forEach(mData::add);
        }
    }

    /**
     * Returns null when anything in the lookup throws, including when mContext has not been set
     * yet; callers treat null like an empty list.
     */
    private List<LauncherActivityInfo> getLauncherActivityInfos(String packageName) {
        try {
            // The LauncherApps service is fetched on first use and cached for later calls.
            if (mLauncherApps == null) {
                mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            }
            // When b_2.a() returns 999 the handle is the field b_2.a; otherwise b_2.b turns the
            // returned value into a handle.
            final UserHandle user = b_2.a() == 999 ?
                    b_2.a :
                    b_2.b(b_2.a());

            return mLauncherApps.getActivityList(packageName, user);
        } catch (Exception e) {
            DebugLog.e(TAG, "getLauncherActivityInfos() e = ", e);
        }

        return null;
    }

    /**
     * Builds the record and tries to store it. The new object is returned even when an equal
     * record already exists and DataProxy.add leaves the list unchanged.
     */
    private AppInfo create(String pkg, boolean isClone) {
        String label = CalvoVoUtils.getAppName(mContext, pkg, isClone);

        AppInfo appInfo = new AppInfo(label, pkg, isClone);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "create", "appInfo = " + appInfo.toString());
        }

        add(appInfo);
        return appInfo;
    }

    /**
     * The checks run in this order: CalvoVoUtils.isAppUnavailable, non-empty name, launcher
     * membership, then not hidden. For example, a launchable package listed in mHiddenPkgs passes
     * the first three and fails the last. The clone flag only reaches the first check.
     */
    private boolean isAppAvailable(String pkg, boolean isClone) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isAppAvailable", "!TextUtils.isEmpty(pkg) = " + !TextUtils.isEmpty(pkg));
            DebugLog.d(TAG, "isAppAvailable", "mLauncherPkgs.contains(pkg) = " +
                    mLauncherPkgs.contains(pkg) +
                    ", !mHiddenPkgs.contains(pkg) = " +
                    !mHiddenPkgs.contains(pkg));
        }

        return !CalvoVoUtils.isAppUnavailable(mContext, pkg, isClone)
                && !TextUtils.isEmpty(pkg)
                && mLauncherPkgs.contains(pkg)
                && !mHiddenPkgs.contains(pkg);
    }

    /**
     * Refreshes one package's launcher status. With no launcher activity, or a failed lookup, the
     * package is reported unavailable to AppEntryHelper; otherwise it joins mLauncherPkgs once. It
     * never removes a package from the set.
     */
    public void addLauncherApps(String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "addLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        List<LauncherActivityInfo> activityInfos = getLauncherActivityInfos(pkg);

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "addLauncherApps", "activityInfos != null && !activityInfos.isEmpty():"
                    + (activityInfos != null && !activityInfos.isEmpty()));
        }

        if (activityInfos == null || activityInfos.isEmpty()) {
            if (AppEntryHelper.getInstance() != null) {
                AppEntryHelper.getInstance().addUnavailablePkgs(pkg);
            } else {
                DebugLog.w(TAG, "addLauncherApps AppEntryHelper has been destoryed");
            }
        } else {
            if (!mLauncherPkgs.contains(pkg)) {
                mLauncherPkgs.add(pkg);
                DebugLog.d(TAG, "addLauncherApps", "mLauncherPkgs.add(pkg) = " + CalvoVoUtils.formatPkgName(pkg));
            }
        }
    }

    /**
     * Only drops launcher membership; existing AppInfo records stay until onPackageRemoved.
     */
    public void removeLauncherApps(String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "removeLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        mLauncherPkgs.remove(pkg);
    }

    /**
     * Goes through the singleton rather than this instance. Returns null when the singleton is
     * gone or the package fails isAppAvailable; otherwise create builds the record and stores it.
     */
    AppInfo createAppInfo(String pkg, boolean isClone) {
        if (getInstance() == null) {
            return null;
        }
        return getInstance().isAppAvailable(pkg, isClone)
                ? create(pkg, isClone)
                : null;
    }

    @Override
    public void onPackageAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        // Must run before isAppAvailable, which only passes packages already in mLauncherPkgs.
        addLauncherApps(pkg);
        if (isAppAvailable(pkg, false)) {
            if (AppEntryHelper.getInstance() != null) {
                AppEntryHelper.getInstance().removeUnavailablePkgs(pkg);
            } else {
                DebugLog.w(TAG, "onPackageAdded AppEntryHelper has been destoryed");
            }
            // The record is stored in this proxy and handed to AppProxy, which wraps it in an
            // EntryBean.
            AppInfo appInfo = create(pkg, false);
            if (AppProxy.getInstance() != null) {
                AppProxy.getInstance().add(appInfo);
            }
        } else {
            if (AppEntryHelper.getInstance() != null) {
                AppEntryHelper.getInstance().addUnavailablePkgs(pkg);
            } else {
                DebugLog.w(TAG, "app not available AppEntryHelper has been destoryed");
            }
            DebugLog.d(TAG, "onPackageAdded mAppUnAvailablePkgs add pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        // Only non-cloned records match. Each removed record also drops its cached image, keyed by
        // the alias from getAliasWithCloneChecked.
        synchronized (mLock) {
            mData.removeIf(it -> {
                if (equalsPackagePkg(it.getPkg(), pkg, it.isCloned())) {
                    ImageDataHandleImpl.INSTANCE.removeImageCache(CalvoVoUtils.getAliasWithCloneChecked(pkg, it.isCloned()));
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // Relabels matching non-cloned records in place and never adds records.
            mData.forEach(it -> {
                if (equalsPackagePkg(it.getPkg(), pkg, it.isCloned())) {
                    it.setLabel(CalvoVoUtils.getAppName(context, pkg, it.isCloned()));
                }
            });
        }
    }

    @Override
    public void onClonedAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        // Cloned apps skip the launcher and hidden checks; only isAppUnavailable with the clone
        // flag can reject them.
        if (CalvoVoUtils.isAppUnavailable(context, pkg, true)) {
            return;
        }

        AppInfo appInfo = create(pkg, true);
        if (AppProxy.getInstance() != null) {
            AppProxy.getInstance().add(appInfo);
        }
    }

    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        synchronized (mLock) {
            // Works like onPackageRemoved but for cloned records only, so the regular app with the
            // same package name stays.
            mData.removeIf(it -> {
                if (equalsClonedPkg(it.getPkg(), pkg, it.isCloned())) {
                    ImageDataHandleImpl.INSTANCE.removeImageCache(CalvoVoUtils.getAliasWithCloneChecked(pkg, it.isCloned()));
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        synchronized (mLock) {
            mData.forEach(it -> {
                if (equalsClonedPkg(it.getPkg(), pkg, it.isCloned())) {
                    it.setLabel(CalvoVoUtils.getAppName(context, pkg, it.isCloned()));
                }
            });
        }
    }

    /**
     * Appends each name with no duplicate check; the list argument must be non-null.
     */
    public void setLauncherPkgs(List<String> list) {
        for (String str : list) {
            mLauncherPkgs.add(str);
        }
    }
}

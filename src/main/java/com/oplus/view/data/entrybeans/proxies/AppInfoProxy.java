/*
 * Keeps the list of launchable app entries, normal and cloned, and keeps it in step with package
 * and clone events. preload fills a hidden-package list and the set of packages that own a
 * launcher activity for the chosen user. reload then queries launcher activities and keeps only
 * the packages that pass isAppAvailable, which consults both lists. With an empty launcher list,
 * every non-cloned entry is filtered out. Package and clone callbacks add, relabel or remove
 * entries in mData under mLock and clear cached icons.
 */
package com.oplus.view.data.entrybeans.proxies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl;
import com.oplus.view.data.entrybeans.AppEntryHelper;
import com.oplus.view.data.entrybeans.MultiAppHelper;
import com.oplus.view.data.entrybeans.models.AppInfo;

import userhandle.UserHandleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * getInstance returns null until initInstance runs and again after destroy, which is why
 * createAppInfo checks it before use.
 */
public class AppInfoProxy extends DataProxy<AppInfo> {
    private static final String TAG = "AppInfoProxy";
    /**
     * volatile, so the double-checked locking in initInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static AppInfoProxy sInstance;
    /**
     * After initLauncherActivityInfos, a package appears once per launcher activity; contains
     * tolerates the duplicates. The synchronized wrapper makes each single call atomic, but a
     * contains followed by an add is not atomic.
     */
    private final List<String> mLauncherPkgs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mHiddenPkgs = new ArrayList<>();

    /**
     * Fetched lazily on the first query and reused afterwards.
     */
    private LauncherApps mLauncherApps;

    /**
     * Labels the clone or normal variant and registers the new entry through the inherited add
     * before returning it, so every caller also grows this proxy's data.
     */
    private AppInfo create(String mPkg, boolean mIsCloned){
        String mLabel = CalvoVoUtils.getAppName(mContext, mPkg, mIsCloned);
        AppInfo appInfo = new AppInfo(mLabel, mPkg, mIsCloned);
        if(DebugLog.isDebuggable()) DebugLog.d(TAG,"create", "appInfo = " + appInfo.toString());
        add(appInfo);
        return appInfo;
    }

    public static AppInfoProxy getInstance(){
        if(sInstance == null && DebugLog.isDebuggable()) DebugLog.d(TAG,"AppInfoProxy sInstance has not init");
        return sInstance;
    }

    /**
     * With a null pkg, LauncherApps lists the launcher activities of every package for the user.
     * User id 999 maps to UserHandleHelper.defaultHandle, and any other id uses its own handle.
     * Any exception yields null, which callers treat like an empty list.
     */
    private List<LauncherActivityInfo> getLauncherActivityInfos(String pkg) {
        List<LauncherActivityInfo> result;
        try {
            if(mLauncherApps == null) mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            UserHandle userHandle;
            if(UserHandleHelper.getUserId() == 999){
                userHandle = UserHandleHelper.defaultHandle;
            }else userHandle = UserHandleHelper.getUserHandle(UserHandleHelper.getUserId());
            result = mLauncherApps.getActivityList(pkg, userHandle);
        } catch (Exception e){
            DebugLog.e(TAG, "getLauncherActivityInfos() e = ", e);
            return null;
        }
        return result;
    }

    // packages that are never offered as app entries
    private void initHiddenPkgs(){
        mHiddenPkgs.add("com.android.stk");
        mHiddenPkgs.add("com.android.documentsui");
        mHiddenPkgs.add("com.coloros.screenrecorder");
    }

    /**
     * The unsynchronized read skips the lock once the instance exists. The second check inside the
     * lock stops two racing threads from both constructing one.
     */
    public static AppInfoProxy initInstance(){
        if(sInstance == null){
            synchronized (AppInfoProxy.class){
                if(sInstance == null) sInstance = new AppInfoProxy();
            }
        }
        return sInstance;
    }

    private void initLauncherActivityInfos(){
        // Cleared first, so a repeated preload replaces the launcher list instead of appending to
        // it.
        mLauncherPkgs.clear();
        List<LauncherActivityInfo> activityInfos = getLauncherActivityInfos(null);
        if(activityInfos == null || activityInfos.isEmpty()){
            DebugLog.d(TAG,"initLauncherActivityInfos() no data!");
            return;
        }
        if(DebugLog.isDebuggable()) DebugLog.d(TAG, "initLauncherActivityInfos", "activityInfos.size = " + activityInfos.size());
        // Package names are copied per activity, so a package with several launcher activities is
        // listed several times.
        activityInfos.stream().map(activityInfo -> activityInfo.getApplicationInfo().packageName)
                .forEach(mLauncherPkgs::add);
    }

    /**
     * All four conditions must hold. For example, com.android.documentsui with an installed
     * launcher activity still returns false because it is hidden. A package missing from
     * mLauncherPkgs fails even when installed. isAppUnavailable is evaluated before the
     * empty-string check.
     */
    private boolean isAppAvailable(String pkg, boolean isCloneApp) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isAppAvailable", "!TextUtils.isEmpty(pkg) = " + !TextUtils.isEmpty(pkg));
            DebugLog.d(TAG, "isAppAvailable", "mLauncherPkgs.contains(pkg) = " + mLauncherPkgs.contains(pkg) + ", !mHiddenPkgs.contains(pkg) = " + !mHiddenPkgs.contains(pkg));
        }
        return !CalvoVoUtils.isAppUnavailable(mContext, pkg, isCloneApp) && !TextUtils.isEmpty(pkg) && mLauncherPkgs.contains(pkg) && !mHiddenPkgs.contains(pkg);

    }

    private void loadAllInstalledApp(){
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            if(DebugLog.isDebuggable()) DebugLog.d(TAG, "loadAllInstalledApp", "resolveInfos.size = " + resolveInfos.size());
            // Entries are appended to mData under mLock; mData is not cleared here.
            synchronized (mLock){
                // Null resolve entries are filtered out before any field is dereferenced. distinct
                // drops entries that AppInfo.equals reports as equal.
                resolveInfos.stream()
                        .filter(resolveInfo -> resolveInfo != null && resolveInfo.activityInfo != null
                                && resolveInfo.activityInfo.applicationInfo != null && isAppAvailable(resolveInfo.activityInfo.applicationInfo.packageName, false))
                        .map(resolveInfo -> new AppInfo(String.valueOf(resolveInfo.loadLabel(pm)), resolveInfo.activityInfo.packageName, false))
                        .distinct()
                        .forEach(mData::add);
            }
        }

        // Cloned packages come from MultiAppHelper when it is active and are added without the
        // isAppAvailable filter, each labelled for its clone variant.
        if (MultiAppHelper.getActiveInstance() != null) {
            List<String> multiApps = MultiAppHelper.getActiveInstance().getMultiApps();
            synchronized (mLock){
                multiApps.stream()
                        .map(multiApp -> new AppInfo(CalvoVoUtils.getAppName(mContext, multiApp, true), multiApp, true))
                        .distinct()
                        .forEach(mData::add);
            }
        }
    }

    private static void release(){
        sInstance = null;
    }

    /**
     * If the package has no launcher activity or the query fails, it is recorded as unavailable in
     * AppEntryHelper (when active) and the launcher list is left untouched. Otherwise the package
     * is added to the launcher list once.
     */
    public void addLauncherApps(String pkg){
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "addLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        List<LauncherActivityInfo> activityInfos = getLauncherActivityInfos(pkg);
        if(DebugLog.isDebuggable()) DebugLog.d(TAG, "addLauncherApps", "activityInfos != null && !activityInfos.isEmpty():" + (activityInfos != null && !activityInfos.isEmpty()));
        if (activityInfos == null || activityInfos.isEmpty()) {
            if (AppEntryHelper.getActiveInstance() != null){
                AppEntryHelper.getActiveInstance().addUnavailablePkgs(pkg);
            }else DebugLog.w(TAG, "addLauncherApps AppEntryHelper has been destoryed");
            return;
        }
        if(!mLauncherPkgs.contains(pkg)) {
            mLauncherPkgs.add(pkg);
            DebugLog.d(TAG, "addLauncherApps", "mLauncherPkgs.add(pkg) = " + CalvoVoUtils.formatPkgName(pkg));
        }
    }

    public AppInfo createAppInfo(String pkg, boolean isCloneApp){
        // Availability is checked on the singleton. A null result means no instance exists or the
        // package failed isAppAvailable.
        if(AppInfoProxy.getInstance() == null) return null;
        if(AppInfoProxy.getInstance().isAppAvailable(pkg, isCloneApp)){
            return create(pkg, isCloneApp);
        }
        return null;
    }

    @Override
    public void destroy(){
        // release runs last, after the lists are cleared. From then on getInstance returns null,
        // and a later initInstance builds a fresh proxy.
        super.destroy();
        mLauncherPkgs.clear();
        mHiddenPkgs.clear();
        release();
    }

    @Override
    public void onClonedAdded(Context context, String pkg){
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onClonedAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        // Clones skip the launcher-list and hidden-list checks; only isAppUnavailable for the
        // clone variant is consulted. The created AppInfo object is then shared with AppProxy when
        // one exists.
        if(CalvoVoUtils.isAppUnavailable(context, pkg, true)) return;
        AppInfo appInfo = create(pkg, true);
        if(AppProxy.getInstance() != null){
            AppProxy.getInstance().add(appInfo);
        }
    }

    @Override
    public void onClonedRemoved(Context context, String pkg){
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        synchronized (mLock){
            // The icon cache for the entry's alias is cleared inside the predicate, so it happens
            // once for each removed entry.
            mData.removeIf(element -> {
                if(equalsClonedPkg(element.getPkg(), pkg, element.isCloned())){
                    ImageDataHandleImpl.INSTANCE.clearIconCache(0, CalvoVoUtils.getAliasWithCloneChecked(pkg, element.isCloned()));
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg){
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        synchronized (mLock){
            // Only labels are refreshed here. Unlike onPackageUpdated, cached icons are kept.
            mData.forEach(element -> {
                if(equalsClonedPkg(element.getPkg(), pkg, element.isCloned())){
                    element.setLabel(CalvoVoUtils.getAppName(context, pkg, element.isCloned()));
                }
            });
        }
    }

    @Override
    public void onPackageAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onPackageAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        // Must run before isAppAvailable, which requires pkg in mLauncherPkgs. Without it, a
        // freshly installed app would always count as unavailable.
        addLauncherApps(pkg);
        if(isAppAvailable(pkg, false)) {
            if (AppEntryHelper.getActiveInstance() != null) {
                AppEntryHelper.getActiveInstance().removeUnavailablePkgs(pkg);
            }else DebugLog.w(TAG, "onPackageAdded AppEntryHelper has been destoryed");
            AppInfo appInfo = create(pkg, false);
            if(AppProxy.getInstance() != null){
                AppProxy.getInstance().add(appInfo);
            }
        }else{
            if (AppEntryHelper.getActiveInstance() != null){
                AppEntryHelper.getActiveInstance().addUnavailablePkgs(pkg);
            }else DebugLog.w(TAG, "app not available AppEntryHelper has been destoryed");
            DebugLog.d(TAG, "onPackageAdded mAppUnAvailablePkgs add pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        synchronized (mLock){
            // Each matching entry's icon cache is cleared for its alias with the clone flag before
            // removal. pkg stays in mLauncherPkgs until removeLauncherApps is called.
            mData.removeIf(element -> {
                if (equalsPackagePkg(element.getPkg(), pkg, element.isCloned())) {
                    final String alias = CalvoVoUtils.getAliasWithCloneChecked(pkg, element.isCloned());
                    ImageDataHandleImpl.INSTANCE.clearIconCache(0, alias);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        synchronized (mLock){
            // For each matching entry, the cached icon is cleared and the label is re-read from
            // the updated package.
            mData.forEach(element -> {
                if (equalsPackagePkg(element.getPkg(), pkg, element.isCloned())) {
                    final String alias = CalvoVoUtils.getAliasWithCloneChecked(pkg, element.isCloned());
                    ImageDataHandleImpl.INSTANCE.clearIconCache(0, alias);
                    element.setLabel(CalvoVoUtils.getAppName(context, pkg, element.isCloned()));
                }
            });
        }
    }

    @Override
    public void preload(){
        // The base preload runs first. Hidden packages are then listed before the launcher scan,
        // and both lists are in place before reload filters entries.
        super.preload();
        initHiddenPkgs();
        initLauncherActivityInfos();
    }

    @Override
    public void reload(){
        super.reload();
        // Runs after the base reload and relies on the lists that preload filled.
        loadAllInstalledApp();
    }

    public void removeLauncherApps(String pkg){
        if(DebugLog.isDebuggable()) DebugLog.d(TAG, "removeLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        // List.remove drops only the first occurrence, so a package listed once per launcher
        // activity can still remain.
        mLauncherPkgs.remove(pkg);
    }

    public void setLauncherPkgs(List<String> launcherPkgs) {
        // Appends without clearing the list or checking for duplicates. A null argument throws
        // NullPointerException.
        for (String pkg : launcherPkgs) {
            mLauncherPkgs.add(pkg);
        }
    }

}

/*
 * Keeps the single shared list of app entry beans. reload passes AppInfoProxy's data through add,
 * which builds an EntryBean and sets its displayed flag from UserProxy, its hidden flag from
 * ProtectAppHelper, and a recommended or installed category. preload has to run first, so that the
 * recommended package list read from config is filled when categories are assigned. Package, clone
 * and protect-list callbacks then prune, relabel or re-flag beans in place, all while holding the
 * shared lock mLock, and removals ask the user-list handler (and, for packages, the recent
 * handler) to refresh.
 */
package com.oplus.view.data.entrybeans.proxies;

import android.content.Context;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.comparators.RecommendedComparator;
import com.coloros.smartsidebar.R;
import com.oplus.view.data.entrybeans.ProtectAppHelper;
import com.oplus.view.data.entrybeans.models.AppInfo;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.viewdatahandlers.RecentDataHandlerImpl;
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.view.utils.CalvoVoFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Global Application List
 *
 */
public class AppProxy extends DataProxy<EntryBean> {
    private static final String TAG = "AppProxy";
    /**
     * Only initInstance sets this and only destroy clears it; volatile lets the double-checked
     * locking in initInstance publish a fully built instance.
     */
    private static volatile AppProxy sInstance;

    // save recommended entry, read from config
    private final List<String> mRecommendedPkgs = new ArrayList<>();

    /**
     * get instance
     *
     * @return instance
     */
    public static AppProxy getInstance() {
        // Returns null before initInstance has run or after destroy, so every caller must
        // null-check, as this class does with the other proxies.
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "AppProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * init instance
     *
     * @return instance
     */
    public static AppProxy initInstance() {
        // The unsynchronized check keeps later calls lock-free, and the second check inside the
        // lock stops two racing threads from each creating an instance.
        if (sInstance == null) {
            synchronized (AppProxy.class) {
                if (sInstance == null) {
                    sInstance = new AppProxy();
                }
            }
        }
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    /**
     * override add for applications
     *
     * @param appInfo the AppInfo to add
     * @return the new entryBean add to the list
     */
    public EntryBean add(AppInfo appInfo) {
        synchronized (mLock) {
            // Stays null when appInfo is null, so callers such as createBean get null back instead
            // of a bean.
            EntryBean entryBean = null;
            if (appInfo == null) {
                Log.d(TAG, "add() appInfo = null");
            } else {
                String pkg = appInfo.getPkg();
                boolean isCloned = appInfo.isCloned();
                entryBean = EntryBean.Factory.createAppBean(appInfo);
                // set isDisplayed
                entryBean.setDisplayed(UserProxy.getInstance() != null
                        && UserProxy.getInstance()
                        .isDisplayed(CalvoVoUtils.getAliasWithCloneChecked(pkg, isCloned), isCloned));
                // set isHidden
                if (ProtectAppHelper.getActiveInstance() != null) {
                    // When ProtectAppHelper is not active, the hidden flag keeps the bean's
                    // default until onProtectListUpdate reports a change.
                    entryBean.setHidden(ProtectAppHelper.getActiveInstance().isHidden(pkg, isCloned));
                }
                // 21: recommended, 22: installed
                entryBean.setCategory(mRecommendedPkgs.contains(pkg) ? 21 : 22);

                // Delegates to DataProxy.add, which skips the bean if an equal one is already
                // listed; the new bean is returned either way. Taking mLock again there is allowed
                // because Java monitors are reentrant.
                add(entryBean);
            }
            return entryBean;
        }
    }

    /**
     * create the bean with package name, save into list.
     *
     * @param pkg the package name
     * @param isCloned whether the app is the cloned one
     * @return the new EntryBean add to the list
     */
    public EntryBean createBean(String pkg, boolean isCloned) {
        AppInfo appInfo = null;
        if (AppInfoProxy.getInstance() != null) {
            appInfo = AppInfoProxy.getInstance().createAppInfo(pkg, isCloned);
        }
        // Yields null when AppInfoProxy is not initialized, because add(null) only logs.
        EntryBean bean = add(appInfo);
        // isDisplayed default true for new installed
        if (bean != null) {
            // Overrides whatever UserProxy reported inside add, so a newly installed app starts
            // out displayed.
            bean.setDisplayed(true);
        }
        return bean;
    }

    @Override
    public void destroy() {
        super.destroy();
        mRecommendedPkgs.clear();
        // Runs last, after data and the recommended list are cleared; the next initInstance builds
        // a new instance, which needs preload again to refill the recommended list.
        release();
    }

    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved",
                    "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        boolean removed = false;
        synchronized (mLock) {
            // Removes only the cloned beans of pkg, and the main app's bean for the same package
            // stays; onPackageRemoved does the reverse.
            if (mData.removeIf(bean -> {
                if (equalsClonedPkg(bean.getPkg(), pkg, bean.isCloned())) {
                    return true;
                }
                return false;
            })) {
                removed = true;
            }

            if (removed) {
                // Refreshes only the user list, whereas onPackageRemoved also refreshes the recent
                // list; both calls are made while mLock is held.
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated",
                    "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            mData.forEach(bean -> {
                if (equalsClonedPkg(bean.getPkg(), pkg, bean.isCloned())) {
                    // The clone flag is passed as true because only cloned beans can match in this
                    // loop.
                    bean.setLabel(CalvoVoUtils.getAppName(context, pkg, true));
                }
            });
        }
    }

    @Override // PackageListener
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved",
                    "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        boolean removed = false;
        synchronized (mLock) {
            if (mData.removeIf(bean -> {
                // Matches only non-cloned beans, so removing the main package leaves a clone's
                // bean in place until onClonedRemoved.
                if (equalsPackagePkg(bean.getPkg(), pkg, bean.isCloned())) {
                    return true;
                }
                return false;
            })) {
                removed = true;
            }

            if (removed) {
                RecentDataHandlerImpl.INSTANCE.toUpdateRecentList();
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
        }
    }

    @Override // PackageListener
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated",
                    "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            mData.forEach(bean -> {
                if (equalsPackagePkg(bean.getPkg(), pkg, bean.isCloned())) {
                    bean.setLabel(CalvoVoUtils.getAppName(context, pkg, bean.isCloned()));
                }
            });
        }
    }

    @Override // ProtectListener
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        // Checked before taking the lock; inside the loop the helper is fetched again for every
        // bean.
        if (ProtectAppHelper.getActiveInstance() == null) {
            DebugLog.w(
                    TAG, "onProtectListUpdate ProtectAppHelper has been detroyed");
            return;
        }
        synchronized (mLock) {
            mData.forEach(bean -> {
                boolean isHidden = ProtectAppHelper.getActiveInstance()
                    .isHidden(bean.getPkg(), bean.isCloned());
                // setHidden is called only when the stored value differs.
                if (bean.isHidden() != isHidden) {
                    bean.setHidden(isHidden);
                }
            });
        }
    }

    @Override
    public void preload() {
        super.preload();
        // read recommended list from config
        CalvoVoFileUtil
                .getInstance()
                .loadDefaultEntry(mContext, mRecommendedPkgs, R.xml.coloros_ep_entry_recommended);
        // mContext must already be set through init or setContext before loadDefaultEntry runs.
        // The comparator is given the same package list that add uses for categories.
        RecommendedComparator.getDefault().initOrders(mRecommendedPkgs);
    }

    @Override
    public void reload() {
        super.reload();
        synchronized (mLock) {
            if (AppInfoProxy.getInstance() != null) {
                // Runs under mLock, so none of the lock-holding callbacks above can change mData
                // in the middle of the bulk add; duplicates are dropped by DataProxy.add.
                AppInfoProxy.getInstance().getData().forEach(this::add);
            }
        }
    }
}

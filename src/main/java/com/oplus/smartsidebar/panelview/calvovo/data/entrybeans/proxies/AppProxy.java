/*
 * Keeps a process-wide list of EntryBean app entries built from AppInfo records, each tagged with
 * displayed, hidden and category flags. initInstance creates the singleton lazily, getInstance
 * only returns it, and destroy clears it, so initInstance must run before any other use. preload
 * fills the recommended package list that add reads to choose a category, and reload rebuilds
 * every entry from AppInfoProxy's data. Package and clone callbacks remove or relabel matching
 * entries under mLock and, after a removal, ask the view data handlers to refresh.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies;

import com.coloros.smartsidebar.R;


import android.content.Context;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.comparators.RecommendedComparator;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.AppInfo;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.RecentDataHandlerImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl;
import com.oplus.smartsidebar.utils.RecommendedPkgLoader;

import java.util.ArrayList;
import java.util.List;

public class AppProxy extends DataProxy<EntryBean> {
    private static final String TAG = "AppProxy";

    /**
     * volatile is needed for the double-checked locking in initInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile AppProxy sInstance;

    /**
     * Filled by preload and read by add to pick each entry's category. Until preload runs it is
     * empty, so every entry gets the normal category.
     */
    private final List<String> mRecommendedPkgs = new ArrayList<>();

    /**
     * getInstance
     *
     * @return AppProxy
     */
    public static AppProxy getInstance() {
        // Returns null before initInstance or after destroy. Callers in this class null-check the
        // proxies they use for that reason.
        if (null == sInstance && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "AppProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * initInstance
     *
     * @return AppProxy
     */
    public static AppProxy initInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (null == sInstance) {
            synchronized (AppProxy.class) {
                if (null == sInstance) {
                    sInstance = new AppProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only destroy calls this, so the next initInstance builds a fresh instance.
     */
    private static void release() {
        sInstance = null;
    }

    /**
     * add app
     *
     * @param info AppInfo
     * @return EntryBean
     */
    public EntryBean add(AppInfo info) {
        // Stays null when info is null, so callers get null and nothing is added.
        EntryBean item = null;
        synchronized (mLock) {
            if (null == info) {
                Log.d(TAG, "add() appInfo = null");
            } else {
                String pkg = info.getPkg();
                boolean isCloned = info.isCloned();
                item = EntryBean.Factory.createAppBean(info);
                // Without a UserProxy instance the entry is marked not displayed. The lookup key
                // is the clone-checked alias, not the raw package.
                item.setDisplayed(null != UserProxy.getInstance() && UserProxy.getInstance()
                        .isDisplayed(CalvoVoUtils.getAliasWithCloneChecked(pkg, isCloned), isCloned));
                // Without an active ProtectAppHelper the hidden flag keeps whatever value
                // createAppBean gave it.
                if (ProtectAppHelper.getActiveInstance() != null) {
                    item.setHidden(ProtectAppHelper.getActiveInstance().isHidden(pkg, isCloned));
                }
                // 21: recommended category, 22: normal category
                item.setCategory(mRecommendedPkgs.contains(pkg) ? 21 : 22);
                // Resolves to the add overload that takes the EntryBean, not to this method, so it
                // does not recurse.
                add(item);
            }
        }
        return item;
    }

    /**
     * createBean by pkg
     *
     * @param pkg     String
     * @param cloned boolean
     * @return EntryBean
     */
    public EntryBean createBean(String pkg, boolean cloned) {
        // If AppInfoProxy is not initialised, app stays null, add returns null, and so does this
        // method.
        AppInfo app = null;
        if (null != AppInfoProxy.getInstance()) {
            app = AppInfoProxy.getInstance().createAppInfo(pkg, cloned);
        }
        EntryBean result = add(app);
        if (null != result) {
            // Forces the entry displayed, overriding the UserProxy lookup made in add.
            result.setDisplayed(true);
        }
        return result;
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the recommended list is emptied, then the singleton is
        // dropped.
        super.destroy();
        mRecommendedPkgs.clear();
        release();
    }

    @Override
    public void onClonedRemoved(Context ctx, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // removeIf returns true only if at least one entry matched, so the refresh below runs
            // only on a real change.
            boolean isRemoved = mData.removeIf(entry -> {
                String entryPkg = entry.getPkg();
                boolean isCloned = entry.isCloned();
                return equalsClonedPkg(entryPkg, pkg, isCloned);
            });
            if (isRemoved) {
                UserListDataHandlerImpl handler = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (null != handler) {
                    handler.toUpdateUserDataList(null);
                }
            }
        }
    }

    @Override
    public void onClonedUpdated(Context ctx, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            mData.forEach(entry -> {
                String entryPkg = entry.getPkg();
                boolean isCloned = entry.isCloned();
                if (equalsClonedPkg(entryPkg, pkg, isCloned)) {
                    // The name is always looked up as the cloned app's (third argument true),
                    // whatever the entry's flag.
                    entry.setLabel(CalvoVoUtils.getAppName(ctx, pkg, true));
                }
            });
        }
    }

    @Override
    public void onPackageRemoved(Context ctx, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            boolean isRemoved = mData.removeIf(entry -> {
                String entryPkg = entry.getPkg();
                boolean isCloned = entry.isCloned();
                return equalsPackagePkg(entryPkg, pkg, isCloned);
            });
            // Unlike a clone removal, a package removal refreshes both the recent list and the
            // user list.
            if (isRemoved) {
                RecentDataHandlerImpl recentHandler = ViewDataHandlerImpl.INSTANCE.getMRecentDataHandler();
                if (null != recentHandler) {
                    recentHandler.toUpdateRecentList();
                }
                UserListDataHandlerImpl userHandler = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (null != userHandler) {
                    userHandler.toUpdateUserDataList(null);
                }
            }
        }
    }

    @Override
    public void onPackageUpdated(Context ctx, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            mData.forEach(entry -> {
                String entryPkg = entry.getPkg();
                boolean isCloned = entry.isCloned();
                if (equalsPackagePkg(entryPkg, pkg, isCloned)) {
                    // Here the entry's own clone flag picks the cloned or normal app name.
                    entry.setLabel(CalvoVoUtils.getAppName(ctx, pkg, entry.isCloned()));
                }
            });
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        // Returns before locking, so no hidden flag changes while the helper is gone.
        if (ProtectAppHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "onProtectListUpdate ProtectAppHelper has been detroyed");
            return;
        }
        synchronized (mLock) {
            mData.forEach(entry -> {
                boolean isHidden = ProtectAppHelper.getActiveInstance()
                        .isHidden(entry.getPkg(), entry.isCloned());
                // A flag is written only when it differs from the helper's answer.
                if (entry.isHidden() != isHidden) {
                    entry.setHidden(isHidden);
                }
            });
        }
    }

    @Override
    public void preload() {
        super.preload();
        // Must run before reload so that add sees the recommended packages. The same list then
        // sets the recommended comparator's ordering.
        RecommendedPkgLoader.getInstance().loadStringArray(mContext, mRecommendedPkgs, R.array.coloros_ep_entry_recommended);
        RecommendedComparator.getDefault().initOrders(mRecommendedPkgs);
    }

    @Override
    public void reload() {
        super.reload();
        // Cleared before re-adding so that entries are not duplicated.
        mData.clear();
        synchronized (mLock) {
            if (null != AppInfoProxy.getInstance()) {
                // Each record goes back through add, so the displayed, hidden and category flags
                // are recomputed from current state.
                AppInfoProxy.getInstance().getData().forEach(this::add);
            }
        }
    }
}

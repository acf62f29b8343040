/*
 * Turns AppInfo records into EntryBean entries. Each entry carries display, hidden, category and
 * hook state taken from UserProxy, ProtectAppHelper, the recommended list and AppEntryHelper.
 * preload reads the recommended packages from an XML resource, reload copies every record
 * AppInfoProxy holds, and createBean adds one package on demand. Package, clone and protect-list
 * callbacks keep the beans' labels, membership and hidden flags in step with the system.
 */
package com.coloros.calvovo.helpers.proxies;

import android.content.Context;
import android.util.Log;

import com.coloros.calvovo.helpers.AppEntryHelper;
import com.coloros.calvovo.helpers.ProtectAppHelper;
import com.coloros.calvovo.models.AppInfo;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFileUtil;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.comparators.RecommendedComparator;
import com.coloros.smartsidebar.R;
import com.oplus.models.dataHandlerImpls.UserListDataHandlerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * app proxy
 */
public class AppProxy extends DataProxy<EntryBean> {
    private static final String TAG = "AppProxy";

    private static volatile AppProxy sInstance;

    public static AppProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "AppProxy sInstance has not init");
        }

        return sInstance;
    }

    public static AppProxy initInstance() {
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
     * Recommended package names loaded in preload; membership decides the bean category in add.
     */
    private final List<String> mRecommendedPkgs = new ArrayList<>();

    @Override
    public void destroy() {
        super.destroy();
        mRecommendedPkgs.clear();
        release();
    }

    @Override
    public void preload() {
        super.preload();
        // The list is filled first because initOrders receives it right after.
        CalvoVoFileUtil.getInstance().loadDefaultEntry(mContext,
                mRecommendedPkgs,
                R.xml.coloros_ep_entry_recommended);
        RecommendedComparator.getDefault().initOrders(mRecommendedPkgs);
    }

    @Override
    public void reload() {
        super.reload();
        // Relies on AppInfoProxy having been reloaded first; otherwise there is nothing to copy.
        // Each AppInfo goes through add(AppInfo), so a bean equal to one already stored is not
        // kept twice.
        synchronized (mLock) {
            if (AppInfoProxy.getInstance() != null) {
                AppInfoProxy.getInstance().getData().forEach(it -> this.add(it));
            }
        }
    }

    /**
     * Returns null when AppInfoProxy is missing or the package is unavailable. If an equal bean
     * was already stored, add(AppInfo) returns a new bean that was not kept. The loop then swaps
     * in the stored bean with the same package and clone flag before marking it displayed.
     */
    EntryBean createBean(String pkg, boolean isClone) {
        synchronized (mLock) {
            AppInfo appInfo = AppInfoProxy.getInstance() != null
                    ? AppInfoProxy.getInstance().createAppInfo(pkg, isClone)
                    : null;
            EntryBean entryBean = this.add(appInfo);
            if (entryBean != null) {
                for (EntryBean it : mData) {
                    if (entryBean.getPkg().equals(it.getPkg()) && it.isCloned() == entryBean.isCloned()) {
                        entryBean = it;
                        break;
                    }
                }
                entryBean.setDisplayed(true);
            }

            return entryBean;
        }
    }

    protected EntryBean add(AppInfo appInfo) {
        synchronized (mLock) {
            // A null record, such as the one createAppInfo returns for an unavailable package,
            // yields null.
            if (appInfo == null) {
                Log.d(TAG, "add() appInfo = null");
                return null;
            }
            String pkg = appInfo.getPkg();
            boolean isClone = appInfo.isCloned();

            EntryBean entryBean = EntryBean.Factory.createAppBean(appInfo);
            // Marked displayed only when UserProxy exists and reports the alias for this package
            // and clone flag as displayed.
            entryBean.setDisplayed(UserProxy.getInstance() != null
                    && UserProxy.getInstance().isDisplayed(
                    CalvoVoUtils.getAliasWithCloneChecked(pkg, isClone),
                    isClone));
            if (ProtectAppHelper.getInstance() != null) {
                entryBean.setHidden(ProtectAppHelper.getInstance().isHidden(pkg, isClone));
            }
            // Recommended packages get category 21, all others 22.
            entryBean.setCategory(mRecommendedPkgs.contains(pkg) ? 21 : 22);
            if (AppEntryHelper.getInstance() != null) {
                entryBean.setHook(AppEntryHelper.getInstance().getEntryHook(pkg));
            }

            // The returned bean is the new one even when an equal bean was already stored and this
            // add left the list unchanged.
            add(entryBean);
            return entryBean;
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        synchronized (mLock) {
            // Only non-cloned beans are removed. The user data list is asked to update once per
            // removed bean, while the lock is still held.
            mData.removeIf(it -> {
                if (equalsPackagePkg(it.getPkg(), pkg, it.isCloned())) {
                    UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();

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
            mData.forEach(it -> {
                if (equalsPackagePkg(it.getPkg(), pkg, it.isCloned())) {
                    it.setLabel(CalvoVoUtils.getAppName(context, pkg, it.isCloned()));
                }
            });
        }
    }

    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        synchronized (mLock) {
            mData.removeIf(it -> {
                if (equalsClonedPkg(it.getPkg(), pkg, it.isCloned())) {
                    UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();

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
                    // Passing true matches it.isCloned() here, since equalsClonedPkg only matches
                    // cloned beans.
                    it.setLabel(CalvoVoUtils.getAppName(context, pkg, true));
                }
            });
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");

        if (ProtectAppHelper.getInstance() == null) {
            DebugLog.w(TAG, "onProtectListUpdate ProtectAppHelper has been detroyed");
            return;
        }

        synchronized (mLock) {
            // Each bean's hidden flag is recomputed from ProtectAppHelper and written only when it
            // changed.
            mData.forEach(it -> {
                boolean hidden = ProtectAppHelper.getInstance().isHidden(it.getPkg(), it.isCloned());
                if (it.isHidden() != hidden) {
                    it.setHidden(hidden);
                }
            });
        }
    }
}

/*
 * Keeps the sidebar's user-chosen entries in a single shared instance. The stored entries in
 * mUserList are read from and written to a file through CalvoVoFileUtil, and loadUserData turns
 * each one into a live EntryBean taken from the tool, shortcut or launcher-app proxies, filling
 * mData. Package, clone, protect-list and shortcut callbacks remove or relabel beans in mData,
 * save the result with writeUserList and ask the user-list view handler to redraw. Every read or
 * write of mData in this class happens under mLock. initInstance must run before getInstance
 * returns non-null, and preload or refreshUserList must fill mUserList before loadUserData has
 * anything to resolve.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.observers.UserListUpdateObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl;
import com.oplus.smartsidebar.utils.CalvoVoFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserProxy extends DataProxy<EntryBean> {

    private static final String TAG = "UserProxy";
    /**
     * volatile so that the unlocked null checks in initInstance and getInstance see either null or
     * a fully constructed instance.
     */
    private static volatile UserProxy sInstance;

    public static final int MAX_USER_ENTRY = 20;
    /**
     * Stored entries as read from the file by CalvoVoFileUtil. loadUserData uses each one's type,
     * alias, package, activity and cloned flag as lookup keys; these are not the beans that get
     * shown.
     */
    private final List<EntryBean> mUserList = new ArrayList<>();

    /**
     * Any change reported for the stored user list triggers a full reload through refreshUserList.
     * It is registered in registerObserver and unregistered in destroy.
     */
    private UserListUpdateObserver mUserListUpdateObserver = new UserListUpdateObserver() {
        @Override
        public void onChange(boolean selfChange) {
            refreshUserList();
        }
    };

    /**
     * Returns null until initInstance has run, and again after destroy, so callers must null-check
     * the result; the warning is logged only in debuggable builds.
     */
    public static UserProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "UserProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * Double-checked locking: the outer check skips the monitor once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static UserProxy initInstance() {
        if (sInstance == null) {
            synchronized (UserProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserProxy();
                }
            }
        }
        return sInstance;
    }


    /**
     * Clearing the static reference lets a later initInstance build a fresh proxy after destroy.
     */
    private static void release() {
        sInstance = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the same observer object that registerObserver added, so later file changes no
        // longer reach refreshUserList.
        mUserListUpdateObserver.unregister(mContext);
        mUserList.clear();
        // Drops the shared instance last, after the observer is gone, so getInstance returns null
        // from here on.
        release();
    }

    /**
     * Matches on both alias and cloned flag, so a cloned copy and the original of the same entry
     * are checked separately; it holds mLock because the callbacks below change mData.
     */
    public boolean isDisplayed(String alias, boolean cloned) {
        synchronized (mLock) {
            return mData.stream().anyMatch(bean -> TextUtils.equals(bean.getAlias(), alias) && bean.isCloned() == cloned);
        }
    }

    /**
     * 加载数据
     */
    public void loadUserData() {
        // Rebuilds mData from scratch. Each stored entry is looked up according to its type,
        // entries with no live bean or an unknown type are skipped, and the rest keep mUserList
        // order. For example, stored entries of type 0, 5 and 2 give at most two beans.
        synchronized (mLock) {
            DebugLog.w(TAG, "loadUserData mUserList size " + mUserList.size());
            mData.clear();
            EntryBean entryBean;
            for (int i = 0; i < mUserList.size(); i++) {
                // This check only logs. A missing helper is handled again at the hidden check
                // below, where it means nothing gets filtered.
                if (ProtectAppHelper.getActiveInstance() == null) {
                    DebugLog.d(TAG, "ProtectAppHelper has been detroyed");
                }
                entryBean = null;
                EntryBean bean = mUserList.get(i);
                // 0: tool, 1: shortcut, 2: launcher app
                switch (bean.getType()) {
                    case 0:
                        if (ToolProxy.getInstance() == null) {
                            // continue inside the switch moves on to the next stored entry of the
                            // for loop, not just out of the switch.
                            continue;
                        }
                        entryBean = ToolProxy.getInstance().getBean(bean.getAlias());
                        if (entryBean == null) {
                            continue;
                        }
                        break;
                    case 1:
                        if (ShortcutProxy.getInstance() == null) {
                            continue;
                        }
                        // Shortcut lookups use the alias plus the cloned flag, whereas the tool
                        // lookup above uses the alias alone.
                        entryBean = ShortcutProxy.getInstance().getBean(bean.getAlias(),
                                bean.isCloned());
                        if (entryBean == null) {
                            continue;
                        }
                        break;
                    case 2:
                        // Looks in the cache by package, activity and cloned flag first, and
                        // creates and adds a bean if none is there, so the entry is dropped only
                        // when creation also returns null.
                        entryBean = LauncherAppProxy.INSTANCE.findAppEntryBeanFromCache(bean.getPkg(), bean.getActivity(), bean.isCloned());
                        if (entryBean == null) {
                            entryBean = LauncherAppProxy.INSTANCE.createAndAddEntryBeanForFirstInit(
                                    bean.getPkg(), bean.getActivity(), bean.isCloned());
                        }
                        if (entryBean == null) {
                            DebugLog.d(TAG, "user entry has been destroyed: "
                                    + CalvoVoUtils.formatPkgName(bean.getPkg()));
                            continue;
                        }
                        entryBean.setDisplayed(true);
                        break;
                    default:
                        continue;
                }
                ProtectAppHelper protectAppHelper = ProtectAppHelper.getActiveInstance();
                // The hidden-app filter applies to all three types; with no active
                // ProtectAppHelper nothing is filtered out.
                if (protectAppHelper == null || !protectAppHelper.isHidden(entryBean.getPkg(), entryBean.isCloned())) {
                    mData.add(entryBean);
                }
            }
        }
    }

    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // equalsClonedPkg receives each bean's cloned flag, so the match can depend on whether
            // the bean is a clone. Only an actual removal leads to a save and a redraw.
            boolean hasChangedUserData = mData.removeIf(bean -> equalsClonedPkg(
                    bean.getPkg(), pkg, bean.isCloned()));
            if (hasChangedUserData) {
                // Saves the pruned mData together with mUserList, then asks the view handler to
                // redraw. The handler may be null, and in that case only the file is updated.
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onClonedRemoved hasChangedUserData = "
                        + hasChangedUserData);
            }
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // AtomicBoolean gives the forEach lambda a flag it can set, since a lambda cannot
            // assign a captured local variable.
            AtomicBoolean hasChangedUserData = new AtomicBoolean(false);
            mData.forEach(bean -> {
                if (equalsClonedPkg(bean.getPkg(),
                        pkg,
                        bean.isCloned())) {
                    // Each matching bean is renamed using true as the flag argument, the same
                    // position that onPackageUpdated fills with bean.isCloned().
                    bean.setLabel(CalvoVoUtils.getAppName(context, pkg, true));
                    hasChangedUserData.set(true);
                }
            });

            if (hasChangedUserData.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onClonedUpdated hasChangedUserData = "
                        + hasChangedUserData);
            }
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // Same save-and-redraw pattern as onClonedRemoved, but beans are matched through
            // equalsPackagePkg.
            boolean hasChangedUserData = mData.removeIf(bean -> equalsPackagePkg(bean.getPkg(),
                    pkg,
                    bean.isCloned()));
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onPackageRemoved hasChangedUserData = "
                        + hasChangedUserData);
            }
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            AtomicBoolean hasChangedUserData = new AtomicBoolean(false);
            // Among matching beans, only launcher apps (type 2) can be removed. One still present
            // in LauncherAppProxy's data is kept and relabelled, and one that is gone from it is
            // dropped; matching tools and shortcuts stay as they are. The flag records removals
            // only, so a relabel alone saves nothing and triggers no redraw.
            hasChangedUserData.set(mData.removeIf(bean -> {
                if (equalsPackagePkg(bean.getPkg(), pkg, bean.isCloned())) {
                    // launcher add successfully
                    if (bean.getType() == 2) {
                        if (LauncherAppProxy.INSTANCE.getData().contains(bean)) {
                            bean.setLabel(CalvoVoUtils.getAppName(context, pkg, bean.isCloned()));
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }) || hasChangedUserData.get());

            if (hasChangedUserData.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onPackageUpdated hasChangedUserData = "
                        + hasChangedUserData);
            }
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        synchronized (mLock) {
            // With no active ProtectAppHelper nothing is removed. A bean that is now hidden is
            // marked as not displayed and taken out of mData.
            boolean isSuccess = mData.removeIf(bean -> {
                if (ProtectAppHelper.getActiveInstance()!= null &&
                        ProtectAppHelper.getActiveInstance().isHidden(bean.getPkg(), bean.isCloned())) {
                    bean.setDisplayed(false);
                    return true;
                } else {
                    return false;
                }
            });
            if (isSuccess) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onProtectListUpdate hasChangedUserData = " + isSuccess);
            }
        }
    }

    @Override
    public void onShortcutClear() {
        DebugLog.d(TAG, "onShortcutClear");
        synchronized (mLock) {
            // Removes every shortcut bean (type 1) and any null entries, leaving tools and
            // launcher apps in place.
            boolean isSuccess = mData.removeIf(bean -> (bean == null) ||
                    (bean.getType() == 1));

            if (isSuccess) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onShortcutClear hasChangedUserData = " + isSuccess);
            }
        }
    }

    @Override
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        synchronized (mLock) {
            // Removes null entries and any shortcut bean that the active ShortcutEntryHelper no
            // longer has for that alias and cloned flag; if that helper is absent, all shortcuts
            // are kept.
            boolean hasShortcutChanged = mData.removeIf(bean -> (bean == null) ||
                    ((bean.getType() == 1) &&
                            (ShortcutEntryHelper.getActiveInstance() != null) &&
                            !ShortcutEntryHelper.getActiveInstance().
                                    hasShortcut(bean.getAlias(), bean.isCloned())));

            if (hasShortcutChanged) {
                DebugLog.d(TAG, "hasChangedUserData");
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
            }

            // Scans the stored entries rather than mData, so a stored shortcut that failed to
            // resolve earlier gets another lookup.
            boolean hasShortcutItem = false;
            for (int i = 0; i < mUserList.size(); i++) {
                if (mUserList.get(i).getType() == 1) {
                    hasShortcutItem = true;
                    break;
                }
            }
            if (hasShortcutChanged || hasShortcutItem) {
                // loadUserData takes mLock again, which works because a Java monitor can be
                // re-entered by the thread already holding it. It replaces mData with fresh
                // lookups from mUserList.
                loadUserData();
                UserListDataHandlerImpl mUserDataHandler =
                        ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (mUserDataHandler != null) {
                    mUserDataHandler.toUpdateUserDataList(null);
                }
            }
        }
    }

    /**
     * 加载 user 数据
     */
    @Override
    public void preload() {
        // The superclass preload runs first; then one call fills both mData and mUserList from the
        // file under mLock. Unlike refreshUserList, mData is not cleared beforehand.
        super.preload();
        synchronized (mLock) {
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData, mUserList);
        }

        if (DebugLog.isDebuggable()) {
            // The full dump is produced only in debuggable builds.
            print();
        }
    }

    public void refreshUserList() {
        DebugLog.d(TAG, "refreshUserList value");
        synchronized (mLock) {
            // Clearing first keeps loadUserList from appending to the previous entries.
            mData.clear();
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData, mUserList);
        }

        // Runs outside mLock, after the file has been reread and before loadUserData replaces
        // mData with beans resolved from the new mUserList.
        if (EntryBeanHelper.getActiveInstance() != null) {
            EntryBeanHelper.getActiveInstance().destroyAndResetAllData();
        }

        loadUserData();

        // The handler may be null, and then only the in-memory data is refreshed.
        UserListDataHandlerImpl mUserDataHandler =
                ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
        if (mUserDataHandler != null) {
            mUserDataHandler.toUpdateUserDataList(null);
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // Registers the file observer after the superclass registration; from then on every change
        // to the stored list calls refreshUserList.
        mUserListUpdateObserver.register(mContext);
    }

    /**
     * 更新数据
     *
     * @param beans 需要更新的数据
     */
    public void updateUserData(List<EntryBean> beans) {
        // beans must not be null, because its size is read for the log before anything else; an
        // empty list clears all user entries.
        DebugLog.d(TAG, "updateUserData","beans.size = " + beans.size());
        synchronized (mLock) {
            mData.clear();
            // The caller's beans replace mData as given and in their order, with no limit, hidden
            // or type check. Unlike the callbacks, no redraw is requested here.
            mData.addAll(beans);

            CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
        }
    }
}

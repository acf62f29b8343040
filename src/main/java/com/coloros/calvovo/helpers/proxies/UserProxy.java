/*
 * Holds the user's chosen entry list, reads it from and writes it to a file through
 * CalvoVoFileUtil, and guards every access to the shared mData list with the inherited mLock. The
 * singleton is created by initInstance and cleared by destroy. preload fills the list, and
 * registerObserver hooks an observer that rebuilds the list through refreshUserList. loadUserData
 * checks each stored bean against the Tool, Shortcut or App proxy for its type, then replaces it
 * with a fresh bean or drops it. Package, clone, shortcut and protect-list events prune or relabel
 * entries, persist any change and notify UserListDataHandlerImpl. changeEntryBean adds or removes
 * a selected bean and reports the change through the IOverlayChange callback.
 */
package com.coloros.calvovo.helpers.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.HelperManager;
import com.coloros.calvovo.helpers.ProtectAppHelper;
import com.coloros.calvovo.helpers.ShortcutEntryHelper;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.observers.UserListUpdateObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFileUtil;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.EventBus;
import com.oplus.models.dataHandlerImpls.UserListDataHandlerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * The proxy is used to manage the user entry list data.
 */

public class UserProxy extends DataProxy<EntryBean> {
    private static final String TAG = "UserProxy";

    /**
     * Checked only in changeEntryBean when a bean is being selected; updateUserData and the file
     * loads add entries without consulting it.
     */
    public static final int MAX_USER_ENTRY = 20;

    /**
     * Set and cleared from outside; changeEntryBean copies it into a local before the null check,
     * so a concurrent removeOverlayChange cannot clear it between the check and the call.
     */
    private IOverlayChange mOverlayChange;

    /**
     * Fires when the stored user list changes and rebuilds the whole list through refreshUserList;
     * it is registered in registerObserver and unregistered in destroy.
     */
    private UserListUpdateObserver mUserListUpdateObserver = new UserListUpdateObserver() {
        public void onChange(boolean selfChange) {
            refreshUserList();
        }
    };
    /**
     * volatile so that the double-checked creation in initInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile UserProxy sInstance;

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance.
     */
    public static UserProxy getInstance() {
        // Never creates the instance: it returns null before initInstance and again after destroy,
        // so callers must check for null, as this class does for the other proxies.
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "UserProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * Create with double check instance.
     *
     * @return the singleton instance.
     */
    public static UserProxy initInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two racing threads from each building one.
        if (sInstance == null) {
            synchronized (UserProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserProxy();
                }
            }
        }
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The observer is unregistered before the singleton is cleared, so a later change
        // notification cannot call refreshUserList on a destroyed proxy.
        mUserListUpdateObserver.unregister(mContext);
        release();
    }

    @Override
    public void preload() {
        super.preload();
        // The file contents are appended to mData under the lock; nothing is cleared first here,
        // unlike in refreshUserList.
        synchronized (mLock) {
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData);
        }
        if (DebugLog.isDebuggable()) {
            print();
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        mUserListUpdateObserver.register(mContext);
    }

    /**
     * An entry matches only when both the alias and the clone flag match, so the same alias shown
     * as cloned and as not cloned counts as two separate entries.
     */
    public boolean isDisplayed(String alias, boolean isCloned) {
        synchronized (mLock) {
            boolean result = mData.stream().anyMatch(entryBean ->
                    TextUtils.equals(entryBean.getAlias(), alias) && entryBean.isCloned() == isCloned);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isDisplayed"
                        , "alias = " + alias + "package = " + CalvoVoUtils.formatPkgName(alias) + ", isCloned = " + isCloned + ", result = " + result);
            }
            return result;
        }
    }

    /**
     * Replaces the whole list and writes it out, but it neither notifies UserListDataHandlerImpl
     * nor calls the overlay callback.
     */
    public void updateUserData(List<EntryBean> beans) {
        DebugLog.d(TAG, "updateUserData", "beans.size = " + beans.size());
        synchronized (mLock) {
            mData.clear();
            // distinct() drops later duplicates by EntryBean.equals and keeps the first occurrence
            // in its original order, so [A, B, A] becomes [A, B].
            mData.addAll(beans.stream().distinct().collect(Collectors.toList()));
            CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
        }
    }

    public void changeEntryBean(EntryBean entryBean, boolean select) {
        if (entryBean == null) {
            return;
        }

        boolean result = false;
        synchronized (mLock) {
            if (select) {
                // The capacity check comes before the contains check, so with 20 entries even
                // re-selecting a bean that is already listed sends event 103 with that bean and
                // returns without changing anything.
                if (mData.size() >= MAX_USER_ENTRY) {
                    EventBus.send(103, entryBean);
                    return;
                }
                // Adding a bean that is already listed leaves result false, so no displayed flag
                // is changed and no callback fires.
                if (!mData.contains(entryBean)) {
                    result = mData.add(entryBean);
                }
            } else {
                result = mData.remove(entryBean);
            }
        }

        // Runs outside the lock and only when the list really changed, so the bean's displayed
        // flag follows its membership in the list.
        if (result) {
            entryBean.setDisplayed(select);
            IOverlayChange overlayChange = mOverlayChange;
            if (overlayChange != null) {
                overlayChange.overlayChange(entryBean);
            } else {
                DebugLog.d(TAG, "overlayChange error by callback is null");
            }
        }
    }

    /**
     * Reload the user entries of the given types (all types if none given)
     * and remove the ones that are no longer valid.
     */
    public void loadUserData(int... loadTypes) {
        DebugLog.d(TAG, "loadUserData");
        // The varargs are copied into a list so that indexOf can test membership; with no
        // arguments the list is empty and every type is checked.
        List<Integer> typeList = new ArrayList<>();

        for (int loadType : loadTypes) {
            typeList.add(loadType);
        }

        synchronized (mLock) {
            // Walks backwards so that remove(i) only shifts entries already visited; the helpers'
            // set(index, ...) replaces the bean at the same position. With 3 entries, removing
            // index 2 still leaves index 1 valid.
            for (int i = (mData.size() - 1); i >= 0; i--) {
                EntryBean userBean = mData.get(i);
                if (typeList.size() > 0) {
                    if (typeList.indexOf(userBean.getType()) == -1) {
                        continue;
                    }
                }
                boolean result = true;
                // Type 2 is checked against AppProxy, 1 against ShortcutProxy and 0 against
                // ToolProxy; any other type keeps result true and stays in the list unchanged.
                switch (userBean.getType()) {
                    case 2:
                        result = loadApp(userBean, i);
                        break;
                    case 1:
                        result = loadShortcut(userBean, i);
                        break;
                    case 0:
                        result = loadTool(userBean, i);
                        break;
                    default:
                        break;
                }

                if (!result) {
                    if (DebugLog.isDebuggable()) {
                        DebugLog.d(TAG, "loadUserData", "remove invalid bean = " + userBean.toString());
                    }
                    mData.remove(i);
                }
            }
        }
    }

    /**
     * Called with mLock held from loadUserData. It looks the tool up by alias only, and the hidden
     * check always passes false as the clone flag.
     */
    private boolean loadTool(EntryBean userBean, int index) {
        EntryBean toolBean;
        if (ToolProxy.getInstance() == null) {
            toolBean = null;
        } else {
            toolBean = ToolProxy.getInstance().getBean(userBean.getAlias());
        }

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadTool", "userBean = " + userBean.toString() + "  isExist=" + (toolBean != null));
        }

        if (toolBean == null || ProtectAppHelper.getInstance() == null) {
            DebugLog.w(TAG, "tool is null or ProtectAppHelper has been destoryed");
            return false;
        }

        //If the tool has been hidden, it would return to false.
        if (ProtectAppHelper.getInstance().isHidden(toolBean.getPkg(), false)) {
            return false;
        }

        //Update user entry data
        mData.set(index, toolBean);
        return true;
    }

    /**
     * Looks the shortcut up by both alias and clone flag, and uses the stored bean's clone flag
     * for the hidden check.
     */
    private boolean loadShortcut(EntryBean userBean, int index) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadShortcut", "userBean = " + userBean.toString());
        }

        EntryBean shortcutBean;
        if (ShortcutProxy.getInstance() == null) {
            shortcutBean = null;
        } else {
            shortcutBean = ShortcutProxy.getInstance().getBean(userBean.getAlias(), userBean.isCloned());
        }

        if (shortcutBean == null || ProtectAppHelper.getInstance() == null) {
            DebugLog.w(TAG, "shortcut is null or ProtectAppHelper has been destoryed");
            return false;
        }

        //If the shortcut has been hidden, it would return to false.
        if (ProtectAppHelper.getInstance().isHidden(shortcutBean.getPkg(), userBean.isCloned())) {
            return false;
        }

        //Update user entry data
        mData.set(index, shortcutBean);
        return true;
    }

    /**
     * Update the entry bean data by userBean from user entry list.
     *
     * @param userBean the bean to be load.
     * @param index    the bean of index.
     * @return final update item result, if it is false, the bean is invalid and should be removed.
     */
    private boolean loadApp(EntryBean userBean, int index) {
        // Unlike the tool and shortcut paths, this builds a new bean from the package name rather
        // than looking one up by alias.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadApp", "userBean = " + userBean.toString());
        }

        EntryBean appBean;
        if (AppProxy.getInstance() == null) {
            appBean = null;
        } else {
            appBean = AppProxy.getInstance().createBean(userBean.getPkg(), userBean.isCloned());
        }

        if (appBean == null || ProtectAppHelper.getInstance() == null) {
            DebugLog.w(TAG, "app is null or ProtectAppHelper has been destoryed");
            return false;
        }

        //If the app has been hidden, it would return to false.
        if (ProtectAppHelper.getInstance().isHidden(appBean.getPkg(), userBean.isCloned())) {
            return false;
        }

        //Update user entry data
        mData.set(index, appBean);
        return true;
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(entryBean ->
                    equalsPackagePkg(entryBean.getPkg(), pkg, entryBean.isCloned()));
            // The file is written and listeners are notified only when removeIf actually removed
            // something.
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // The lambda cannot assign a local boolean, so a mutable AtomicBoolean carries the
            // changed flag out of forEach.
            AtomicBoolean hasChangedUserData = new AtomicBoolean(false);
            mData.forEach((entry) -> {
                // Tool entries (type 0) are skipped; other matching entries get a fresh label read
                // with their own clone flag.
                if (equalsPackagePkg(entry.getPkg(), pkg, entry.isCloned()) && entry.getType() != 0) {
                    entry.setLabel(CalvoVoUtils.getAppName(context, pkg, entry.isCloned()));
                    hasChangedUserData.set(true);
                }
            });
            if (hasChangedUserData.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(entryBean ->
                    equalsClonedPkg(entryBean.getPkg(), pkg, entryBean.isCloned()));
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            AtomicBoolean hasChangedUserData = new AtomicBoolean(false);
            mData.forEach((entry) -> {
                if (equalsClonedPkg(entry.getPkg(), pkg, entry.isCloned())) {
                    // Unlike onPackageUpdated, the label is always read with the clone flag set to
                    // true, and type 0 entries are not skipped.
                    entry.setLabel(CalvoVoUtils.getAppName(context, pkg, true));
                    hasChangedUserData.set(true);
                }
            });
            if (hasChangedUserData.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    /**
     * Remove the shortcut item that is no longer present in the entry list.
     */
    @Override
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        synchronized (mLock) {
            boolean hasChangedUserData =
                    mData.removeIf(entryBean -> entryBean == null ||
                            (entryBean.getType() == 1 && ShortcutEntryHelper.getInstance() != null && !ShortcutEntryHelper.getInstance().hasShortcut(entryBean.getAlias(), entryBean.isCloned())));
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onShortcutClear() {
        DebugLog.d(TAG, "onShortcutClear");
        synchronized (mLock) {
            boolean hasChangedUserData =
                    mData.removeIf(entryBean -> {
                        // Every shortcut entry (type 1) and every null entry is removed; all other
                        // types stay.
                        if (entryBean == null || entryBean.getType() == 1) {
                            return true;
                        }
                        return false;
                    });
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        synchronized (mLock) {
            boolean hasChangedUserData =
                    mData.removeIf(entryBean -> {
                        // When ProtectAppHelper is absent nothing is removed. A hidden bean is
                        // marked not displayed before removal, so any other holder of that object
                        // sees it as hidden.
                        if (ProtectAppHelper.getInstance() != null &&
                                ProtectAppHelper.getInstance().isHidden(entryBean.getPkg(), entryBean.isCloned())) {
                            entryBean.setDisplayed(false);
                            return true;
                        }
                        return false;
                    });
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    public void refreshUserList() {
        // Reloads the list from the file and restarts HelperManager before loadUserData checks
        // every type. The load and the check each take mLock on their own, and the pruned list is
        // not written back here.
        DebugLog.d(TAG, "refreshUserList value");
        synchronized (mLock) {
            mData.clear();
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData);
        }

        HelperManager.getInstance().destroy();
        HelperManager.getInstance().init();
        loadUserData();
        UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
    }

    /**
     * Set overlay change callback.
     *
     * @param overlayChange the update callback.
     */
    public void setOverlayChange(IOverlayChange overlayChange) {
        // Keeps only one callback; each call replaces the previous one.
        mOverlayChange = overlayChange;
    }

    /**
     * Remove the overlay change callback.
     */
    public void removeOverlayChange() {
        mOverlayChange = null;
    }

    /**
     * Change the entry data.
     */
    public interface IOverlayChange {
        /**
         * Receives the bean after its displayed flag has been set to the new selection state.
         */
        void overlayChange(EntryBean entry);
    }
}

/*
 * Holds shortcut entries as EntryBean items built from ShortcutEntryHelper. preload copies the
 * helper's current shortcuts. onShortcutUpdate clears the list, has the helper refresh, rebuilds
 * the list, then asks UserProxy and the user data list to reload. getBean finds an entry by alias
 * and clone flag.
 */
package com.coloros.calvovo.helpers.proxies;

import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.helpers.ShortcutEntryHelper;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.models.shortcuts.Shortcut;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.models.dataHandlerImpls.UserListDataHandlerImpl;

/**
 * shortcut proxy
 */
public class ShortcutProxy extends DataProxy<EntryBean> {
    private static final String TAG = "ShortcutProxy";

    private static volatile ShortcutProxy sInstance;

    public static ShortcutProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "ShortcutProxy sInstance has not init");
        }

        return sInstance;
    }

    public static ShortcutProxy initInstance() {
        if (sInstance == null) {
            synchronized (ShortcutProxy.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutProxy();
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
        release();
    }

    @Override
    public void preload() {
        super.preload();
        // Without the helper the list stays empty until a later onShortcutUpdate fills it.
        if (ShortcutEntryHelper.getInstance() == null) {
            DebugLog.d(TAG, "preload ShortcutEntryHelper has been destroyed");
            return;
        }

        synchronized (mLock) {
            ShortcutEntryHelper.getInstance().getShortcuts().forEach(shortcut -> {
                ShortcutProxy.this.add(shortcut);
            });
        }
    }

    /**
     * Linear scan that returns the first bean whose alias and clone flag both match, or null.
     */
    protected EntryBean getBean(String alias, boolean isClone) {
        synchronized (mLock) {
            for (int index = 0; index < mData.size(); index++) {
                EntryBean entryBean = mData.get(index);
                if (TextUtils.equals(entryBean.getAlias(), alias)
                        && (entryBean.isCloned() == isClone)) {
                    return entryBean;
                }
            }

            return null;
        }
    }

    /**
     * Overload for Shortcut; the inner add(entryBean) resolves to DataProxy.add, which skips beans
     * equal to one already stored.
     */
    private void add(Shortcut shortcut) {
        if (shortcut == null) {
            Log.d(TAG, "add() shortcut = null");
            return;
        }

        EntryBean entryBean = EntryBean.Factory.createShortcutBean(shortcut);
        // Displayed state comes from UserProxy by alias; without UserProxy the bean starts not
        // displayed.
        entryBean.setDisplayed(UserProxy.getInstance() != null && UserProxy.getInstance().isDisplayed(shortcut.getAlias(),
                entryBean.isCloned()));

        add(entryBean);
    }

    @Override
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        ShortcutEntryHelper shortcutEntryHelper = ShortcutEntryHelper.getInstance();

        synchronized (mLock) {
            // Cleared before the refresh so removed shortcuts disappear. While the lock is held,
            // getBean callers wait instead of seeing a half-built list.
            mData.clear();
            if (shortcutEntryHelper != null) {
                shortcutEntryHelper.updateShortcut();
                shortcutEntryHelper.getShortcuts().forEach(shortcut -> {
                    ShortcutProxy.this.add(shortcut);
                });
            } else {
                DebugLog.d(TAG, "onShortcutUpdate shortcutEntryHelper is null ");
            }
        }

        // User data reloads only after the list has been rebuilt and the lock released.
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().loadUserData(1);
        }
        UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
    }

    @Override
    public void onShortcutClear() {
        // Empties the list without notifying UserProxy or the user data list.
        DebugLog.d(TAG, "onShortcutClear");

        synchronized (mLock) {
            mData.clear();
        }
    }
}

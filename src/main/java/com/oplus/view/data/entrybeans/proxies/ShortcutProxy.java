/*
 * Mirrors the shortcuts held by ShortcutEntryHelper as a list of entry beans. preload and
 * onShortcutUpdate turn each Shortcut into an EntryBean whose displayed flag comes from UserProxy,
 * and onShortcutClear empties the list. onShortcutUpdate rebuilds from scratch: it clears the list
 * and asks the helper to refresh before copying, all while holding the shared lock mLock. getBean
 * then finds entries by alias and clone flag.
 */
package com.oplus.view.data.entrybeans.proxies;

import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.view.data.entrybeans.ShortcutEntryHelper;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.entrybeans.models.shortcuts.Shortcut;

public class ShortcutProxy extends DataProxy<EntryBean> {
    private static final String TAG = "ShortcutProxy";
    /**
     * Handled like AppProxy's instance: initInstance creates it lazily and destroy nulls it, so
     * getInstance may return null.
     */
    private static volatile ShortcutProxy sInstance;

    /**
     * get instance
     *
     * @return instance
     */
    public static ShortcutProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "ShortcutProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * init instance
     *
     * @return instance
     */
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

    /**
     * add Shortcut, convert to entryBean.
     *
     * @param shortcut the shortcut to add into list
     */
    private void add(Shortcut shortcut) {
        if (shortcut == null) {
            Log.d(TAG, "add() shortcut = null");
        } else {
            EntryBean entryBean = EntryBean.Factory.createShortcutBean(shortcut);
            // set isDisplayed
            entryBean.setDisplayed(UserProxy.getInstance() != null
                    && UserProxy.getInstance().isDisplayed(shortcut.getAlias(), entryBean.isCloned()));

            // Resolves to DataProxy.add(EntryBean), which skips an entry that is already present.
            add(entryBean);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        release();
    }

    /**
     * find the bean with the given alias
     *
     * @param alias alias of shortcut
     * @param isClonedApp is cloned
     * @return the matching bean, or null if none exists
     */
    public EntryBean getBean(String alias, boolean isClonedApp) {
        synchronized (mLock) {
            // A linear scan that returns the first match. The clone flag must match as well, so
            // one alias can have a separate cloned entry.
            for (int i = 0; i < mData.size(); i++) {
                EntryBean bean = mData.get(i);
                if (TextUtils.equals(bean.getAlias(), alias)
                        && bean.isCloned() == isClonedApp) {
                    return bean;
                }
            }
            return null;
        }
    }

    @Override // ShortcutListener
    public void onShortcutClear() {
        DebugLog.d(TAG, "onShortcutClear");
        synchronized (mLock) {
            mData.clear();
        }
    }

    @Override // ShortcutListener
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        ShortcutEntryHelper shortcutEntryHelper = ShortcutEntryHelper.getActiveInstance();
        synchronized (mLock) {
            // Cleared first so that removed shortcuts disappear; if the helper is null, the list
            // is left empty.
            mData.clear();
            if (shortcutEntryHelper != null) {
                // The helper refreshes its own shortcuts before they are copied, whereas preload
                // copies only what the helper already holds.
                shortcutEntryHelper.updateShortcut();
                shortcutEntryHelper.getShortcuts().forEach(shortcut -> add(shortcut));
            } else {
                DebugLog.d(TAG,
                        "onShortcutUpdate shortcutEntryHelper is null ");
            }
        }
    }

    @Override
    public void preload() {
        super.preload();
        // If the helper has been destroyed, the list is left unchanged here rather than cleared.
        if (ShortcutEntryHelper.getActiveInstance() == null) {
            DebugLog.d(TAG, "preload ShortcutEntryHelper has been destroyed");
            return;
        }
        synchronized (mLock) {
            ShortcutEntryHelper.getActiveInstance().getShortcuts()
                .forEach(shortcut -> add(shortcut));
        }
    }
}

/*
 * Holds a lazily created singleton list of shortcut entry beans built from ShortcutEntryHelper.
 * getInstance returns null until initInstance has run. destroy clears the list and drops the
 * singleton, so a later initInstance builds a fresh one. preload and onShortcutUpdate both turn
 * shortcuts into beans whose displayed flag comes from UserProxy, and getBean looks entries up by
 * alias and clone flag.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies;

import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.Shortcut;

public class ShortcutProxy extends DataProxy<EntryBean> {
    private static final String TAG = "ShortcutProxy";

    public static ShortcutProxy getInstance() {
        if (sInstance == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "ShortcutProxy sInstance has not init");
            }
        }
        return sInstance;
    }

    /**
     * Double-checked locking on the volatile sInstance yields a single instance even when threads
     * race on the first call.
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

    private static volatile ShortcutProxy sInstance = null;

    @Override
    public void destroy() {
        super.destroy();
        release();
    }

    public EntryBean getBean(String alias, boolean isCloned) {
        synchronized (mLock) {
            // Returns the first bean that matches both alias and clone flag, or null when none
            // matches.
            for (int i = 0; i < mData.size(); i++) {
                EntryBean entryBean = mData.get(i);
                if (TextUtils.equals(entryBean.getAlias(), alias)
                    && entryBean.isCloned() == isCloned) {
                    return entryBean;
                }
            }
        }
        return null;
    }

    @Override
    public void onShortcutClear() {
        DebugLog.d(TAG, "onShortcutClear");
        synchronized (mLock) {
            mData.clear();
        }
    }

    @Override
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        ShortcutEntryHelper shortcutEntryHelper = ShortcutEntryHelper.getActiveInstance();
        synchronized (mLock) {
            // Clearing and refilling happen under one hold of mLock, so other lock holders never
            // see a half-built list. add re-enters the same monitor.
            mData.clear();
            if (shortcutEntryHelper != null) {
                shortcutEntryHelper.getShortcuts().forEach(shortcut -> add(shortcut));
            } else {
                DebugLog.d(TAG, "onShortcutUpdate shortcutEntryHelper is null");
            }
        }
    }

    @Override
    public void preload() {
        super.preload();
        if (ShortcutEntryHelper.getActiveInstance() == null) {
            DebugLog.d(TAG, "preload ShortcutEntryHelper has been destroyed");
            return;
        }
        synchronized (mLock) {
            // Appends without clearing first, so repeated preloads depend on add's equals check to
            // avoid duplicates.
            ShortcutEntryHelper.getActiveInstance().getShortcuts()
                    .forEach(shortcut -> add(shortcut));
        }
    }

    private void add(Shortcut shortcut) {
        if (shortcut == null) {
            Log.d(TAG, "add() shortcut = null");
            return;
        }
        EntryBean bean = EntryBean.Factory.createShortcutBean(shortcut);
        // The flag is false whenever UserProxy.getInstance() is null.
        boolean isDisplayed =
                UserProxy.getInstance() != null && UserProxy.getInstance().isDisplayed(
                        shortcut.getAlias(), bean.isCloned());
        bean.setDisplayed(isDisplayed);
        add(bean);
    }
}

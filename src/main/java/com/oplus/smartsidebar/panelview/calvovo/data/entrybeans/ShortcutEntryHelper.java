/*
 * Keeps an in-memory list of launcher deep shortcuts read from the launcher's shortcut content
 * provider, and tells registered listeners when that list changes. init stores the context through
 * the base class, runs loadShortcuts and then registers a LauncherTableObserver. loadShortcuts
 * queries rows of the deep-shortcut item type, drops rows hidden by the split-screen or
 * special-package rules, and swaps each valid shortcut's icon for a badged one fetched through a
 * provider call. It then compares the rebuilt list with a snapshot of the old one before calling
 * onShortcutUpdate. Reads and the rebuild share mLock; destroy unregisters the observer, empties
 * the lists and nulls the singleton, so the next createAndGetInstance builds a fresh helper.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.CommonUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener.LauncherTableObserver;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.ItemType;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.LauncherColumn;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.Shortcut;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import compat.UserHandleCompat;

public class ShortcutEntryHelper extends AbsHelper {
    private static final String TAG = "ShortcutEntryHelper";
    /**
     * Volatile so that double-checked locking in createAndGetInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ShortcutEntryHelper sInstance = null;
    // 获取带有角标的图标
    private static final String METHOD_GET_SHORTCUT_ICON_WITH_BADGE = "get_shortcut_icon_with_badge";
    /**
     * Key under which the provider call's result Bundle carries the badged icon bytes.
     */
    private static final String KEY_GET_SHORTCUT_ICON_WITH_BADGE_BITMAP = "shortcut_bitmap";
    /**
     * Boolean intent extras that mark a shortcut as a split-screen combination; read by
     * hideSplitScreenGroupIfNeeded.
     */
    private static final String PS_SPLIT_SCREEN_COMBINATION = "isPsSplitScreenCombination";
    private static final String SPLIT_SCREEN_COMBINATION = "isSplitScreenCombination";
    /**
     * Packages whose shortcuts are skipped during loading; compared exactly against the intent's
     * explicit package.
     */
    private static final String[] SPECIAL_PKGS = {
            "com.coloros.accessibilityassistant",
    };

    private LauncherTableObserver mLauncherShortCutObserver;
    /**
     * Current shortcut list, cleared and refilled under mLock by loadShortcuts; being
     * copy-on-write, a caller iterating the list returned by getShortcuts does not fail while a
     * reload modifies it.
     */
    private final List<Shortcut> mShortcuts = new CopyOnWriteArrayList<>();
    private final List<ShortcutListener> mShortcutListeners = new CopyOnWriteArrayList<>();
    private final Object mLock = new Object();
    /**
     * Snapshot of mShortcuts taken at the start of each loadShortcuts and emptied at its end, used
     * only to decide whether listeners must be told of a change.
     */
    private final List<Shortcut> mPreviousShortcuts = new CopyOnWriteArrayList<>();

    /**
     * Returns the same instance on every call until destroy sets sInstance back to null.
     */
    public static ShortcutEntryHelper createAndGetInstance() {
        if (sInstance == null) {
            synchronized (ShortcutEntryHelper.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutEntryHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null before createAndGetInstance has run or after destroy.
     */
    public static ShortcutEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Calls the launcher provider with an id of the form platform/shortcutId#userId; returns null
     * for an empty id, a missing Bundle or any exception, so the caller then keeps the icon read
     * from the cursor.
     */
    private byte[] getMarkedIconFromLauncher(String shortcutId) {
        if (TextUtils.isEmpty(shortcutId)) {
            return null;
        }
        byte[] icon = null;
        try {
            Bundle result = mContext.getContentResolver().call(LauncherColumn.URI_LAUNCHER_SHORTCUT,
                    METHOD_GET_SHORTCUT_ICON_WITH_BADGE,
                    shortcutId,
                    null);
            if (result != null) {
                icon = result.getByteArray(KEY_GET_SHORTCUT_ICON_WITH_BADGE_BITMAP);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getMarkedIconFromLauncher", e);
        }
        return icon;
    }

    /**
     * Create shortcut intent.
     *
     * @param item item
     * @return Intent converted from shortcut
     */
    public static Intent getShortCutIntent(EntryBean item) {
        DebugLog.w(TAG, "createShortcutBean Intent " + item.getIntentString());
        Intent intent = null;
        try {
            // Returns null when the string cannot be parsed, since the exception is only logged.
            intent = Intent.parseUri(item.getIntentString(), 0);
        } catch (Exception e) {
            DebugLog.e("TAG", "Unable to parse intent", e);
        }
        return intent;
    }

    /**
     * True only when the string parses and its explicit package equals an entry of SPECIAL_PKGS;
     * empty, unparsable or package-less intents are kept.
     */
    private boolean hideSpecialPkgIfNeeded(String intentStr) {
        if (TextUtils.isEmpty(intentStr)) return false;
        try {
            Intent intent = Intent.parseUri(intentStr, 0);
            if (intent != null) {
                String pkg = intent.getPackage();
                if (pkg != null) {
                    for (String specialPkg : SPECIAL_PKGS) {
                        if (specialPkg.equals(pkg)) return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "loadShortcuts() parseUri", e);
        }
        return false;
    }

    /**
     * Hides the shortcut when either split-screen extra is true and CalvoVoUtils.is15andUpper
     * returns false; a parse failure leaves both flags false, so the shortcut is kept.
     */
    private boolean hideSplitScreenGroupIfNeeded(String inntentStr) {
        if (TextUtils.isEmpty(inntentStr)) return false;
        boolean sync = false;
        boolean async = false;
        try {
            Intent intent = Intent.parseUri(inntentStr, 0);
            if (intent != null) {
                sync = intent.getBooleanExtra(SPLIT_SCREEN_COMBINATION, false);
                async = intent.getBooleanExtra(PS_SPLIT_SCREEN_COMBINATION, false);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "loadShortcuts() parseUri", e);
        }
        // Example: sync true, async false, is15andUpper false gives true, and loadShortcuts skips
        // the row; with is15andUpper true the same row is kept.
        return (sync || async) ? !CalvoVoUtils.is15andUpper() : false;
    }

    private void registerObserver() {
        try {
            // The null check stops repeated calls from registering a second observer.
            if (null == mLauncherShortCutObserver) {
                mLauncherShortCutObserver = new LauncherTableObserver();
                mLauncherShortCutObserver.register(mContext, true);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "registerObserver() ", e);
        }
    }

    private void unregisterObserver() {
        AbstractObserver.unregister(mContext, mLauncherShortCutObserver);
    }

    public void addListener(ShortcutListener listener) {
        // The contains check keeps each listener in the list once, so each is notified once per
        // change.
        if (!mShortcutListeners.contains(listener)) {
            mShortcutListeners.add(listener);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterObserver();

        // Cleared under mLock so that it cannot interleave with a reload in progress.
        synchronized (mLock) {
            mShortcuts.clear();
        }
        mShortcutListeners.clear();
        sInstance = null;
    }

    /**
     * Linear scan returning the first shortcut whose alias matches, or null when none does.
     */
    public Shortcut getShortcut(String alias) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShortcut", "alias = " + alias);
        }
        synchronized (mLock) {
            for (int i = 0; i < mShortcuts.size(); i++) {
                Shortcut shortcut = mShortcuts.get(i);
                if (TextUtils.equals(shortcut.getAlias(), alias)) return shortcut;
            }
            return null;
        }
    }

    public List<Shortcut> getShortcuts() {
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getShortcuts", "size = " + mShortcuts.size());
            }
            // Returns the backing list itself, not a copy; its contents change on the next reload
            // and on destroy.
            return mShortcuts;
        }
    }

    /**
     * Start shortcut in target platform.
     *
     * @param shortcut the shortcut to be started
     */
    public void handleShortcut(Shortcut shortcut) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleShortcut", shortcut.toString());
        }

        try {
            // Failures are only logged, so a caller gets no signal when the launch does not
            // happen.
            AppPlatformUtils.startShortcut(
                    shortcut.getPlatform(), shortcut.getShortcutId(), null, null,
                    UserHandleCompat.of(shortcut.getUserId()));
        } catch (Exception e) {
            DebugLog.e(TAG, "Failed to start shortcut", e);
        }
    }

    public boolean hasShortcut(String alias, boolean isCloned) {
        synchronized (mLock) {
            // Both alias and clone flag must match, so a shortcut with the same alias but a
            // different clone state counts as absent.
            boolean result = mShortcuts.stream().anyMatch(shortcut ->
                    TextUtils.equals(shortcut.getAlias(), alias)
                            && shortcut.isCloned() == isCloned);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasShortcut", "alias = " + alias + ", result = " + result);
            }
            return result;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The list is loaded before the observer is registered.
        loadShortcuts();
        registerObserver();
    }

    public void loadShortcuts() {
        DebugLog.d(TAG, "loadShortcuts");
        synchronized (mLock) {
            // The old contents are kept for the change comparison before the list is cleared.
            mPreviousShortcuts.addAll(mShortcuts);
            mShortcuts.clear();
            Cursor cursor = null;
            try {
                // Only rows whose itemType equals the deep-shortcut value are returned.
                cursor = mContext.getContentResolver().query(
                        LauncherColumn.URI_LAUNCHER_SHORTCUT, null,
                        "itemType = ?",
                        new String[]{String.valueOf(ItemType.ITEM_TYPE_DEEP_SHORTCUT.getValue())},
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int index = 0;
                        int titleIdx = cursor.getColumnIndex("title");
                        int intentIdx = cursor.getColumnIndex("intent");
                        int iconIdx = cursor.getColumnIndex("icon");
                        int itemTypeIdx = cursor.getColumnIndex("itemType");
                        int userIdidx = cursor.getColumnIndex("user_id");

                        // getColumnIndex returns -1 for a missing column; break ends the whole
                        // loop, and because the indices are the same for every row, a missing
                        // column on the first row yields an empty list.
                        if (titleIdx < index || intentIdx < index || iconIdx < index
                                || itemTypeIdx < index || userIdidx < index) {
                            break;
                        }

                        String title = cursor.getString(titleIdx);
                        String intentStr = cursor.getString(intentIdx);
                        // In a do-while, continue jumps to the moveToNext condition, so a filtered
                        // row is skipped without ending the loop.
                        if (hideSplitScreenGroupIfNeeded(intentStr)) {
                            DebugLog.d(TAG, "loadShortcuts() invalid for split group:" + intentStr);
                            continue;
                        }
                        if (hideSpecialPkgIfNeeded(intentStr)) {
                            DebugLog.d(TAG, "loadShortcuts() invalid for special pkgs:" + intentStr);
                            continue;
                        }

                        byte[] icon = cursor.getBlob(iconIdx);
                        int itemType = cursor.getInt(itemTypeIdx);
                        int userId = cursor.getInt(userIdidx);
                        Shortcut shortcut = new Shortcut(title, intentStr, icon, itemType, userId);
                        if (shortcut.isValid()) {
                            // Builds the id that getMarkedIconFromLauncher passes to the provider;
                            // platform p, shortcut id s and user 0 give "p/s#0".
                            String shortcutId = shortcut.getPlatform()
                                    + "/" + shortcut.getShortcutId()
                                    + "#" + shortcut.getUserId();
                            byte[] markedIcon = getMarkedIconFromLauncher(shortcutId);
                            if (null != markedIcon) {
                                shortcut.setIcon(markedIcon); // 替换图标为带有角标的
                            } else {
                                DebugLog.d(TAG, "loadShortcuts() load markedIcon failed: "
                                        + shortcutId);
                            }
                            // Added even when no badged icon came back; it then keeps the icon
                            // from the cursor.
                            mShortcuts.add(shortcut);
                        } else {
                            if (DebugLog.isDebuggable()) {
                                DebugLog.d(TAG, "loadShortcuts() invalid shortcut: " + shortcut);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any exception ends the loop but keeps the shortcuts added so far; the finally
                // block closes the cursor in every case.
                DebugLog.e(TAG, "loadShortcuts", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "loadShortcuts: mShortcuts=" + mShortcuts.toString());
            }
        }
        // 列表有变化时通知监听者
        if (!CommonUtils.isShortcutListSame(mPreviousShortcuts, mShortcuts)) {
            // Runs after mLock is released, and only when CommonUtils.isShortcutListSame reports a
            // difference between the snapshot and the rebuilt list.
            mShortcutListeners.forEach(ShortcutListener::onShortcutUpdate);
        }
        // 更新完清空
        mPreviousShortcuts.clear();
    }

    /**
     * Only calls onShortcutClear on each listener; mShortcuts itself is left unchanged.
     */
    public void notifyDatabaseChanged() {
        mShortcutListeners.forEach(ShortcutListener::onShortcutClear);
    }

    @Override
    public void print() {
        super.print();
        synchronized (mLock) {
            DebugLog.d(TAG, "------------------------- mShortcuts -------------------------");
            // The header line is always logged, but each entry only in debuggable builds.
            mShortcuts.forEach(shortcut -> {
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, shortcut.toString());
                }
            });
        }
    }

    public void removeListener(ShortcutListener listener) {
        mShortcutListeners.remove(listener);
    }

    /**
     * Both callbacks default to no-ops, so a listener overrides only the one it needs.
     */
    public interface ShortcutListener {
        default void onShortcutUpdate() {
        }

        default void onShortcutClear() {
        }
    }
}

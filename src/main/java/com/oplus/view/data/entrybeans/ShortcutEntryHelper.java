/*
 * Loads launcher deep-shortcut rows from the launcher content provider into an in-memory Shortcut
 * list, skipping split-screen combination entries and invalid rows, and lets callers look
 * shortcuts up by alias and launch them. init loads the list, refreshes titles through
 * CalvoVoUtils.query, then registers a LauncherTableObserver. loadShortcuts snapshots the prior
 * contents into mPreviousShortcuts, compares them with CommonUtils.isShortcutListSame, and calls
 * onShortcutUpdate only when they differ. notifyDatabaseChanged sends onShortcutClear instead.
 * mLock serializes lookups, reloads and title updates on mShortcuts.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.CommonUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.view.data.entrybeans.changelistener.LauncherTableObserver;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.entrybeans.models.shortcuts.ItemType;
import com.oplus.view.data.entrybeans.models.shortcuts.LauncherColumn;
import com.oplus.view.data.entrybeans.models.shortcuts.Shortcut;

import launcher.ShortcutLauncher;

import userhandle.UserHandleHelper;

import query.ShortcutQueryException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShortcutEntryHelper extends AbsHelper {

    private static final String TAG = "ShortcutEntryHelper";

    // List of shortcut items
    private final List<Shortcut> mShortcuts;

    // List of shortcut items before the last reload
    private final List<Shortcut> mPreviousShortcuts;

    // List of shortcutListeners
    private final List<ShortcutListener> mShortcutListeners;

    private LauncherTableObserver mLauncherShortCutObserver;

    // 锁
    private final Object mLock;

    /**
     * Declared volatile for the double-checked lock in createAndGetInstance; destroy resets it to
     * null.
     */
    private static volatile ShortcutEntryHelper sInstance;

    /**
     * Boolean intent extra read by hideSplitScreenGroupItems; a shortcut whose intent sets it to
     * true is left out of the list.
     */
    private static final String SPLIT_SCREEN_COMBINATION = "isSplitScreenCombination";

    public ShortcutEntryHelper(){
        // Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
        // during forEach, and a caller iterating getShortcuts' result is not disturbed by a
        // reload.
        mShortcuts = new CopyOnWriteArrayList<>();
        mPreviousShortcuts = new CopyOnWriteArrayList<>();
        mShortcutListeners = new CopyOnWriteArrayList<>();
        mLock = new Object();
    }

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

    public static ShortcutEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Uses no helper state. It returns null when the intent string cannot be parsed, so callers
     * must check the result before using it.
     */
    public static Intent getShortCutIntent(EntryBean entryBean) {
        DebugLog.w(TAG, "createShortcutBean Intent " + entryBean.getIntentString());
        Intent shortCutIntent = null;
        try {
            shortCutIntent = Intent.parseUri(entryBean.getIntentString(), 0);
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to parse intent", e);
        }
        return shortCutIntent;
    }

    /**
     * Returns true only when the string parses and carries the extra set to true; an empty string,
     * a null string or a parse failure yields false, so the row is kept.
     */
    private boolean hideSplitScreenGroupItems(String shortcutIntent){
        boolean isSplitScreenCombination = false;
        if (!TextUtils.isEmpty(shortcutIntent)) {
            try {
                Intent intent = Intent.parseUri(shortcutIntent, 0);
                if (intent != null) {
                    // 分屏组合快捷方式
                    isSplitScreenCombination = intent.getBooleanExtra(SPLIT_SCREEN_COMBINATION, false);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "loadShortcuts() parseUri", e);
            }
        }
        return isSplitScreenCombination;
    }

    private void registerObserver() {
        try {
            // Once an observer has been assigned, repeat calls register nothing further.
            if (mLauncherShortCutObserver == null) {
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
        // contains relies on equals, so the same listener is never added twice.
        if (!mShortcutListeners.contains(listener)) {
            mShortcutListeners.add(listener);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterObserver();
        // The list is emptied under the lock so that no lookup sees it partly cleared. Listeners
        // are then dropped and the static instance reset.
        synchronized (mLock) {
            mShortcuts.clear();
        }
        mShortcutListeners.clear();
        sInstance = null;
    }

    /**
     * 获取对应的快捷方式项
     *
     * @param alias shortcut alias
     * @return result
     */
    public Shortcut getShortcut(String alias) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShortcut", "alias = " + alias);
        }
        synchronized (mLock) {
            Shortcut result = null;
            // Returns the first shortcut whose alias matches, whether cloned or not, and null when
            // none match; TextUtils.equals treats two nulls as equal.
            for (int i = 0; i < mShortcuts.size(); i++) {
                Shortcut shortcut = mShortcuts.get(i);
                if (TextUtils.equals(shortcut.getAlias(), alias)) {
                    result = shortcut;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * 获取应用的快捷方式列表
     *
     * @return shortcuts
     */
    public List<Shortcut> getShortcuts() {
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getShortcuts", "size = " + mShortcuts.size());
            }
            // Returns the held list itself, not a copy.
            return mShortcuts;
        }
    }

    public void handleShortcut(Shortcut shortcut) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleShortcut", shortcut.toString());
        }
        try {
            // The shortcut's platform and ID are passed to ShortcutLauncher under the user handle
            // for its userId; a launch failure is only logged.
            ShortcutLauncher.startShortcut(
                    shortcut.getPlatform(),
                    shortcut.getShortcutId(),
                    null,
                    null,
                    UserHandleHelper.getUserHandle(shortcut.getUserId()));
        } catch (Exception e) {
            DebugLog.e(TAG, "Failed to start shortcut", e);
        }
    }

    /**
     * Find shortcut in shortcuts list
     *
     * @param alias shortcut alias
     * @param isCloned is cloned shortcut
     * @return result
     */
    public boolean hasShortcut(String alias, boolean isCloned) {
        synchronized (mLock) {
            // Unlike getShortcut, this requires both the alias and the cloned flag to match.
            boolean result = mShortcuts.stream().anyMatch(v ->
                    TextUtils.equals(v.getAlias(), alias) && v.isCloned() == isCloned);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasShortcut", "alias = " + alias + ", result = " + result);
            }
            return result;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Order matters: updateShortcut only refreshes titles of shortcuts already loaded, and the
        // observer is registered only after the first load.
        loadShortcuts();
        updateShortcut();
        registerObserver();
    }

    /**
     * 加载已安装的快捷方式
     */
    public void loadShortcuts() {
        DebugLog.d(TAG, "loadShortcuts");
        synchronized (mLock) {
            // The old contents are kept so they can be compared after the lock is released.
            mPreviousShortcuts.addAll(mShortcuts);
            mShortcuts.clear();

            Cursor cursor = null;
            try {
                // Only rows whose itemType equals the deep-shortcut value are returned.
                String selection = "itemType = ?";
                String[] selectionArgs = new String[]{
                        String.valueOf(ItemType.ITEM_TYPE_DEEP_SHORTCUT.getValue())
                };
                cursor = mContext.getContentResolver().query(LauncherColumn.URI_LAUNCHER_SHORTCUT,
                        null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The columns are the same for every row, so if any is missing the
                            // loop stops on the first row and the list stays empty.
                            int titleCol = cursor.getColumnIndex("title");
                            int intentCol = cursor.getColumnIndex("intent");
                            int iconCol = cursor.getColumnIndex("icon");
                            int itemTypeCol = cursor.getColumnIndex("itemType");
                            int userIdCol = cursor.getColumnIndex("user_id");
                            if (titleCol < 0 || intentCol < 0 || iconCol < 0 || itemTypeCol < 0 || userIdCol < 0) {
                                break;
                            }
                            String intent = cursor.getString(intentCol);
                            // Split-screen combination entries are dropped before any Shortcut is
                            // built.
                            if (!hideSplitScreenGroupItems(intent)) {
                                String title = cursor.getString(titleCol);
                                byte[] icon = cursor.getBlob(iconCol);
                                int itemType = cursor.getInt(itemTypeCol);
                                int userId = cursor.getInt(userIdCol);
                                Shortcut shortcut = new Shortcut(title, intent, icon, itemType, userId);
                                // Rows rejected by isValid are left out and are logged only in
                                // debuggable builds.
                                if (shortcut.isValid()) {
                                    mShortcuts.add(shortcut);
                                } else if (DebugLog.isDebuggable()) {
                                    DebugLog.d(TAG, "loadShortcuts() invalid shortcut: " + shortcut);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // Rows added before the exception stay in mShortcuts, and the finally block still
                // closes the cursor.
                DebugLog.e(TAG, "loadShortcuts", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "loadShortcuts: " + "mShortcuts=" + mShortcuts.toString());
            }
        }
        // The comparison and notification run outside the lock, and onShortcutUpdate fires only
        // when the new list differs from the snapshot.
        if (!CommonUtils.isShortcutListSame(mPreviousShortcuts, mShortcuts)) {
            mShortcutListeners.forEach(ShortcutListener::onShortcutUpdate);
        }
        // Cleared so the next reload starts from an empty snapshot instead of accumulating entries
        // from earlier loads.
        mPreviousShortcuts.clear();
    }

    /**
     * Listener notify database updated
     */
    public void notifyDatabaseChanged() {
        // Only notifies listeners; mShortcuts is neither reloaded nor changed here.
        mShortcutListeners.forEach(ShortcutListener::onShortcutClear);
    }

    @Override
    public void print() {
        super.print();
        synchronized (mLock) {
            DebugLog.d(TAG, "------------------------- mShortcuts -------------------------");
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

    public void updateShortcut() {
        DebugLog.d(TAG, "updateShortcut");
        synchronized (mLock) {
            // Each shortcut is queried by its own single ID, and titles are changed in place on
            // the existing Shortcut objects.
            for (Shortcut shortcut : mShortcuts) {
                int userId = shortcut.getUserId();
                String platform = shortcut.getPlatform();
                String shortcutId = shortcut.getShortcutId();
                ArrayList<String> shortcutIds = new ArrayList<>();
                shortcutIds.add(shortcutId);
                try {
                    ShortcutInfo shortcutInfo = CalvoVoUtils
                            .query(platform, shortcutIds, UserHandleHelper.getUserHandle(userId));
                    if (shortcutInfo != null) {
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(TAG, "updateShortcut", "query-receive shortcutInfo : "
                                    + CalvoVoUtils.formatPkgName(shortcutInfo.getPackage()));
                        }
                        // When both labels are present, the short label is set last and is the
                        // title kept; the long label stays only when the short label is null.
                        if (shortcutInfo.getLongLabel() != null) {
                            shortcut.setTitle(shortcutInfo.getLongLabel().toString());
                        }
                        if (shortcutInfo.getShortLabel() != null) {
                            shortcut.setTitle(shortcutInfo.getShortLabel().toString());
                        }
                    }
                } catch (ShortcutQueryException e) {
                    // A failed query is logged, and the loop moves on to the next shortcut.
                    DebugLog.e(TAG, "updateShortcut", e);
                }
            }
        }
    }

    /**
     * Both callbacks default to no-ops, so implementers override only the events they handle.
     */
    public interface ShortcutListener {
        default void onShortcutUpdate() {}
        default void onShortcutClear() {}
    }
}

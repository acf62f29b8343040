/*
 * Keeps an in-memory list of deep shortcuts read from the launcher shortcut table, and lets
 * callers look them up, check them, refresh their titles and start them. On init the list is
 * loaded from the content provider, titles are refreshed from queried shortcut info, and a table
 * observer is registered. Later reloads replace the whole list and can notify registered
 * listeners. Every read or rewrite of the list synchronizes on mLock, so callers never see a
 * half-rebuilt list. The instance comes from HelperManager and is dropped on destroy.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.calvovo.models.shortcuts.ItemType;
import com.coloros.calvovo.models.shortcuts.LauncherColumn;
import com.coloros.calvovo.models.shortcuts.Shortcut;
import com.coloros.calvovo.observers.LauncherTableObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.compat.d.b_2;
import com.oplus.compat.h.a.a_2;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link ShortcutEntryHelper ShortcutEntryHelper} is helper to manager application shortcuts.
 */
public class ShortcutEntryHelper extends AbsHelper {
    private static final String TAG = "ShortcutEntryHelper";

    private LauncherTableObserver mLauncherShortCutObserver;

    /**
     * Rebuilt wholesale by loadShortcuts under mLock; being copy-on-write, callers holding the
     * reference from getShortcuts can still iterate it during a rebuild without
     * ConcurrentModificationException.
     */
    private final List<Shortcut> mShortcuts = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write so listeners can be added or removed while a notification loop is iterating.
     */
    private final List<ShortcutListener> mShortcutListeners = new CopyOnWriteArrayList<>();

    private static volatile ShortcutEntryHelper sInstance;

    private final Object mLock = new Object();

    /**
     * Lazily fetched from HelperManager; once destroy has nulled sInstance, the next call fetches
     * it again.
     */
    public static ShortcutEntryHelper getInstance() {
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(ShortcutEntryHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        //load shortcuts when startup
        loadShortcuts(false);
        // Must follow the load, since it only refreshes titles of shortcuts already in the list.
        // Registering the observer last means change callbacks begin only after the first load.
        updateShortcut();
        registerObserver();
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterObserver();
        synchronized (mLock) {
            mShortcuts.clear();
        }
        mShortcutListeners.clear();
        // Nulling the field makes the next getInstance ask HelperManager again.
        sInstance = null;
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

    private void registerObserver() {
        try {
            // Created and registered only once; a later call while the field is set does nothing,
            // and a failure is only logged.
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

    /**
     * Only signals listeners through onShortcutClear; it neither reloads nor clears mShortcuts.
     */
    public void notifyDatabaseChanged() {
        mShortcutListeners.forEach(listener -> listener.onShortcutClear());
    }

    public void loadShortcuts(boolean needNotify) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadShortcuts", "needNotify = "
                    + needNotify + "---" + LauncherColumn.URI_LAUNCHER_SHORTCUT);
        }
        synchronized (mLock) {
            // Cleared before querying, so a failed query or one with no rows leaves no shortcuts
            // rather than stale ones.
            mShortcuts.clear();
            String whereClouse = "itemType = ?";
            // Selects only rows whose itemType equals the deep-shortcut type value.
            String[] whereArgs = {String.valueOf(ItemType.ITEM_TYPE_DEEP_SHORTCUT.getValue())};
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(LauncherColumn.URI_LAUNCHER_SHORTCUT,
                        null, whereClouse, whereArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final int idxTitle = cursor.getColumnIndex("title");
                        final int idxIntent = cursor.getColumnIndex("intent");
                        final int idxIcon = cursor.getColumnIndex("icon");
                        final int idxItemType = cursor.getColumnIndex("itemType");
                        final int idxUserId = cursor.getColumnIndex("user_id");
                        // A missing column stops the scan; since every row has the same columns,
                        // this happens on the first row and leaves the list empty.
                        if (idxTitle < 0 || idxIntent < 0 || idxIcon < 0 || idxItemType < 0
                                || idxUserId < 0) {
                            break;
                        }
                        String title = cursor.getString(idxTitle);
                        String uri = cursor.getString(idxIntent);
                        byte[] icon = cursor.getBlob(idxIcon);
                        int itemType = cursor.getInt(idxItemType);
                        int userId = cursor.getInt(idxUserId);
                        // A bad intent URI skips only this row.
                        try {
                            Intent intent = Intent.parseUri(uri, 0);
                            Shortcut shortcut = new Shortcut(title, intent,
                                    icon, itemType, userId);
                            // Rows whose Shortcut reports itself invalid are logged and dropped.
                            if (shortcut.isValid()) {
                                mShortcuts.add(shortcut);
                            } else {
                                if (DebugLog.isDebuggable()) {
                                    DebugLog.d(TAG, "loadShortcuts() invalid shortcut: "
                                            + shortcut.toString());
                                }
                            }
                        } catch (URISyntaxException e) {
                            DebugLog.e(TAG, "Unable to parse intent", e);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any other exception ends the scan; shortcuts added before it stay in the list,
                // and the cursor is closed in every case.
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

        // Listeners run outside the synchronized block, so mLock is not held while their code
        // executes.
        if (needNotify) {
            mShortcutListeners.forEach(listener -> listener.onShortcutUpdate());
        }
    }

    public void addListener(ShortcutListener listener) {
        // Duplicates, as judged by equals, are ignored, so a listener is called once per event.
        if (!mShortcutListeners.contains(listener)) {
            mShortcutListeners.add(listener);
        }
    }

    public void removeListener(ShortcutListener listener) {
        mShortcutListeners.remove(listener);
    }

    public List<Shortcut> getShortcuts() {
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getShortcuts", "size = " + mShortcuts.size());
            }
            // Returns the live backing list, not a copy: later reloads show through it, and any
            // change a caller makes affects this helper.
            return mShortcuts;
        }
    }

    public Shortcut getShortcut(String alias) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShortcut", "alias = " + alias);
        }
        synchronized (mLock) {
            // Linear scan returning the first match, or null when none. TextUtils.equals treats
            // two nulls as equal, so a null alias matches a shortcut with a null alias.
            for (int i = 0; i < mShortcuts.size(); i++) {
                Shortcut shortcut = mShortcuts.get(i);
                if (TextUtils.equals(shortcut.getAlias(), alias)) {
                    return shortcut;
                }
            }
            return null;
        }
    }

    public void updateShortcut(){
        DebugLog.d(TAG,"updateShortcut");
        synchronized (mLock){
            for (Shortcut shortcut : mShortcuts){
                Intent intent = shortcut.getIntent();
                int userId = shortcut.getUserId();
                String packageName = intent.getPackage();
                String shortcutId = shortcut.getShortcutId();
                // Queried per shortcut with a one-element id list, scoped to the package of its
                // intent and b_2.b applied to its user id.
                ArrayList<String> list = new ArrayList<>();
                list.add(shortcutId);
                try {
                    ShortcutInfo shortcutInfo =  CalvoVoUtils.query(packageName,list,b_2.b(userId));
                    if (shortcutInfo != null){
                        if (DebugLog.isDebuggable()){
                            DebugLog.d(TAG,"updateShortcut" , "query-receive shortcutInfo : " + CalvoVoUtils.formatPkgName(shortcutInfo.getPackage()));
                        }
                        // When both labels are present the short label is set last and is the
                        // title kept; the long label survives only when the short one is null.
                        if (shortcutInfo.getLongLabel() != null){
                            shortcut.setTitle(shortcutInfo.getLongLabel().toString());
                        }
                        if (shortcutInfo.getShortLabel() != null){
                            shortcut.setTitle(shortcutInfo.getShortLabel().toString());
                        }
                    }
                } catch (a_2 e) {
                    // A failure of type a_2 is logged and the loop goes on to the next shortcut.
                    DebugLog.e(TAG,"updateShortcut" , e);
                }
            }
        }
    }

    public boolean hasShortcut(String alias, boolean cloned) {
        synchronized (mLock) {
            // Alias and cloned flag must both match: if only an uncloned shortcut with alias X
            // exists, hasShortcut(X, true) is false and hasShortcut(X, false) is true.
            boolean result = mShortcuts.stream()
                    .anyMatch(shortcut -> TextUtils.equals(shortcut.getAlias(), alias)
                            && shortcut.isCloned() == cloned);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasShortcut", "alias = " + alias + ", result = " + result);
            }
            return result;
        }
    }

    public void handleShortcut(Shortcut shortcut) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleShortcut", shortcut.toString());
        }
        try {
            // Passes the platform, shortcut id, two nulls and b_2.b of the user id to the compat
            // call; any exception is logged and swallowed, so callers get no failure signal.
            com.oplus.compat.c.a_2.a(shortcut.getPlatform(),shortcut.getShortcutId(),null,null,b_2.b(shortcut.getUserId()));
        } catch (Exception e) {
            DebugLog.e(TAG, "Failed to start shortcut", e);
        }
    }

    /**
     * Both callbacks are no-op defaults, so a listener overrides only what it needs:
     * onShortcutUpdate follows a reload with needNotify true, onShortcutClear follows
     * notifyDatabaseChanged.
     */
    public interface ShortcutListener {
        default void onShortcutUpdate(){}
        default void onShortcutClear(){}
    }
}

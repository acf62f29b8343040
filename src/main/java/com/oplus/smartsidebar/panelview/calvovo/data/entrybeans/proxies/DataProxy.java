/*
 * Base class for holders that keep a list of T and listen for package, shortcut and protect-app
 * changes from the entry helpers. Every instance guards its list with the object read from
 * EntryBeanHelper.COMMON_LOCK, so mutations in all proxies serialize on that one monitor. init
 * must run before change callbacks can arrive, because it registers the proxy only with helpers
 * that are active at that moment.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.AppEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据层代理基类
 *
 */
public abstract class DataProxy<T> implements AppEntryHelper.PackageListener,
    ShortcutEntryHelper.ShortcutListener, ProtectAppHelper.ProtectListener {
    protected final Object mLock = EntryBeanHelper.COMMON_LOCK;

    /**
     * Copy-on-write lets iterations run on snapshots while other threads add or remove items.
     */
    final List<T> mData = new CopyOnWriteArrayList<>();

    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    /**
     * Items already present by equals are rejected, so the method returns false for duplicates and
     * true only when a new item was appended.
     */
    public final boolean add(T item) {
        boolean result = false;
        synchronized (mLock) {
            if (!mData.contains(item)) {
                result = mData.add(item);
            }
        }
        return result;
    }

    public void destroy() {
        DebugLog.d(TAG, "destroy");
        synchronized (mLock) {
            mData.clear();
        }
    }

    /**
     * True only for equal package names on a cloned entry. TextUtils.equals also treats two nulls
     * as equal.
     */
    public boolean equalsClonedPkg(String pkg, String targetPkg, boolean isCloned) {
        return TextUtils.equals(pkg, targetPkg) && isCloned;
    }

    public boolean equalsPackagePkg(String pkg, String targetPkg, boolean isCloned) {
        return TextUtils.equals(pkg, targetPkg) && !isCloned;
    }

    /**
     * The live list itself is returned, not a copy. Callers iterate it outside the lock and rely
     * on copy-on-write snapshots.
     */
    public final List<T> getData() {
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getData", "size = " + mData.size());
            }
            return mData;
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        DebugLog.d(TAG, "init");
        mContext = context;
        // Helpers that are absent now are skipped, and this method never registers with them
        // later.
        if (AppEntryHelper.getActiveInstance() != null) {
            AppEntryHelper.getActiveInstance().addListener(this);
        }
        if (ShortcutEntryHelper.getActiveInstance() != null) {
            ShortcutEntryHelper.getActiveInstance().addListener(this);
        }
        if (ProtectAppHelper.getActiveInstance() != null) {
            ProtectAppHelper.getActiveInstance().addListener(this);
        }
    }

    public void preload() {
        DebugLog.d(TAG, "preload");
    }

    public void print() {
        synchronized (mLock) {
            mData.forEach(item -> {
                DebugLog.d(TAG, item.toString());
            });
        }
    }

    /**
     * 注册 Observer
     */
    public void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
    }

    public final void remove(T item) {
        synchronized (mLock) {
            boolean result = mData.remove(item);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "remove", "item = " + item + ", result = " + result);
            }
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }
}

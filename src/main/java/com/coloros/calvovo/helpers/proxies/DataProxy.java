/*
 * Shared base for the proxies: it holds a context, a copy-on-write item list and a lock. init
 * registers the instance as a package, shortcut and protect-list listener. Subclasses override
 * preload and reload to fill the list, and override the listener callbacks to keep it current. add
 * skips any item equal to one already stored.
 */
package com.coloros.calvovo.helpers.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.AppEntryHelper;
import com.coloros.calvovo.helpers.ProtectAppHelper;
import com.coloros.calvovo.helpers.ShortcutEntryHelper;
import com.coloros.calvovo.utils.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * data proxy
 */
public abstract class DataProxy<T> implements AppEntryHelper.PackageListener, ProtectAppHelper.ProtectListener, ShortcutEntryHelper.ShortcutListener {
    protected Context mContext;
    /**
     * Guards compound steps on mData, such as check-then-add; plain reads and iteration already
     * work on the copy-on-write list.
     */
    protected final Object mLock = new Object();
    final List<T> mData = new CopyOnWriteArrayList<>();
    /**
     * Instance tag taken from the runtime class; subclasses declare their own static TAG, which
     * their own code uses instead.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * A helper that is missing at this point is never registered with, so this proxy then receives
     * none of its callbacks.
     */
    public void init(Context context) {
        DebugLog.d(TAG, "init");

        this.mContext = context;

        if (AppEntryHelper.getInstance() != null) {
            AppEntryHelper.getInstance().addListener(this);
        }

        if (ShortcutEntryHelper.getInstance() != null) {
            ShortcutEntryHelper.getInstance().addListener(this);
        }

        if (ProtectAppHelper.getInstance() != null) {
            ProtectAppHelper.getInstance().addListener(this);
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void destroy() {
        DebugLog.d(TAG, "destroy");

        synchronized (mLock) {
            mData.clear();
        }
    }

    public void print() {
        DebugLog.d(TAG, "print");

        synchronized (mLock) {
            mData.forEach(it -> DebugLog.d(TAG, it.toString()));
        }
    }

    public void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
    }

    /**
     * Returns the live list itself, so callers see later changes; the lock only covers the size
     * log.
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
     * Returns false when an equal item, by equals, is already present.
     */
    public final boolean add(T t) {
        boolean res = false;
        synchronized (mLock) {
            if (!mData.contains(t)) {
                res = mData.add(t);
            }
        }

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "add", "item = " + t + ", result = " + res);
        }

        return res;
    }

    public final void remove(T t) {
        synchronized (mLock) {
            boolean res = mData.remove(t);

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "remove", "item = " + t + ", result = " + res);
            }
        }
    }

    /**
     * Matches only non-cloned items; TextUtils.equals also treats two null names as equal.
     */
    protected boolean equalsPackagePkg(String beanPkg, String pkg, boolean isClone) {
        return TextUtils.equals(beanPkg, pkg) && !isClone;
    }

    /**
     * Matches only cloned items with the same package name.
     */
    protected boolean equalsClonedPkg(String beanPkg, String pkg, boolean isClone) {
        return TextUtils.equals(beanPkg, pkg) && isClone;
    }

    public void preload() {
        DebugLog.d(TAG, "preload");
    }

    public void reload() {
        DebugLog.d(TAG, "reload");
    }
}

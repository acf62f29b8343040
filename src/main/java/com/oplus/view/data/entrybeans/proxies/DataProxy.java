package com.oplus.view.data.entrybeans.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.view.data.entrybeans.AppEntryHelper;
import com.oplus.view.data.entrybeans.EntryBeanHelper;
import com.oplus.view.data.entrybeans.ProtectAppHelper;
import com.oplus.view.data.entrybeans.ShortcutEntryHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * the abstract of data proxy, deal with the data list read from helper.
 *
 * @param <T> the type of data stored in the data list
 */
public abstract class DataProxy<T> implements AppEntryHelper.PackageListener,
        ShortcutEntryHelper.ShortcutListener, ProtectAppHelper.ProtectListener {
    public Context mContext;
    // object lock
    public final Object mLock = EntryBeanHelper.COMMON_LOCK;
    // data list
    public final List<T> mData = new CopyOnWriteArrayList<>();
    // tag
    public String TAG = getClass().getSimpleName();

    /**
     * init method
     *
     * @param context Context
     */
    public void init(Context context) {
        DebugLog.d(TAG, "init");
        mContext = context;
        // register common listener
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

    /**
     * preload data
     */
    public void preload() {
        DebugLog.d(TAG, "preload");
    }

    /**
     * get data
     *
     * @return the list of data
     */
    public final List<T> getData() {
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getData", "size = " + mData.size());
            }
            // Returns the live list, not a copy. The lock only covers the size log; later reads
            // and writes by the caller are unguarded.
            return mData;
        }
    }

    /**
     * add item to data list
     *
     * @param item the item to add into the list
     * @return true if the list has changed
     */
    public final boolean add(T item) {
        boolean result = false;
        synchronized (mLock) {
            // Duplicates are decided by equals(); an equal item already present leaves the list
            // unchanged and returns false.
            if (!mData.contains(item)) {
                result = mData.add(item);
            }
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "add", "item = " + item + ", result = " + result);
        }
        return result;
    }

    /**
     * remove item from data list
     *
     * @param item the item to remove from the list
     */
    public final void remove(T item) {
        synchronized (mLock) {
            boolean ret = mData.remove(item);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "remove", "item = " + item
                        + ", result = " + ret);
            }
        }
    }

    /**
     * reload data.
     */
    public void reload() {
        DebugLog.d(TAG, "reload");
    }

    /**
     * register data observer
     */
    public void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
    }

    /**
     * print data list.
     */
    public void print() {
        DebugLog.d(TAG, "print");
        synchronized (mLock) {
            mData.forEach(t -> DebugLog.d(TAG, t.toString()));
        }
    }

    /**
     * setContext
     *
     * @param context for data proxy
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * destroy the data proxy, clear data.
     */
    public void destroy() {
        DebugLog.d(TAG, "destroy");
        synchronized (mLock) {
            mData.clear();
        }
    }

    /**
     * True only for a cloned bean whose package equals targetPkg. TextUtils.equals also treats two
     * nulls as equal.
     */
    public boolean equalsClonedPkg(String pkg, String targetPkg, boolean isCloned) {
        return TextUtils.equals(pkg, targetPkg) && isCloned;
    }

    /**
     * Mirror of equalsClonedPkg: matches only the non-cloned bean of the package.
     */
    public boolean equalsPackagePkg(String pkg, String targetPkg, boolean isCloned) {
        return TextUtils.equals(pkg, targetPkg) && !isCloned;
    }
}

/*
 * Tracks which apps the platform access-control service marks as hidden under the "type_hide"
 * category, keeping one list for the main user and one for cloned apps, along with whether hiding
 * is enabled. init reads the enabled flag, registers an observer and fetches both lists without
 * notifying anyone. After that, the observer's callbacks either refetch the lists or update the
 * flag, and registered ProtectListeners are told about changes. isHidden answers from the stored
 * lists and returns false whenever hiding is disabled. mLock guards the two lists, while the
 * listener list and the enabled flag are read and written without it.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProtectAppHelper extends AbsHelper {
    private static final String TAG = "ProtectAppHelper";

    private static volatile ProtectAppHelper sInstance;

    /**
     * Package names from the first query. Only replaced as a whole, under mLock, in
     * updateProtectList.
     */
    private final List<String> mHiddenList = new ArrayList<>();
    private final List<String> mHiddenClonedList = new ArrayList<>();
    /**
     * Not synchronized; callbacks iterate this list from the observer thread.
     */
    private final List<ProtectListener> mProtectListeners = new ArrayList<>();
    private final Object mLock = new Object();

    /**
     * Created once and reused, so register and unregister pass the same object.
     */
    private IOplusAccessControlObserver mAccessControlObserver;

    /**
     * Set in init and by onHideEnableChange. Not volatile and read without a lock.
     */
    private boolean mIsProtectEnable = false;

    /**
     * Get the singleton of ProtectAppHelper
     *
     * @return ProtectAppHelper
     */
    public static ProtectAppHelper getInstance() {
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(ProtectAppHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // One try covers all three steps, so if an earlier step throws, the later ones are
            // skipped. For example, if registerObserver fails, the lists are never fetched and
            // stay empty.
            mIsProtectEnable = OPlusAccessControlManager.getInstance()
                    .getAccessControlEnabled("type_hide",
                            OPlusAccessControlManager.USER_CURRENT);
            registerObserver();
            updateProtectList(false);
        } catch (Throwable e) {
            DebugLog.e(TAG, "init", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Errors here are only logged, so the lists below are still cleared and the cached
            // instance is still reset.
            unregisterObserver();
        } catch (Throwable e) {
            DebugLog.e(TAG, "unregisterObserver", e);
        }
        synchronized (mLock) {
            mHiddenList.clear();
            mHiddenClonedList.clear();
        }
        // Listeners must register again after a new init.
        mProtectListeners.clear();
        sInstance = null;
    }

    @Override
    public void print() {
        super.print();
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isProtectEnable = " + isProtectEnable());
            }
            DebugLog.d(TAG, "------------------------- mHiddenList -------------------------");
            mHiddenList.forEach(s -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(s)));
            DebugLog.d(TAG, "------------------------- mHiddenClonedList -------------------------");
            mHiddenClonedList.forEach(s -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(s)));
        }
    }

    /**
     * Whether app is hidden
     *
     * @param packageName package name or clone app
     * @param isCloned    the type of app is clone
     * @return true if hidden
     */
    public boolean isHidden(final String packageName, final boolean isCloned) {
        synchronized (mLock) {
            boolean result = false;
            // When hiding is disabled the lists are not consulted, so a package listed in either
            // list still gives false.
            if (isProtectEnable()) {
                if (isCloned) {
                    result = mHiddenClonedList.contains(packageName);
                } else {
                    result = mHiddenList.contains(packageName);
                }
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isHidden", "pkg:" + CalvoVoUtils.formatPkgName(packageName)
                        + " isCloned:" + isCloned + " isProtectEnable:" + isProtectEnable()
                        + " result:" + result);
            }
            return result;
        }
    }

    private boolean isProtectEnable() {
        return mIsProtectEnable;
    }

    /**
     * Add a listener to {@link ProtectListener}
     *
     * @param listener change listener
     */
    public void addListener(final ProtectListener listener) {
        // Duplicates are found with equals, so adding the same listener twice keeps one entry.
        if (!mProtectListeners.contains(listener)) {
            mProtectListeners.add(listener);
        }
    }

    /**
     * Remove a listener from {@link ProtectListener}
     *
     * @param listener change listener
     */
    public void removeListener(final ProtectListener listener) {
        mProtectListeners.remove(listener);
    }

    private void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
        // With no context, neither an observer nor a registration is made.
        if (mContext == null) {
            return;
        }
        if (mAccessControlObserver == null) {
            mAccessControlObserver = new IOplusAccessControlObserver.Stub() {
                @Override
                public void onHideStateChange(OplusAccessControlInfo packageInfo) {
                    DebugLog.d(TAG, "onHideStateChange");
                    // Refetches both lists and notifies listeners only if the lists' contents
                    // changed.
                    updateProtectList(true);
                }

                @Override
                public void onHideEnableChange(boolean enabled) {
                    DebugLog.d(TAG, "onHideEnableChange");
                    // Only the flag changes and listeners are notified at once; the stored lists
                    // are not refetched.
                    mIsProtectEnable = enabled;
                    updateProtectStatus(true);
                }

                @Override
                public void onEncryptStateChange(OplusAccessControlInfo packageInfo) {
                    // ignored
                }

                @Override
                public void onEncryptEnableChange(boolean enabled) {
                    // ignored
                }
            };
        }
        OPlusAccessControlManager.getInstance()
                .registerAccessControlObserver("type_hide",
                        mAccessControlObserver);
    }

    private void unregisterObserver() {
        DebugLog.d(TAG, "unregisterObserver");
        // Does nothing if registerObserver never created an observer.
        if (mAccessControlObserver != null) {
            OPlusAccessControlManager.getInstance()
                    .unregisterAccessControlObserver("type_hide",
                            mAccessControlObserver);
        }
    }

    private void updateProtectStatus(final boolean needNotify) {
        if (needNotify) {
            // Notifies every listener without comparing any state.
            mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
        }
    }

    private void updateProtectList(final boolean needNotify) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateProtectList", "needNotify = " + needNotify);
        }
        // New results go into local lists first, so the stored lists stay as they were until the
        // comparison below decides to replace them.
        final List<String> hiddenList = new ArrayList<>();
        final List<String> hiddenClonedList = new ArrayList<>();
        boolean fetched = false;
        try {
            // Get main user hidden apps
            Map<String, Integer> hiddenApps
                    = OPlusAccessControlManager.getInstance()
                    .getAccessControlAppsInfo("type_hide",
                            OPlusAccessControlManager.USER_CURRENT);
            if (hiddenApps == null || hiddenApps.isEmpty()) {
                // No hidden apps
            } else {
                hiddenApps.forEach((packageName, flag) -> {
                    // Only entries whose flag has its lowest bit set count as hidden. A flag of 3
                    // is kept and a flag of 2 is dropped.
                    if ((flag & 1) != 0) {
                        hiddenList.add(packageName);
                    }
                });
            }

            // Get clone user hidden apps
            hiddenApps = OPlusAccessControlManager.getInstance()
                    .getAccessControlAppsInfo("type_hide", 999);
            if (hiddenApps == null || hiddenApps.isEmpty()) {
                // No hidden apps
            } else {
                // Same filtering as above, feeding the cloned list.
                hiddenApps.forEach((packageName, flag) -> {
                    if ((flag & 1) != 0) {
                        hiddenClonedList.add(packageName);
                    }
                });
            }
            // Reached only when both queries return without throwing.
            fetched = true;
        } catch (Throwable e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } finally {
            // Runs even after an exception, but the stored lists are only replaced when both
            // fetches completed; after a failure the stored lists are kept.
            synchronized (mLock) {
                boolean needUpdate = false;
                // The lists count as unchanged when their sizes match and every fetched name is
                // already stored, whatever the order. Stored [a, b] against fetched [b, a] leaves
                // temp empty, so nothing changes; fetched [a, c] leaves [c], so an update is
                // needed.
                if (hiddenList.size() == mHiddenList.size()) {
                    final List<String> temp = new ArrayList<>(hiddenList);
                    temp.removeAll(mHiddenList);
                    if (!temp.isEmpty()) {
                        needUpdate = true;
                    }
                } else {
                    needUpdate = true;
                }

                // Same check for the cloned list. A change in either list triggers an update of
                // both.
                if (hiddenClonedList.size() == mHiddenClonedList.size()) {
                    final List<String> temp = new ArrayList<>(hiddenClonedList);
                    temp.removeAll(mHiddenClonedList);
                    if (!temp.isEmpty()) {
                        needUpdate = true;
                    }
                } else {
                    needUpdate = true;
                }

                if (needUpdate && fetched) {
                    mHiddenList.clear();
                    mHiddenClonedList.clear();

                    mHiddenList.addAll(hiddenList);
                    mHiddenClonedList.addAll(hiddenClonedList);

                    if (needNotify) {
                        // Listeners run while mLock is held, so a listener that calls isHidden on
                        // the same thread re-enters the lock rather than blocking.
                        mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
                    }
                } else {
                    // Also logged after a failed fetch, even if the fetched lists were different.
                    DebugLog.d(TAG, "updateProtectList", "no change");
                }
            }
        }
    }

    /**
     * Callback for Protect List Change
     */
    public interface ProtectListener {
        /**
         * The callback of the protect list change
         */
        default void onProtectListUpdate() {
        }
    }
}

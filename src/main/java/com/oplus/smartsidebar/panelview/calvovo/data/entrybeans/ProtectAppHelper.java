/*
 * Tracks which packages the system access-control service marks as hidden, for the current user
 * and separately for the cloned-app user, and answers isHidden queries against them. init reads
 * whether hiding is enabled, registers an observer for hide events and loads the hidden sets
 * without notifying anyone. Observer callbacks either update the enabled flag or requery the sets,
 * and then notify the registered ProtectListeners. The sets are replaced under the lock shared
 * with EntryBeanHelper. destroy unregisters the observer, clears the sets and listeners and drops
 * the singleton, so the next createAndGetInstance builds a fresh one.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans;

import android.content.Context;

import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProtectAppHelper extends AbsHelper {
    private static final String TAG = "ProtectAppHelper";

    private static volatile ProtectAppHelper sInstance;

    /**
     * Current-user packages whose hide state flag has bit 0 set.
     */
    private final HashSet<String> mHiddenList = new HashSet<>();

    /**
     * Packages of user 999 whose hide state flag has bit 0 set.
     */
    private final HashSet<String> mHiddenClonedList = new HashSet<>();

    /**
     * Kept in insertion order, and addListener skips duplicates.
     */
    private final List<ProtectListener> mProtectListeners = new ArrayList<>();

    private final Object mLock = EntryBeanHelper.COMMON_LOCK;

    /**
     * Built once and reused by later registerObserver calls.
     */
    private IOplusAccessControlObserver mAccessControlObserver;

    /**
     * While this is false, isHidden returns false whatever the sets contain.
     */
    private boolean mIsProtectEnable = false;

    /**
     * Create and get instance of this class
     *
     * @return The instance of this class
     */
    public static ProtectAppHelper createAndGetInstance() {
        if (sInstance == null) {
            synchronized (ProtectAppHelper.class) {
                if (sInstance == null) {
                    sInstance = new ProtectAppHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * These static methods are how the anonymous observer below reaches this instance's private
     * flag and update methods.
     */
    public static void setProtectEnable(ProtectAppHelper helper, boolean protectEnable) {
        helper.mIsProtectEnable = protectEnable;
    }

    public static void refreshProtectList(ProtectAppHelper helper, boolean needNotify) {
        helper.updateProtectList(needNotify);
    }

    public static void refreshProtectStatus(ProtectAppHelper helper, boolean needNotify) {
        helper.updateProtectStatus(needNotify);
    }

    /**
     * Get the active instance of this class
     *
     * @return The active instance of this class
     */
    public static ProtectAppHelper getActiveInstance() {
        return sInstance;
    }

    private boolean isProtectEnable() {
        return mIsProtectEnable;
    }

    /**
     * Returns early without a context, so it must run after super.init. Enable changes update the
     * flag and notify without requerying. State changes requery the sets and notify only if they
     * differ.
     */
    private void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
        if (mContext == null) {
            return;
        }
        if (mAccessControlObserver == null) {
            mAccessControlObserver = new IOplusAccessControlObserver.Stub() {
                @Override
                public void onEncryptEnableChange(boolean enable) {
                }

                @Override
                public void onEncryptStateChange(OplusAccessControlInfo info) {
                }

                @Override
                public void onHideEnableChange(boolean enable) {
                    DebugLog.d(TAG, "onHideEnableChange");
                    setProtectEnable(ProtectAppHelper.this, enable);
                    refreshProtectStatus(ProtectAppHelper.this, true);
                }

                @Override
                public void onHideStateChange(OplusAccessControlInfo info) {
                    DebugLog.d(TAG, "onHideStateChange");
                    refreshProtectList(ProtectAppHelper.this, true);
                }
            };
        }

        OPlusAccessControlManager.getInstance().registerAccessControlObserver(
                "type_hide",
                mAccessControlObserver);
    }

    /**
     * Does nothing if registerObserver never built an observer.
     */
    private void unregisterObserver() {
        DebugLog.d(TAG, "unregisterObserver");
        if (mAccessControlObserver != null) {
            OPlusAccessControlManager.getInstance().unregisterAccessControlObserver(
                    "type_hide",
                    mAccessControlObserver);
        }
    }

    /**
     * Queries hide info for the current user and for user 999, keeping packages whose flag has bit
     * 0 set. A change is found by comparing sizes, then by checking that every queried package is
     * already stored. Both sets are replaced together when either one differs. Example: stored
     * {a,b} and queried [a,c] have equal sizes, but c remains after removal, so both sets are
     * replaced and listeners are notified if needNotify is true.
     */
    private void updateProtectList(final boolean needNotify) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateProtectList", "needNotify = " + needNotify);
        }
        final List<String> hiddenList = new ArrayList<>();
        final List<String> hiddenClonedList = new ArrayList<>();
        boolean queried = false;

        try {
            final Map<String, Integer> hideMap = OPlusAccessControlManager.getInstance().
                    getAccessControlAppsInfo("type_hide",
                            OPlusAccessControlManager.USER_CURRENT);
            // A null or empty map leaves this list empty, so a stored non-empty set will be found
            // changed and cleared.
            if (hideMap != null && !hideMap.isEmpty()) {
                hideMap.forEach((pkg, stateFlag) -> {
                    if ((stateFlag & 1) != 0) {
                        hiddenList.add(pkg);
                    }
                });
            }

            // 999 is the user id of cloned apps
            final Map<String, Integer> hideMapClone = OPlusAccessControlManager.getInstance().
                    getAccessControlAppsInfo("type_hide",
                            999);
            if (hideMapClone != null && !hideMapClone.isEmpty()) {
                hideMapClone.forEach((pkg, stateFlag) -> {
                    if ((stateFlag & 1) != 0) {
                        hiddenClonedList.add(pkg);
                    }
                });
            }
            queried = true;
        } catch (Throwable tr) {
            DebugLog.e(TAG, tr.getMessage(), tr);
        } finally {
            // A failed query leaves the stored lists as they were and notifies nobody.
            if (!queried) {
                return;
            }
            boolean isHideListChange;
            boolean isHiddenClonedListChange;

            synchronized (mLock) {
                if (hiddenList.size() != mHiddenList.size()) {
                    isHideListChange = true;
                } else {
                    final List<String> remaining = new ArrayList<>(hiddenList);
                    remaining.removeAll(mHiddenList);
                    isHideListChange = !remaining.isEmpty();
                }

                if (hiddenClonedList.size() != mHiddenClonedList.size()) {
                    isHiddenClonedListChange = true;
                } else {
                    final List<String> remaining = new ArrayList<>(hiddenClonedList);
                    remaining.removeAll(mHiddenClonedList);
                    isHiddenClonedListChange = !remaining.isEmpty();
                }

                if (!isHideListChange && !isHiddenClonedListChange) {
                    DebugLog.d(TAG, "updateProtectList", "no change");
                } else {
                    mHiddenList.clear();
                    mHiddenClonedList.clear();
                    mHiddenList.addAll(hiddenList);
                    mHiddenClonedList.addAll(hiddenClonedList);
                    if (needNotify) {
                        mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
                    }
                }
            }
        }
    }


    /**
     * Does not requery anything and only notifies. isHidden reads mIsProtectEnable directly, so
     * listeners see the new flag on their next query.
     */
    private void updateProtectStatus(final boolean needNotify) {
        if (needNotify) {
            mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
        }
    }

    /**
     * Duplicates are detected with equals and ignored.
     */
    public void addListener(ProtectListener listener) {
        if (!mProtectListeners.contains(listener)) {
            mProtectListeners.add(listener);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        try {
            // Failures are logged, so the state below is still cleared.
            unregisterObserver();
        } catch (Throwable tr) {
            DebugLog.e(TAG, "unregisterObserver", tr);
        }
        synchronized (mLock) {
            mHiddenList.clear();
            mHiddenClonedList.clear();
        }
        mProtectListeners.clear();
        // After this, EntryBeanHelper's active-instance checks skip this helper.
        sInstance = null;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // Any failure is logged and skips the steps after it. The initial load passes false,
            // so listeners are not notified of it.
            mIsProtectEnable = OPlusAccessControlManager.getInstance().
                    getAccessControlEnabled("type_hide",
                            OPlusAccessControlManager.USER_CURRENT);
            registerObserver();
            updateProtectList(false);
        } catch (Throwable tr) {
            DebugLog.e(TAG, "init", tr);
        }
    }

    /**
     * Picks the cloned or main set by the flag. Example: hiding enabled, package only in
     * mHiddenClonedList and isClonedPackage false gives false.
     */
    public boolean isHidden(String packageName, boolean isClonedPackage) {
        return isProtectEnable() &&
                (isClonedPackage ? mHiddenClonedList.contains(packageName) :
                        mHiddenList.contains(packageName));
    }

    public void removeListener(ProtectListener listener) {
        mProtectListeners.remove(listener);
    }

    @Override
    public void print() {
        super.print();
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isProtectEnable = " + isProtectEnable());
            }
            DebugLog.d(TAG, "------------------------- mHiddenList -------------------------");
            mHiddenList.forEach(pkg -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(pkg)));
            DebugLog.d(TAG, "------------------------- mHiddenClonedList -------------------------");
            mHiddenClonedList.forEach(pkg -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(pkg)));
        }
    }

    /**
     * The callback has an empty default body. It fires both when a hide list changes and when the
     * hide-enable flag changes.
     */
    public interface ProtectListener {
        default void onProtectListUpdate() {
        }
    }
}

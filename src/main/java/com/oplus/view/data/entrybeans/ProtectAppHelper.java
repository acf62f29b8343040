/*
 * Keeps an in-memory copy of the packages the access-control service reports as hidden, for the
 * current user and for user 999, along with the hide switch, and answers isHidden from that copy.
 * init reads the switch, registers a binder observer and loads both lists without notifying
 * anyone. Later observer callbacks refresh the switch or the lists and notify registered
 * ProtectListeners. mLock guards the two lists. destroy unregisters the observer, empties the
 * lists and listeners, and clears the static instance so that createAndGetInstance builds a fresh
 * one.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;

import com.coloros.calvovo.helpers.AbsHelper;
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

    // 被隐藏的应用列表（不包括分身应用）
    private final List<String> mHiddenList;

    // 被隐藏的分身应用列表
    private final List<String> mHiddenClonedList;

    // 应用隐藏权限更改监听
    private IOplusAccessControlObserver mAccessControlObserver;

    // 隐藏开关是否开启
    private boolean mIsProtectEnable;

    // 保护应用变化监听集合
    private final List<ProtectListener> mProtectListeners;

    // 锁
    private final Object mLock;

    /**
     * Declared volatile so that the double-checked lock in createAndGetInstance publishes a fully
     * built object; destroy sets it back to null.
     */
    private static volatile ProtectAppHelper sInstance;

    /**
     * Starts with the switch off and both lists empty, so isHidden returns false for every package
     * until init has loaded real state.
     */
    public ProtectAppHelper() {
        mHiddenList = new ArrayList<>();
        mHiddenClonedList = new ArrayList<>();
        mProtectListeners = new ArrayList<>();
        mLock = new Object();
        mIsProtectEnable = false;
    }

    public static ProtectAppHelper createAndGetInstance() {
        // The outer null test skips locking once an instance exists; the inner test stops two
        // threads that both saw null from each creating an instance.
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
     * Never creates an instance, so it returns null before createAndGetInstance has run or after
     * destroy.
     */
    public static ProtectAppHelper getActiveInstance() {
        return sInstance;
    }

    private boolean isProtectEnable() {
        return mIsProtectEnable;
    }

    /**
     * 注册应用隐藏开关变化监听
     */
    private void registerObserver() {
        DebugLog.d(TAG, "registerObserver");
        // Without a context nothing is registered, so the lists are only filled once, by init's
        // initial load.
        if (mContext == null) {
            return;
        }
        // The observer is built once and reused, so unregisterObserver passes the exact object
        // that was registered.
        if (mAccessControlObserver == null) {
            mAccessControlObserver = new IOplusAccessControlObserver.Stub() {

                @Override
                public void onEncryptEnableChange(boolean enable) {
                    // Not used
                }

                @Override
                public void onEncryptStateChange(OplusAccessControlInfo oplusAccessControlInfo) {
                    // Not used
                }

                @Override
                public void onHideEnableChange(boolean enable) {
                    DebugLog.d(TAG, "onHideEnableChange");
                    // 开关有变化的时候更新开关状态
                    mIsProtectEnable = enable;
                    // The callback only delivers the new switch value. Listeners are told to
                    // re-query isHidden, which combines this switch with the lists.
                    updateProtectStatus(true);
                }

                @Override
                public void onHideStateChange(OplusAccessControlInfo oplusAccessControlInfo) {
                    DebugLog.d(TAG, "onHideStateChange");
                    // 有应用隐藏状态发生变化的时候更新应用列表
                    updateProtectList(true);
                }
            };
        }
        OPlusAccessControlManager.getInstance().
                registerAccessControlObserver(
                        "type_hide", mAccessControlObserver);

    }

    /**
     * 注销应用隐藏开关变化监听
     */
    private void unregisterObserver() {
        DebugLog.d(TAG, "unregisterObserver");
        // If registerObserver never built an observer, there is nothing to unregister.
        if (mAccessControlObserver != null) {
            OPlusAccessControlManager.getInstance().
                    unregisterAccessControlObserver(
                            "type_hide", mAccessControlObserver);

        }
    }

    /**
     * 更新隐藏应用列表
     * @param needNotify is notify
     */
    private void updateProtectList(boolean needNotify) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateProtectList", "needNotify = " + needNotify);
        }

        // The new lists are filled locally and compared before the stored ones are touched, so
        // isHidden never sees a half-filled list.
        final List<String> hideList = new ArrayList<>();
        final List<String> hideClonedList = new ArrayList<>();
        boolean queried = false;
        try {
            Map<String, Integer> currHiddenAppMap =
                    OPlusAccessControlManager.getInstance().
                            getAccessControlAppsInfo(
                                    "type_hide",
                                    OPlusAccessControlManager.USER_CURRENT);
            if (currHiddenAppMap != null && !currHiddenAppMap.isEmpty()) {
                currHiddenAppMap.forEach((pkgName, state) -> {
                    // Only entries whose lowest bit is set count as hidden: a state of 3 keeps the
                    // package, a state of 2 skips it.
                    if ((state & 1) != 0) {
                        hideList.add(pkgName);
                    }
                });
            }
            // 999: 分身应用所在的用户
            Map<String, Integer> clonedHiddenAppMap =
                    OPlusAccessControlManager.getInstance().
                            getAccessControlAppsInfo(
                                    "type_hide",
                                    999);
            if (clonedHiddenAppMap != null && !clonedHiddenAppMap.isEmpty()) {
                clonedHiddenAppMap.forEach((pkgName, state) -> {
                    if ((state & 1) != 0) {
                        hideClonedList.add(pkgName);
                    }
                });
            }
            // Reached only after both queries return; an exception in either leaves this false.
            queried = true;
        } catch (Throwable e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } finally {
            // A failed query leaves the stored lists as they were and notifies nobody.
            if (!queried) {
                return;
            }
            synchronized (mLock) {
                // The lists are treated as equal when the sizes match and removing every stored
                // name leaves nothing, so order is ignored: stored [a, b] and new [b, a] count as
                // no change.
                boolean sameHiddenList = hideList.size() == mHiddenList.size();
                if (sameHiddenList) {
                    List<String> hiddenList = new ArrayList<>(hideList);
                    hiddenList.removeAll(mHiddenList);
                    sameHiddenList = hiddenList.isEmpty();
                }
                boolean sameHiddenClonedList = hideClonedList.size() == mHiddenClonedList.size();
                if (sameHiddenClonedList) {
                    List<String> hiddenList = new ArrayList<>(hideClonedList);
                    hiddenList.removeAll(mHiddenClonedList);
                    sameHiddenClonedList = hiddenList.isEmpty();
                }

                if (sameHiddenList && sameHiddenClonedList) {
                    // 隐藏列表没有变化时不做处理
                    DebugLog.d(TAG, "updateProtectList", "no change");
                } else {
                    // 隐藏列表有变化时更新列表
                    mHiddenList.clear();
                    // Both lists are replaced together even if only one changed, keeping the
                    // current-user and cloned views from the same query round.
                    mHiddenClonedList.clear();
                    mHiddenList.addAll(hideList);
                    mHiddenClonedList.addAll(hideClonedList);
                    // init passes false, so the first load is silent. Listeners run while mLock is
                    // held, and since Java monitors are reentrant they may call isHidden on the
                    // same thread.
                    if (needNotify) {
                        mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
                    }
                }
            }
        }
    }

    /**
     * 更新应用隐藏开关
     * @param needNotify is notify
     */
    private void updateProtectStatus(boolean needNotify) {
        // The old and new switch values are not compared; any call with true notifies every
        // listener.
        if (needNotify) {
            mProtectListeners.forEach(ProtectListener::onProtectListUpdate);
        }
    }

    public void addListener(ProtectListener listener) {
        // contains uses equals, so registering the same listener twice has no extra effect.
        if (!mProtectListeners.contains(listener)) {
            mProtectListeners.add(listener);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Unregister failures are only logged, so the lists and listeners below are still
            // cleared.
            unregisterObserver();
        } catch (Throwable e) {
            DebugLog.e(TAG, "unregisterObserver", e);
        }
        synchronized (mLock) {
            mHiddenList.clear();
            mHiddenClonedList.clear();
        }
        mProtectListeners.clear();

        sInstance = null;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // If this read throws, the observer registration and list load in the same try are
            // skipped, and the switch stays false.
            mIsProtectEnable = OPlusAccessControlManager.getInstance().
                    getAccessControlEnabled(
                            "type_hide", OPlusAccessControlManager.USER_CURRENT);
            registerObserver();
            // false: the initial fill notifies no listeners.
            updateProtectList(false);
        } catch (Throwable e) {
            DebugLog.e(TAG, "init", e);
        }
    }

    /**
     * 判断该应用是否被隐藏
     *
     * @param pkgName  应用包名
     * @param isCloned 是否为分身应用
     * @return 是否被隐藏
     */
    public boolean isHidden(String pkgName, boolean isCloned) {
        synchronized (mLock) {
            // A package counts as hidden only when the switch is on and it appears in the list
            // chosen by isCloned; with the switch off the result is false even for listed
            // packages.
            boolean result = isProtectEnable()
                    && ((isCloned) ? mHiddenClonedList.contains(pkgName) : mHiddenList.contains(pkgName));
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isHidden", "pkg:" + CalvoVoUtils.formatPkgName(pkgName) +
                        " isCloned:" + isCloned +
                        " isProtectEnable:" + isProtectEnable() +
                        " result:" + result);
            }
            return result;
        }
    }

    @Override
    public void print() {
        super.print();
        synchronized (mLock) {
            if (DebugLog.isDebuggable()) {
                // The switch value is logged only in debuggable builds, while the list banners and
                // entries are always printed.
                DebugLog.d(TAG, "isProtectEnable = " + isProtectEnable());
            }
            DebugLog.d(TAG, "------------------------- mHiddenList -------------------------");
            mHiddenList.forEach(pkgName -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(pkgName)));
            DebugLog.d(TAG, "------------------------- mHiddenClonedList -------------------------");
            mHiddenClonedList.forEach(pkgName -> DebugLog.d(TAG, CalvoVoUtils.formatPkgName(pkgName)));
        }
    }

    public void removeListener(ProtectListener listener) {
        // Removing a listener that was never added has no effect.
        mProtectListeners.remove(listener);
    }

    /**
     * The default no-op lets implementers receive updates without being forced to override
     * anything.
     */
    public interface ProtectListener {
        default void onProtectListUpdate() {}
    }
}

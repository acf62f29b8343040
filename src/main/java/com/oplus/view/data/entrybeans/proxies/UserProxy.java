/*
 * Keeps the user's own sidebar entries in memory, saves them through CalvoVoFileUtil and tells
 * UserListDataHandlerImpl to redraw. One instance is built by initInstance and reached through
 * getInstance, which returns null before that call and after destroy. Package, clone, shortcut and
 * protect-list callbacks change mData while holding mLock. They write the list back and notify the
 * view only when something changed. loadUserData rebuilds mData from the stored mUserList through
 * the app, shortcut and tool proxies; refreshUserList, run by the observer, first reloads the file
 * and then does the same rebuild.
 */
package com.oplus.view.data.entrybeans.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.observers.UserListUpdateObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.view.data.entrybeans.EntryBeanHelper;
import com.oplus.view.data.entrybeans.ProtectAppHelper;
import com.oplus.view.data.entrybeans.ShortcutEntryHelper;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.view.utils.CalvoVoFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * 用户侧边栏数据代理
 */
public class UserProxy extends DataProxy<EntryBean> {
    private static final String TAG = "UserProxy";

    /**
     * 在用户列表中添加的最大条目数
     */
    public static final int MAX_USER_ENTRY = 20;

    private static volatile UserProxy sInstance;
    /**
     * Stored form of the user list, filled and written together with mData by CalvoVoFileUtil;
     * loadUserData reads it to rebuild mData.
     */
    private final List<EntryBean> mUserList = new ArrayList<>();
    /**
     * A change reported to this observer reloads everything through refreshUserList; it is only
     * active between registerObserver and destroy.
     */
    private UserListUpdateObserver mUserListUpdateObserver = new UserListUpdateObserver() {
        @Override
        public void onChange(boolean selfChange) {
            refreshUserList();
        }
    };

    /**
     * 获得UserProxy类的唯一实例
     *
     * @return UserProxy类的唯一实例
     */
    public static UserProxy getInstance() {
        // Returns null until initInstance has run and again after destroy, so callers must check
        // the result, as loadUserData does for the other proxies.
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "UserProxy sInstance has not init");
        }
        return sInstance;
    }

    /**
     * 生成UserProxy实例。
     *
     * @return UserProxy类的唯一实例
     */
    public static UserProxy initInstance() {
        // Double-checked locking on the class; sInstance being volatile keeps a half-built
        // instance from being seen by the unlocked first check.
        if (sInstance == null) {
            synchronized (UserProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserProxy();
                }
            }
        }
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    /**
     * Unregisters the observer before clearing, so no refresh can refill the list, and resets the
     * singleton last so getInstance returns null from then on.
     */
    @Override
    public void destroy() {
        super.destroy();
        mUserListUpdateObserver.unregister(mContext);
        mUserList.clear();
        release();
    }

    /**
     * Relabels every non-tool entry whose package matches, using the entry's own cloned flag,
     * because tools (type 0) do not take an app name. For example, an app entry and a tool entry
     * for the same pkg: only the app entry is renamed. The file is written and the view notified
     * only if some label changed.
     */
    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // The lambda cannot assign a local boolean, so the AtomicBoolean carries the changed
            // flag out of forEach.
            AtomicBoolean ab = new AtomicBoolean(false);
            mData.forEach(bean -> {
                //更新包和分身
                if (equalsPackagePkg(bean.getPkg(), pkg, bean.isCloned())
                        && bean.getType() != 0) {
                    final String name = CalvoVoUtils.getAppName(context, pkg, bean.isCloned());
                    bean.setLabel(name);
                    ab.set(true);
                }
            });
            if (ab.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + ab);
            }
        }
    }

    /**
     * 同步用户侧边栏数据，若有变更则通知View更新
     *
     * @param context 发送广播触发的context
     * @param pkg     发生变化的pkg
     */
    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        // removeIf reports whether anything was removed, so an unrelated package leaves both the
        // file and the view alone.
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(bean ->
                    equalsPackagePkg(bean.getPkg(), pkg, bean.isCloned()));
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    /**
     * Drops null entries and shortcut entries (type 1) whose shortcut no longer exists. When
     * ShortcutEntryHelper has no active instance, shortcut entries are kept. Unlike the other
     * callbacks, it then always rebuilds mData with loadUserData and notifies the view, even when
     * nothing was removed.
     */
    @Override
    public void onShortcutUpdate() {
        DebugLog.d(TAG, "onShortcutUpdate");
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(bean ->
                    bean == null || (bean.getType() == 1 &&
                            ShortcutEntryHelper.getActiveInstance() != null &&
                            !ShortcutEntryHelper.getActiveInstance().hasShortcut(bean.getAlias(), bean.isCloned())));
            if (hasChangedUserData) {
                DebugLog.d(TAG, "hasChangedUserData");
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
            }
            // Runs while mLock is already held; loadUserData takes the same lock again, which a
            // synchronized block allows for the same thread.
            loadUserData();
            //更新用户侧边栏数据
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
        }
    }

    /**
     * Same flow as onPackageRemoved, but matches through equalsClonedPkg, so only clone entries of
     * pkg are removed.
     */
    @Override
    public void onClonedRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(bean ->
                    equalsClonedPkg(bean.getPkg(), pkg, bean.isCloned()));
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void onClonedUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onClonedUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            AtomicBoolean ab = new AtomicBoolean(false);
            mData.forEach(bean -> {
                if (equalsClonedPkg(bean.getPkg(), pkg, bean.isCloned())) {
                    // The name is always looked up as a clone (true), because equalsClonedPkg only
                    // lets clone entries reach this point.
                    final String name = CalvoVoUtils.getAppName(context, pkg, true);
                    bean.setLabel(name);
                    ab.set(true);
                }
            });
            if (ab.get()) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + ab);
            }
        }
    }

    /**
     * Removes every shortcut entry (type 1) and any null entry, leaving apps and tools untouched.
     */
    @Override
    public void onShortcutClear() {
        DebugLog.d(TAG, "onShortcutClear");
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(bean ->
                    bean == null || bean.getType() == 1);
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    /**
     * Removes entries that ProtectAppHelper reports as hidden, and marks each one not displayed
     * before it leaves the list. With no active ProtectAppHelper nothing is removed.
     */
    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        synchronized (mLock) {
            boolean hasChangedUserData = mData.removeIf(bean -> {
                if (ProtectAppHelper.getActiveInstance() != null &&
                        ProtectAppHelper.getActiveInstance().isHidden(bean.getPkg(), bean.isCloned())) {
                    bean.setDisplayed(false);
                    return true;
                }
                return false;
            });
            if (hasChangedUserData) {
                CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "hasChangedUserData = " + hasChangedUserData);
            }
        }
    }

    @Override
    public void preload() {
        super.preload();
        synchronized (mLock) {
            // Fills mData and mUserList from the saved file under the lock, so callbacks arriving
            // during startup see either no list or the complete one.
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData, mUserList);
        }
        if (DebugLog.isDebuggable()) {
            print();
        }
    }

    /**
     * 检查EntryBean是否被用户添加到侧边栏上。
     *
     * @param pkg      桌面快捷方式pkg
     * @param isCloned 桌面快捷方式设定是否支持分身
     * @return 是否已经被用户添加
     */
    public boolean isDisplayed(String pkg, boolean isCloned) {
        // Matches on the entry alias rather than its package, together with an exact cloned flag;
        // a shortcut is only reported as displayed when the same alias is stored with the same
        // clone setting.
        synchronized (mLock) {
            boolean result = mData.stream().anyMatch(bean ->
                    TextUtils.equals(bean.getAlias(), pkg) && bean.isCloned() == isCloned);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "isDisplayed", "alias = " + pkg
                        + "package = " + CalvoVoUtils.formatPkgName(pkg)
                        + ", isCloned = " + isCloned + ", result = " + result);
            }
            return result;
        }
    }

    /**
     * 需要在proxy有更新，且状态有变更的时候更新用户侧边栏的数据。
     * 此类中不添加控件的数量限制。
     */
    public void loadUserData() {
        // Clears mData and resolves each stored entry into a live bean: type 2 through
        // AppProxy.createBean, type 1 through ShortcutProxy.getBean by alias, type 0 through
        // ToolProxy.getBean by alias. An entry is skipped when its proxy is missing, the lookup
        // returns null, the type is unknown, or ProtectAppHelper reports it hidden. Example:
        // stored [app A, removed shortcut S, tool T] gives mData [A, T].
        DebugLog.d(TAG, "loadUserData");
        synchronized (mLock) {
            mData.clear();
            for (int i = 0; i < mUserList.size(); i++) {
                // A missing ProtectAppHelper is only logged here; the hidden filter below then
                // lets every entry through.
                if (ProtectAppHelper.getActiveInstance() == null) {
                    DebugLog.d(TAG, "ProtectAppHelper has been detroyed");
                }
                EntryBean bean = mUserList.get(i);
                EntryBean realBean;
                // 类型：0 工具，1 快捷方式，2 应用
                switch (bean.getType()) {
                    case 2 -> {
                        if (AppProxy.getInstance() == null) {
                            DebugLog.d(TAG, "loadUserData：loadApp, AppProxy is null");
                            // Inside an arrow-switch block, continue moves on to the next stored
                            // entry, so nothing is added for this one.
                            continue;
                        }
                        final EntryBean entryBean =
                                AppProxy.getInstance().createBean(bean.getPkg(), bean.isCloned());
                        if (entryBean == null) {
                            DebugLog.d(TAG, "loadUserData:loadApp, app is null");
                            continue;
                        }
                        realBean = entryBean;
                    }
                    case 1 -> {
                        if (ShortcutProxy.getInstance() == null) {
                            DebugLog.d(TAG, "loadUserData：loadShortcut, ShortcutProxy is null");
                            continue;
                        }
                        final EntryBean entryBean =
                                ShortcutProxy.getInstance().getBean(bean.getAlias(), bean.isCloned());
                        if (entryBean == null) {
                            DebugLog.d(TAG, "loadUserData：loadShortcut, shortcut is null");
                            continue;
                        }
                        realBean = entryBean;
                    }
                    case 0 -> {
                        if (ToolProxy.getInstance() == null) {
                            DebugLog.d(TAG, "loadUserData:loadTool, ToolProxy is null");
                            continue;
                        }
                        final EntryBean entryBean = ToolProxy.getInstance().getBean(bean.getAlias());
                        if (entryBean == null) {
                            DebugLog.d(TAG, "loadUserData:loadTool, tool is null");
                            continue;
                        }
                        realBean = entryBean;
                    }
                    default -> {
                        continue;
                    }
                }
                // The hidden check passes the entry's own cloned flag, as onProtectListUpdate does.
                if (ProtectAppHelper.getActiveInstance() != null
                        && ProtectAppHelper.getActiveInstance().isHidden(realBean.getPkg(), realBean.isCloned())) {
                    DebugLog.d(TAG, "loadUserData:isHidden, realBean is hidden");
                    continue;
                }
                // Adds the live bean from the proxy, not the stored entry, so the labels and state
                // come from the proxies' current data.
                mData.add(realBean);
            }
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        mUserListUpdateObserver.register(mContext);
    }

    /**
     * 响应前端通知，更新用于保存用户侧边栏数据的文件内容
     *
     * @param beans 用户侧边栏数据列表
     */
    public void updateUserData(List<EntryBean> beans) {
        // Replaces mData with the list sent by the front end and writes it to the file; the view
        // is not notified, because the change came from it. distinct keeps the first of equal
        // beans in order, so [A, B, A] is saved as [A, B]; an empty list saves an empty sidebar.
        DebugLog.d(TAG, "updateUserData", "beans.size = " + beans.size());
        synchronized (mLock) {
            mData.clear();
            //去重
            mData.addAll(beans.stream().distinct().collect(Collectors.toList()));
            CalvoVoFileUtil.getInstance().writeUserList(mContext, mData, mUserList);
        }
    }

    /**
     * 需要在UI中更新用户侧边栏列表时，重新刷新用户列表文件。
     */
    public void refreshUserList() {
        // The steps must run in this order: reload the file into mData and mUserList, reset
        // EntryBeanHelper's data, rebuild mData from mUserList, then notify the view so it draws
        // the rebuilt list.
        DebugLog.d(TAG, "refreshUserList value");
        synchronized (mLock) {
            // Cleared first so loadUserList fills an empty mData instead of adding to old entries.
            mData.clear();
            CalvoVoFileUtil.getInstance().loadUserList(mContext, mData, mUserList);
        }

        if (EntryBeanHelper.getActiveInstance() != null) {
            EntryBeanHelper.getActiveInstance().destroyAndResetAllData();
        }

        // Called outside the lock block above; loadUserData takes mLock itself.
        loadUserData();
        UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
    }
}

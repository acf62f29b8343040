/*
 * Keeps a single shared in-memory list of clone-app strings, filled from the multi-app manager's
 * list for user 0. init and the no-argument updateMultiApps refill it only when the current user
 * is the owner user, while updateMultiApps(true) refills it without that check. getMultiApps hands
 * out the live list itself, so callers see each later refill and clear.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;
import android.util.Log;

import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.multiapp.OplusMultiAppManager;

import user.UserHandleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 分身应用助手类，用于统一管理目前所有分身应用
 */
public class MultiAppHelper extends AbsHelper {

    private static final String TAG = "MultiAppHelper";

    /**
     * 分身应用列表
     */
    private final List<String> mMultiApps = new ArrayList<>();
    /**
     * 静态实例句柄
     */
    private static volatile MultiAppHelper sInstance;

    /**
     * 获取唯一实例
     *
     * @return 实例对象，必不为null
     */
    public static MultiAppHelper createAndGetInstance() {
        // Double-checked locking over the volatile handle; the new instance's list stays empty
        // until init or updateMultiApps fills it.
        if (sInstance == null) {
            synchronized (MultiAppHelper.class) {
                if (sInstance == null) {
                    sInstance = new MultiAppHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 销毁唯一实例
     */
    public static void destroyInstance() {
        // 静态变量释放
        sInstance = null;
    }

    /**
     * 获取实例，若未初始化过，返回null
     *
     * @return 此前若未调用{@link MultiAppHelper#createAndGetInstance()}将为null
     */
    public static MultiAppHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * 加载分身应用列表，仅在当前用户为主用户时加载
     */
    private void loadMultiApps() {
        DebugLog.d(TAG, "loadMultiApps");
        // If looking up the current user throws, userId stays 0 and that value is what gets
        // compared below.
        int userId = 0;
        try {
            userId = UserHandleHelper.getCurrentUserId();
        } catch (Exception e) {
            DebugLog.e(TAG, "registerInputEvent", e);
        }
        // For any user other than the owner, the method returns before clearing, so whatever the
        // list held before is kept.
        if (userId != UserHandleHelper.OWNER_USER_ID) {
            return;
        }
        // 必须要先清空，后面是合并进去
        mMultiApps.clear();
        // A null result from the manager leaves the list empty after the clear above.
        Optional.ofNullable(OplusMultiAppManager.getInstance().getMultiAppList(0)).ifPresent(mMultiApps::addAll);
    }

    /**
     * 销毁所有内存数据
     */
    @Override
    public void destroy() {
        super.destroy();
        // After clearing, the static handle is dropped, so getActiveInstance returns null until
        // createAndGetInstance runs again.
        mMultiApps.clear();
        destroyInstance();
    }

    /**
     * 提供非拷贝的原分身应用列表引用
     *
     * @return 分身应用列表，不会为null
     */
    public List<String> getMultiApps() {
        // Changes a caller makes to this list change the helper's own data.
        return mMultiApps;
    }

    /**
     * 初始化，不会直接初始化单例，每个helper独立实现其单例模式
     *
     * @param context 上下文
     */
    @Override
    public void init(final Context context) {
        super.init(context);
        loadMultiApps();
    }

    /**
     * 打印缓存的内容数据
     */
    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mMultiApps -------------------------");
        mMultiApps.forEach(s -> Log.d(TAG, s));
    }

    /**
     * 重新更新一次分身应用列表
     */
    public void updateMultiApps() {
        DebugLog.d(TAG, "updateMultiApps");
        loadMultiApps();
    }

    /**
     * 重新加载分身应用列表，{@code create}为true时不检查当前用户
     */
    public void updateMultiApps(final boolean create) {
        DebugLog.d(TAG, "updateMultiApps ignore user");
        // true bypasses the owner-user check and always refills; false defers to updateMultiApps,
        // which keeps that check.
        if (create) {
            // 必须要先清空，后面是合并进去
            mMultiApps.clear();
            Optional.ofNullable(OplusMultiAppManager.getInstance().getMultiAppList(0))
                    .ifPresent(e -> mMultiApps.addAll(e));
        } else {
            updateMultiApps();
        }
    }
}

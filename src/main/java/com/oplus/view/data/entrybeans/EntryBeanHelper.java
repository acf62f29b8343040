/*
 * Coordinates the sidebar's entry data as a single process-wide instance. init creates and
 * initialises five sub-helpers in a fixed order, sets up the recent-app source, then builds five
 * data proxies and runs init, preload and registerObserver across them before loading user data.
 * The getters read the proxies' cached lists and drop hidden beans; any getter whose proxy
 * singleton is absent returns a new empty list instead. getAllAppListLocal calls reload first and
 * then merges tools, apps and shortcuts into one list split into sections. updateUserData hands
 * the user's list to the user proxy and compares it with the recommended-tool aliases recorded by
 * getRecomOnlineTool, resetting the dropped ones in the database on the main handler.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.resident.repository.database.AppDatabase;
import com.oplus.view.data.entrybeans.models.AppInfo;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.entrybeans.models.recentApps.RecentAppSource;
import com.oplus.view.data.entrybeans.proxies.AppInfoProxy;
import com.oplus.view.data.entrybeans.proxies.AppProxy;
import com.oplus.view.data.entrybeans.proxies.DataProxy;
import com.oplus.view.data.entrybeans.proxies.ShortcutProxy;
import com.oplus.view.data.entrybeans.proxies.ToolProxy;
import com.oplus.view.data.entrybeans.proxies.UserProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import threading.MainHandlerHolder;

import sorting.EntryBeanComparator;

/**
 * 侧边栏入口数据帮助类
 *
 * <p>帮助子类用其自身的区别于{@link AbsHelper}的方法来处理数据缓存，由于不同子类间存在相互依赖关系
 * ,所以，初始化、销毁时，操作时的顺序必须要保证，故均留出了相应对外接口</p>
 *
 */
public class EntryBeanHelper extends AbsHelper {
    /**
     * 数据可加载状态定义
     */
    public interface State {
        /**
         * 未加载
         */
        int UNLOADED = 0;
        /**
         * 开始加载
         */
        int LOADING = 1;
        /**
         * 已加载完成
         */
        int LOADED = 2;
    }

    private static final String TAG = "EntryBeanHelper";

    private static final int DELAY_RELOAD = 1000;
    /**
     * 单例对象句柄
     */
    private static volatile EntryBeanHelper sInstance;

    /**
     * 公共锁
     */
    public static final Object COMMON_LOCK = new Object();
    /**
     * 数据层代理容器列表
     */
    private final List<DataProxy> mProxies = new CopyOnWriteArrayList<>();

    /**
     * 记录推荐的在线工具别名，用于检测其是否被删除过
     */
    private final HashSet<String> mRecommAliaSet = new HashSet<>();

    /**
     * 当前数据的加载状态
     */
    private volatile int mState;

    /**
     * 获取特定功能实体所处于的数据层状态
     *
     * @param alias 该实体的唯一标识，须保证唯一，用于数据等映射与搜索
     * @return 2：已在用户列表中；1：缓存在数据层；0：均不存在
     */
    public static int getEntryState(String alias) {
        // 检查是否为工具
        final boolean inTools = ToolEntryHelper.getActiveInstance() != null
                && ToolEntryHelper.getActiveInstance().getToolByAlias(alias) != null;
        // 检查是否已添加到用户列表
        final boolean open = UserProxy.getInstance() != null && UserProxy.getInstance().getData().stream().anyMatch(
                bean -> TextUtils.equals(bean.getAlias(), alias));

        // 检查是否缓存在数据层
        final boolean cache;
        // A tool alias is looked up only in the tool proxy and any other alias only in the app
        // proxy, so the cache flag never mixes the two sources.
        if (inTools) {
            cache = ToolProxy.getInstance() != null &&
                    ToolProxy.getInstance().getData().stream().anyMatch(bean -> TextUtils.equals(bean.getAlias(), alias));
        } else {
            cache = AppProxy.getInstance() != null &&
                    AppProxy.getInstance().getData().stream().anyMatch(bean -> TextUtils.equals(bean.getAlias(), alias));
        }
        // 返回状态结果
        int ret;
        // Presence in the user list wins over caching: an alias found in the user list gives 2
        // whether or not it is cached, while one found only in the app proxy gives 1.
        if (open) {
            ret = 2;
        } else {
            ret = cache ? 1 : 0;
        }

        return ret;
    }

    /**
     * 创建实例
     *
     * @return 状态机实例
     */
    public static EntryBeanHelper createAndGetInstance() {
        // Double-checked locking; the volatile handle makes a fully constructed instance visible
        // to other threads. The returned instance has no data until init is called on it.
        if (sInstance == null) {
            synchronized (EntryBeanHelper.class) {
                if (sInstance == null) {
                    sInstance = new EntryBeanHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 销毁所有helper，手动销毁时可以使用
     */
    private void destroyAllHelpers() {
        DebugLog.d(TAG, "destroyAllHelpers");
        // Helpers are destroyed in the same order initAllHelpers creates them, and each one is
        // null-checked, so this is harmless when a helper was never created or is already gone.
        if (MultiAppHelper.getActiveInstance() != null) {
            MultiAppHelper.getActiveInstance().destroy();
        }
        if (ProtectAppHelper.getActiveInstance() != null) {
            ProtectAppHelper.getActiveInstance().destroy();
        }
        if (ShortcutEntryHelper.getActiveInstance() != null) {
            ShortcutEntryHelper.getActiveInstance().destroy();
        }
        if (ToolEntryHelper.getActiveInstance() != null) {
            ToolEntryHelper.getActiveInstance().destroy();
        }
        if (AppEntryHelper.getActiveInstance() != null) {
            AppEntryHelper.getActiveInstance().destroy();
        }
    }

    /**
     * 销毁实例
     */
    public static void destroyInstance() {
        // Only drops the static handle and releases nothing else; destroy calls it as its last
        // step, after proxies and helpers have been torn down.
        sInstance = null;
    }

    /**
     * 获取现有实例，若此前未初始化，则返回null
     *
     * @return 状态机实例，有可能为null
     */
    public static EntryBeanHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * 初始化所有Helper
     */
    private void initAllHelpers() {
        DebugLog.d(TAG, "initAllHelpers");
        // Uses the application-wide context rather than the one passed to init.
        final Context context = App.sContext;
        MultiAppHelper.createAndGetInstance().init(context);
        ProtectAppHelper.createAndGetInstance().init(context);
        ShortcutEntryHelper.createAndGetInstance().init(context);
        ToolEntryHelper.createAndGetInstance().init(context);
        AppEntryHelper.createAndGetInstance().init(context);
    }

    /**
     * 初始化各个数据代理对象
     */
    private void initProxies() {
        DebugLog.d(TAG, "initProxies");
        // Clearing first keeps repeated init calls, for example from destroyAndResetAllData, from
        // adding each proxy twice.
        mProxies.clear();
        // Each stage below loops over the whole list before the next one starts, so every proxy is
        // initialised before any preloads, and all have preloaded before any registers its
        // observer; this list order is the order each stage visits them.
        mProxies.add(AppInfoProxy.initInstance());
        mProxies.add(ToolProxy.initInstance());
        mProxies.add(ShortcutProxy.initInstance());
        mProxies.add(AppProxy.initInstance());
        mProxies.add(UserProxy.initInstance());
        // Reads the inherited mContext, so this must run after super.init in init.
        mProxies.forEach(p -> p.init(mContext));
        mProxies.forEach(DataProxy::preload);
        mProxies.forEach(DataProxy::registerObserver);
    }

    /**
     * Forwards to the app-info proxy only when it exists; with no proxy the package is silently
     * ignored.
     */
    public void addLauncherApps(final String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "addLauncherApps", String.format("pkg = %s", CalvoVoUtils.formatPkgName(pkg)));
        }
        if (AppInfoProxy.getInstance() != null) {
            AppInfoProxy.getInstance().addLauncherApps(pkg);
        }
    }

    /**
     * 销毁所有数据及实例
     */
    @Override
    public void destroy() {
        // Proxies are destroyed and then removed from the list so nothing keeps references to
        // them; helpers go next, and the static handle is cleared last, so getActiveInstance
        // returns null afterwards.
        super.destroy();
        mProxies.forEach(DataProxy::destroy);
        mProxies.clear();
        destroyAllHelpers();
        // 闭环销毁实例
        destroyInstance();
    }

    /**
     * 销毁所有数据，并重新初始化一遍
     */
    public void destroyAndResetAllData() {
        // Same teardown as destroy except the static handle is kept; init then rebuilds everything
        // and resets mState to UNLOADED, so the next reload refreshes every proxy.
        mProxies.forEach(DataProxy::destroy);
        mProxies.clear();
        destroyAllHelpers();

        init(App.sContext);
    }

    /**
     * 获取所有的应用信息
     *
     * @return 应用信息列表
     */
    public List<AppInfo> getAllAppInfos() {
        DebugLog.d(TAG, "getAllAppInfos");
        // Returns whatever the proxy's getData gives, without copying it here.
        return AppInfoProxy.getInstance() == null
                ? new CopyOnWriteArrayList<>()
                : AppInfoProxy.getInstance().getData();
    }

    /**
     * 获取本地所有可展示的工具及应用列表，各组前带分隔项
     *
     * @return 工具及应用列表
     */
    public List<EntryBean> getAllAppListLocal() {
        // 先刷新数据
        reload();

        // Example: 2 tools, 3 apps and 1 shortcut give a tool separator, 2 tools, an app separator
        // and the 4 sorted app and shortcut beans, 8 items in all.
        List<EntryBean> allApps = new ArrayList<>();
        // 获取工具栏列表
        List<EntryBean> allTools = getShownTools();
        // A separator is added only for a non-empty group, so with no tools the list starts
        // directly with the app separator.
        if (!allTools.isEmpty()) {
            allApps.add(EntryBean.Factory.createSeparatorBean(
                    App.sContext.getString(R.string.coloros_ep_edit_tab_tool)));
            allApps.addAll(allTools);
        }
        // 获取应用列表
        List<EntryBean> shortcutApps = getShownShortcuts();
        List<EntryBean> apps = getShownApps();
        // Shortcuts share the app section and are sorted together with the apps by
        // EntryBeanComparator.
        apps.addAll(shortcutApps);
        apps.sort(new EntryBeanComparator());
        if (!apps.isEmpty()) {
            allApps.add(EntryBean.Factory.createSeparatorBean(
                    App.sContext.getString(R.string.coloros_ep_edit_tab_app)));
            allApps.addAll(apps);
        }
        return allApps;
    }

    /**
     * 获取按推荐顺序排序的在线推荐工具，并记录其别名
     *
     * @return 在线工具
     */
    public List<EntryBean> getRecomOnlineTool() {
        if (UserProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Sorted ascending by recommendOrder.
        List<EntryBean> recomOnlineToolList = ToolProxy.getInstance().getRecomOnlineToolList();
        recomOnlineToolList.sort((o1, o2) -> o1.getRecommendOrder() > o2.getRecommendOrder() ? 1 : -1);
        // 记录此时推荐的在线工具
        mRecommAliaSet.clear();
        if (!recomOnlineToolList.isEmpty()) {
            mRecommAliaSet.addAll(recomOnlineToolList.stream().map(EntryBean::getAlias).collect(Collectors.toSet()));
        }
        return recomOnlineToolList;
    }

    /**
     * 根据特定{@code category}获取对应的应用列表（多为分类获取的情景中使用）
     *
     * @return 应用列表
     */
    public List<EntryBean> getShownApps(final int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownApps", "category = " + category);
        }
        // Keeps beans that are not hidden and whose category matches exactly; the parallel stream
        // does not change which beans are kept.
        return AppProxy.getInstance() == null
                ? new CopyOnWriteArrayList<>()
                : AppProxy.getInstance().getData().parallelStream()
                .filter(bean -> !bean.isHidden() && bean.getCategory() == category)
                .collect(Collectors.toList());
    }

    /**
     * 获取所有需要展示的应用列表
     *
     * @return 应用列表
     */
    public List<EntryBean> getShownApps() {
        // Same as the category overload but keeps every non-hidden app regardless of category.
        return AppProxy.getInstance() == null
                ? new CopyOnWriteArrayList<>()
                : AppProxy.getInstance().getData().parallelStream().filter(bean -> !bean.isHidden())
                .collect(Collectors.toList());
    }

    /**
     * 获取可展示的快捷指令列表
     *
     * @return 快捷指令
     */
    public List<EntryBean> getShownShortcuts() {
        DebugLog.d(TAG, "getShownShortcuts");
        if (ShortcutProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // setDisplayed changes the beans in the list returned by getData before filtering; a bean
        // is marked displayed only when the user proxy exists and reports its alias and clone flag
        // as displayed. Hidden beans are updated too but are left out of the result.
        List<EntryBean> list = ShortcutProxy.getInstance().getData();
        // 处理是否已经添加内容
        list.forEach(entryBean -> entryBean.setDisplayed(
                UserProxy.getInstance() != null && UserProxy.getInstance().isDisplayed(entryBean.getAlias(),
                entryBean.isCloned())));
        // 剔除不需要展示的数据
        return list.stream().filter(entryBean -> !entryBean.isHidden()).collect(Collectors.toList());
    }

    /**
     * 获取指定分类的工具栏列表
     *
     * @return 工具栏列表
     */
    public List<EntryBean> getShownTools(final int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownTools", "category = " + category);
        }
        // Non-hidden tools of the given category, sorted ascending by recommendOrder compared as
        // longs.
        return ToolProxy.getInstance() == null ? new CopyOnWriteArrayList<>()
                : ToolProxy.getInstance().getData().stream().filter(
                        e -> !e.isHidden() && e.getCategory() == category)
                .sorted(Comparator.comparingLong(EntryBean::getRecommendOrder)).collect(Collectors.toList());
    }

    /**
     * 获取所有需要展示的工具栏列表
     *
     * @return 工具栏列表
     */
    public List<EntryBean> getShownTools() {
        // Same ordering as the category overload, over all non-hidden tools.
        return ToolProxy.getInstance() == null ? new CopyOnWriteArrayList<>()
                : ToolProxy.getInstance().getData().stream().filter(
                e -> !e.isHidden()).sorted(Comparator.comparingLong(EntryBean::getRecommendOrder)).
                collect(Collectors.toList());
    }

    /**
     * 获取用户自定义列表
     *
     * @return 自定义列表
     */
    public List<EntryBean> getUserData() {
        return UserProxy.getInstance() == null ? new CopyOnWriteArrayList<>() : UserProxy.getInstance().getData();
    }

    /**
     * 初始化并统一调用了一次{@link DataProxy#preload()}
     *
     * @param context 上下文
     */
    @Override
    public void init(final Context context) {
        // super.init runs first, ahead of initProxies, which reads the inherited mContext.
        super.init(context);
        DebugLog.d(TAG, "init timeTest start");
        initAllHelpers();
        DebugLog.d(TAG, "init timeTest initAllHelpers end");
        // Resetting to UNLOADED makes the first reload after init do a full refresh even if
        // earlier data existed.
        mState = State.UNLOADED;
        initRecentAppSource();
        DebugLog.d(TAG, "init timeTest initRecentAppSource end");
        // Proxies are built after the helpers, and user data is loaded only after every proxy has
        // preloaded and registered its observer.
        initProxies();
        DebugLog.d(TAG, "init timeTest initProxies end");
        // 加载用户数据
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().loadUserData();
        }
        DebugLog.d(TAG, "init timeTest loadUserData end");
    }

    /**
     * 初始化最近应用的数据源
     */
    public void initRecentAppSource() {
        try {
            DebugLog.d(TAG, "initRecentAppSource");
            // Any exception is logged and swallowed so the rest of init still runs.
            RecentAppSource.Companion.initRecentAppSource();
        } catch (Exception e) {
            DebugLog.d(TAG, "initRecentAppSource error:", e);
        }
    }

    /**
     * 打印缓存的内容数据
     */
    @Override
    public void print() {
        super.print();
        mProxies.forEach(DataProxy::print);
    }

    /**
     * 当数据未加载完成或应用数据为空时，全量刷新所有数据代理
     */
    public void reload() {
        DebugLog.d(TAG, "reload");
        // This branch only logs the flags; the early return below is what decides whether to
        // refresh.
        if (!mHasInitialised || mState != State.UNLOADED) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "mHasInitialised = " + mHasInitialised + ",mState = " + mState
                        + ",go on loading");
            }
        }
        // Skips work only when already LOADED and the app proxy holds data; UNLOADED or LOADING
        // state, or an empty app list, triggers a full reload of every proxy, after which the
        // state is set to LOADED.
        if (mState == State.LOADED && !AppProxy.getInstance().getData().isEmpty()) {
            return;
        }
        // 全量数据刷新
        mProxies.forEach(DataProxy::reload);
        // 修正加载状态
        mState = State.LOADED;
    }

    /**
     * Mirror of addLauncherApps: forwards removal to the app-info proxy only when it exists.
     */
    public void removeLauncherApps(final String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "removeLauncherApps", String.format("pkg = %s", CalvoVoUtils.formatPkgName(pkg)));
        }
        if (AppInfoProxy.getInstance() != null) {
            AppInfoProxy.getInstance().removeLauncherApps(pkg);
        }
    }

    public List<EntryBean> requestRecentAppData() {
        try {
            // On any exception the error is logged and a new empty list is returned instead.
            return RecentAppSource.Companion.requestRecentAppDataFromService();
        } catch (Exception e) {
            DebugLog.d(TAG, "requestRecentAppData error:", e);
        }
        return new ArrayList<>();
    }

    /**
     * 以外部调用时传进来的list为准，整理数据层的数据和Database的数据
     *
     * @param beans 待更新的用户自定义列表
     */
    public void updateUserData(final List<EntryBean> beans) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateUserData", "beans.size = " + beans.size());
        }
        // 将数据层数据修正
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().updateUserData(beans);
        }

        // 检测推荐的在线工具是否被删除过
        if (!mRecommAliaSet.isEmpty()) {
            // Aliases still present in the new list are removed from the recorded set, leaving the
            // recommended tools the user removed; e.g. recorded {a, b, c} and beans {a, c, x}
            // leave {b}. The leftovers stay recorded until getRecomOnlineTool clears the set, so a
            // later call with the same list posts them again.
            Set<String> aliaSet = beans.stream().map(EntryBean::getAlias).collect(Collectors.toSet());
            mRecommAliaSet.removeAll(aliaSet);
            if (!mRecommAliaSet.isEmpty()) {
                // 通过Handler异步操作数据库
                final Set<String> removedSet = new HashSet<>(mRecommAliaSet);
                // The copy is what the posted task reads, so a later clear or removeAll on
                // mRecommAliaSet does not change the aliases handed to the database.
                MainHandlerHolder.sInstance.getHandler().post(() -> {
                    try {
                        // This runs later on the main handler and reads a copy of the set taken
                        // at post time.
                        List<String> pkgList = removedSet.stream().map(it -> {
                            // Drops the first seven characters of each alias to build the list
                            // passed to resetRecommList.
                            return it.substring(7);
                        }).collect(Collectors.toList());
                        // The count returned by resetRecommList is only logged.
                        int resetRecomm = AppDatabase.Companion.getInstance().getShortcutFunctionDao()
                                .resetRecommList(pkgList, false);
                        DebugLog.d(TAG, "onComplete resetRecommList: " + pkgList.toString() + "  result=" + resetRecomm);
                    } catch (Exception e) {
                        // Database errors are logged here and never reach the caller of
                        // updateUserData.
                        DebugLog.e(TAG, "updateRecommend", e);
                    }
                });
            }
        }
    }
}

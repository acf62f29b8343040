/*
 * Acts as a process-wide singleton that sets up four entry helpers and four data proxies, then
 * builds filtered, sorted lists of entries from the proxies' data: launcher apps, shortcuts, tools
 * and user selections. init must run first. It initialises the helpers, then gives each proxy
 * init, preload and registerObserver in that order, and finally loads user data. The list getters
 * read proxy data on every call, drop hidden entries and, for the local list, put titled separator
 * beans ahead of the tool and app groups. destroy tears down the proxies, the helpers and the
 * singleton, while destroyAndResetAllData does the same teardown but re-runs init on this same
 * instance.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans;

import app.res.StringIds;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.DataProxy;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.LauncherAppProxy;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.ShortcutProxy;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.ToolProxy;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.UserProxy;
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecentAppSource;
import com.oplus.smartsidebar.panelview.calvovo.utils.comparators.EntryBeanComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class EntryBeanHelper extends AbsHelper {
    private static final String TAG = "EntryBeanHelper";

    /**
     * ProtectAppHelper uses this same object as its lock, so both classes synchronise on one
     * monitor.
     */
    public static final Object COMMON_LOCK = new Object();

    /**
     * Iteration works on a snapshot of the list, so a forEach already running over the proxies is
     * not broken by a clear or refill on another thread.
     */
    private final List<DataProxy> mProxies = new CopyOnWriteArrayList<>();

    private final HashSet<String> mRecommAliaSet = new HashSet<>();

    private static volatile EntryBeanHelper sInstance;

    /**
     * Creates the instance lazily with double-checked locking, and the volatile field makes it
     * visible to other threads. Calling this does not run init.
     */
    public static EntryBeanHelper createAndGetInstance() {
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
     * Destroys each helper only when it currently has an active instance and skips the others.
     */
    private void destroyAllHelpers() {
        DebugLog.d(TAG, "destroyAllHelpers");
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
     * Only drops the static reference and releases neither proxies nor helpers, which is why
     * destroy calls it last.
     */
    public static void destroyInstance() {
        sInstance = null;
    }

    public static EntryBeanHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Returns 2 if the alias is in the user data, otherwise 1 if it is in the source proxy,
     * otherwise 0. The source is ToolProxy when ToolEntryHelper resolves the alias as a tool, and
     * the launcher app proxy in every other case. Example: an alias found both in user data and in
     * ToolProxy gives 2, because the user check is tested first.
     */
    public static int getEntryState(String entryAlias) {
        boolean isTool = ToolEntryHelper.getActiveInstance() != null && ToolEntryHelper.getActiveInstance().getToolByAlias(entryAlias) != null;
        boolean isRecommend = UserProxy.getInstance() != null && UserProxy.getInstance().getData().stream().anyMatch(entryBean -> TextUtils.equals(entryBean.getAlias(), entryAlias));
        DataProxy<EntryBean> sourceProxy = isTool ? ToolProxy.getInstance() : LauncherAppProxy.INSTANCE;
        boolean isOther = sourceProxy != null && sourceProxy.getData().stream().anyMatch(entryBean -> TextUtils.equals(entryBean.getAlias(), entryAlias));
        if (isRecommend) {
            return 2;
        } else if (isOther) {
            return 1;
        }
        return 0;
    }

    /**
     * Creates each helper if needed and initialises it with the application context. init calls
     * this before any proxy is built.
     */
    private void initAllHelpers() {
        DebugLog.d(TAG, "initAllHelpers");
        ProtectAppHelper.createAndGetInstance().init(App.sContext);

        ShortcutEntryHelper.createAndGetInstance().init(App.sContext);

        ToolEntryHelper.createAndGetInstance().init(App.sContext);

        AppEntryHelper.createAndGetInstance().init(App.sContext);
    }

    /**
     * Clearing first means repeated calls do not add proxies twice. Each phase runs over every
     * proxy before the next phase starts: all are initialised, then all preload, then all register
     * observers.
     */
    private void initProxies() {
        DebugLog.d(TAG, "initProxies");
        mProxies.clear();

        mProxies.add(LauncherAppProxy.INSTANCE);
        mProxies.add(ToolProxy.initInstance());

        mProxies.add(ShortcutProxy.initInstance());

        mProxies.add(UserProxy.initInstance());

        mProxies.forEach(dataProxy -> dataProxy.init(mContext));

        mProxies.forEach(DataProxy::preload);

        mProxies.forEach(DataProxy::registerObserver);
    }

    @Override
    public void destroy() {
        super.destroy();

        // destroy proxies
        mProxies.forEach(DataProxy::destroy);
        // Clearing after destroy keeps print and any later forEach away from proxies that have
        // already been destroyed.
        mProxies.clear();

        // destroy all helpers
        destroyAllHelpers();

        // destroy instance
        destroyInstance();
    }

    /**
     * destroyAndResetAllData
     */
    public void destroyAndResetAllData() {
        // destroy proxies
        mProxies.forEach(DataProxy::destroy);
        mProxies.clear();

        // destroy all helpers
        destroyAllHelpers();

        // Rebuilds helpers and proxies and reloads user data on this same object, so sInstance and
        // the callers holding it stay valid.
        init(App.sContext);
    }

    /**
     * Merges visible launcher apps and visible shortcuts into one list sorted by
     * EntryBeanComparator, with no tools and no separators. It returns an empty list when neither
     * source has a visible entry.
     */
    public List<EntryBean> getAllAppListForApp() {
        final List<EntryBean> result = new ArrayList<>();

        final List<EntryBean> pkgBeans = new ArrayList<>();
        final List<EntryBean> shortcutBeans = getShownShortcuts();
        final List<EntryBean> appBeans = getShownApps();
        pkgBeans.addAll(appBeans);
        pkgBeans.addAll(shortcutBeans);
        pkgBeans.sort(new EntryBeanComparator());
        if (!pkgBeans.isEmpty()) {
            result.addAll(pkgBeans);
        }

        return result;
    }

    /**
     * Get all tool app list for tool
     *
     * @return list
     */
    public List<EntryBean> getAllAppListForTool() {
        final List<EntryBean> result = new ArrayList<>();

        final List<EntryBean> toolBeans = getShownTools();
        if (!toolBeans.isEmpty()) {
            result.addAll(toolBeans);
        }

        return result;
    }

    /**
     * Get all app list local
     *
     * @return list
     */
    public List<EntryBean> getAllAppListLocal() {
        final List<EntryBean> result = new ArrayList<>();

        final List<EntryBean> toolBeans = getShownTools();
        if (!toolBeans.isEmpty()) {
            // The tool-tab separator is added only when at least one tool is visible.
            result.add(EntryBean.Factory.createSeparatorBean(App.sContext.getString(StringIds.coloros_ep_edit_tab_tool)));
            result.addAll(toolBeans);
        }

        final List<EntryBean> pkgBeans = new ArrayList<>();
        final List<EntryBean> shortcutBeans = getShownShortcuts();
        final List<EntryBean> appBeans = getShownApps();
        pkgBeans.addAll(appBeans);
        pkgBeans.addAll(shortcutBeans);
        // Apps and shortcuts are sorted together, so shortcuts can fall between apps rather than
        // after them.
        pkgBeans.sort(new EntryBeanComparator());
        if (!pkgBeans.isEmpty()) {
            // Example: zero visible tools and three visible apps give four items, one app
            // separator followed by the three apps.
            result.add(EntryBean.Factory.createSeparatorBean(App.sContext.getString(StringIds.coloros_ep_edit_tab_app)));
            result.addAll(pkgBeans);
        }

        return result;
    }

    /**
     * Gives the same result as getShownTools(): visible tools in ascending recommend order.
     */
    public List<EntryBean> getPreAppListLocal() {
        return getShownTools();
    }

    /**
     * Get the info of all the shown items of a category.
     *
     * @param category The category expected to get
     * @return The info of all the shown items of the given category
     */
    public List<EntryBean> getShownApps(int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownApps", "category = " + category);
        }
        // Reads launcher data without calling loadAllAppIfNeed, unlike getShownApps(). Collecting
        // the parallel stream into a list keeps the source order.
        return LauncherAppProxy.INSTANCE.getData().parallelStream().filter(entryBean ->
                        !entryBean.isHidden() && entryBean.getCategory() == category).
                collect(Collectors.toList());
    }

    /**
     * Get all shortcut items shown in the EP
     *
     * @return The info of all shortcut items shown in the EP
     */
    public List<EntryBean> getShownShortcuts() {
        DebugLog.d(TAG, "getShownShortcuts");
        if (ShortcutProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Side effect: every shortcut bean, hidden ones included, gets its displayed flag set from
        // UserProxy before filtering. With no UserProxy, all of them are marked not displayed.
        List<EntryBean> shortcutBeans = ShortcutProxy.getInstance().getData();
        shortcutBeans.forEach(entryBean -> entryBean.setDisplayed(UserProxy.getInstance() != null &&
                UserProxy.getInstance().isDisplayed(entryBean.getAlias(), entryBean.isCloned())));
        return shortcutBeans.stream().filter(entryBean -> !(entryBean.isHidden())).collect(Collectors.toList());
    }

    /**
     * Get the info of all shown tools of a category.
     *
     * @param category The category expected to get
     * @return The info of all shown tools of the category
     */
    public List<EntryBean> getShownTools(int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownTools", "category = " + category);
        }
        if (ToolProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Keeps only visible tools of the given category and orders them by recommend order,
        // ascending.
        return ToolProxy.getInstance().getData().stream().filter(entryBean ->
            !entryBean.isHidden() && entryBean.getCategory() == category).sorted(Comparator
                .comparingLong(EntryBean::getRecommendOrder)).collect(Collectors.toList());
    }

    /**
     * Get the info of user
     *
     * @return The info of user
     */
    public List<EntryBean> getUserData() {
        // Returns an empty list when no UserProxy instance exists.
        if (UserProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        return UserProxy.getInstance().getData();
    }

    @Override
    public void init(Context context) {
        super.init(context);

        DebugLog.d(TAG, "init timeTest start");
        // init all helpers
        initAllHelpers();
        DebugLog.d(TAG, "init timeTest initAllHelpers end");

        // init proxies
        initProxies();
        DebugLog.d(TAG, "init timeTest initProxies end");

        // load user data
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().loadUserData();
        }
        DebugLog.d(TAG, "init timeTest loadUserData end");
    }

    @Override
    public void print() {
        super.print();

        mProxies.forEach(DataProxy::print);
    }

    public List<EntryBean> requestRecentAppData() {
        List<EntryBean> entryBeans = new ArrayList<>();
        try {
            // Any exception from the service request is logged, and the empty list is returned in
            // its place.
            entryBeans = RecentAppSource.Companion.requestRecentAppDataFromService();
        } catch (Exception e) {
            DebugLog.e(TAG, "requestRecentAppData error:", e);
        }

        return entryBeans;
    }

    /**
     * 更新userData
     */
    public void updateUserData(final List<EntryBean> beans) {
        if (DebugLog.isDebuggable()) {
            // beans must not be null when debug logging is on, because its size is read here.
            DebugLog.d(TAG, "updateUserData", "beans.size = " + beans.size());
        }
        // Does nothing at all when there is no UserProxy instance.
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().updateUserData(beans);
        }
    }

    public List<EntryBean> getShownApps() {
        final LauncherAppProxy proxy = LauncherAppProxy.INSTANCE;
        // May load launcher apps on first use before reading, so it can cost more than the
        // category variant.
        proxy.loadAllAppIfNeed();
        return proxy.getData().parallelStream().filter(entryBean -> !(entryBean.isHidden())).
                collect(Collectors.toList());
    }

    public List<EntryBean> getShownTools() {
        DebugLog.d(TAG, "getShownTools");
        if (ToolProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Visible tools in ascending recommend order, or an empty list when ToolProxy has no
        // instance.
        return ToolProxy.getInstance().getData().stream().filter(entryBean ->
                !entryBean.isHidden()).sorted(Comparator
                .comparingLong(EntryBean::getRecommendOrder)).collect(Collectors.toList());
    }
}

/*
 * Owns five data proxies (app info, user, tool, shortcut and app) and serves filtered views of
 * their entries. init resets the load state, starts the recent-app source and builds the proxies,
 * then loads user data. reload runs every proxy's reload until mState reaches LOADED. destroy
 * destroys and drops the proxies and clears the cached instance. Most getters return an empty list
 * when the proxy they need has no instance.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.proxies.AppInfoProxy;
import com.coloros.calvovo.helpers.proxies.AppProxy;
import com.coloros.calvovo.helpers.proxies.DataProxy;
import com.coloros.calvovo.helpers.proxies.ShortcutProxy;
import com.coloros.calvovo.helpers.proxies.ToolProxy;
import com.coloros.calvovo.helpers.proxies.UserProxy;
import com.coloros.calvovo.models.AppInfo;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.models.recentApps.RecentAppSource;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Helper Class of EntryBean
 */
public class EntryBeanHelper extends AbsHelper {
    private static final String TAG = "EntryBeanHelper";
    private static final int DELAY_RELOAD = 1000;

    /**
     * Values used both for mState and as the result of getEntryState.
     */
    private interface State {
        int UNLOADED = 0;
        int LOADING = 1;
        int LOADED = 2;
    }

    private static volatile EntryBeanHelper sInstance;

    /**
     * Set to UNLOADED by init and to LOADED after the first reload that gets past its check.
     */
    private volatile int mState;

    private final List<DataProxy> mProxies = new CopyOnWriteArrayList<>();

    public static EntryBeanHelper getInstance() {
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(EntryBeanHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mState = State.UNLOADED;
        initRecentAppSource();
        initProxies();

        // UserProxy's instance is created in initProxies, so loading user data has to come after
        // that call.
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().loadUserData();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Each proxy is destroyed before the list is emptied; after destroy, reload has nothing to
        // run.
        mProxies.forEach(DataProxy::destroy);
        mProxies.clear();
        sInstance = null;
    }

    @Override
    public void print() {
        super.print();
        mProxies.forEach(DataProxy::print);
    }

    private void initProxies() {
        DebugLog.d(TAG, "initProxies");
        // Cleared first so that a repeated init does not hold proxies twice.
        mProxies.clear();
        mProxies.add(AppInfoProxy.initInstance());
        mProxies.add(UserProxy.initInstance());
        mProxies.add(ToolProxy.initInstance());
        mProxies.add(ShortcutProxy.initInstance());
        mProxies.add(AppProxy.initInstance());
        // These are three separate passes. Every proxy is initialised before any one preloads, and
        // all of them preload before any observer is registered.
        mProxies.forEach(p -> p.init(mContext));
        mProxies.forEach(DataProxy::preload);
        mProxies.forEach(DataProxy::registerObserver);
    }

    public List<AppInfo> getAllAppInfos() {
        DebugLog.d(TAG, "getAllAppInfos");
        if (AppInfoProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        return AppInfoProxy.getInstance().getData();
    }

    public List<EntryBean> getShownTools(int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownTools", "category = " + category);
        }
        if (ToolProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Keeps visible tools of the given category and sorts them by ascending recommend order.
        // For example, orders 3, 1, 2 come back as 1, 2, 3.
        return ToolProxy.getInstance().getData().stream()
                .filter(e -> !e.isHidden() && e.getCategory() == category)
                .sorted(Comparator.comparingLong(EntryBean::getRecommendOrder))
                .collect(Collectors.toList());
    }

    public List<EntryBean> getShownShortcuts() {
        DebugLog.d(TAG, "getShownShortcuts");
        if (ShortcutProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        List<EntryBean> shortcuts = ShortcutProxy.getInstance().getData();
        // Sets the displayed flag on each bean returned by getData, before filtering. The flag is
        // false for every shortcut when UserProxy has no instance.
        shortcuts.forEach((shortcut) -> shortcut.setDisplayed(
                UserProxy.getInstance() != null
                        && UserProxy.getInstance().isDisplayed(
                                shortcut.getAlias(), shortcut.isCloned()
                )
        ));
        return shortcuts.stream()
                .filter(e -> !e.isHidden())
                .collect(Collectors.toList());
    }

    public List<EntryBean> getShownApps(int category) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getShownApps", "category = " + category);
        }
        if (AppProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // A parallel stream is used, but collecting to a list keeps the proxy's order.
        return AppProxy.getInstance().getData().parallelStream()
                .filter(e -> !e.isHidden() && e.getCategory() == category)
                .collect(Collectors.toList());
    }

    public List<EntryBean> getUserData() {
        if (UserProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        return UserProxy.getInstance().getData();
    }

    public List<EntryBean> getRecomOnlineTool() {
        if (UserProxy.getInstance() == null) {
            return new CopyOnWriteArrayList<>();
        }
        // Sorts the returned list in place by ascending recommend order.
        List<EntryBean> recomList = ToolProxy.getInstance().getRecomOnlineToolList();
        recomList.sort((item1, item2) -> Long.compare(item1.getRecommendOrder(), item2.getRecommendOrder()));
        return recomList;
    }

    /**
     * Any exception from the service request is logged, and the caller gets an empty list.
     */
    public List<EntryBean> requestRecentAppData() {
        try {
            return RecentAppSource.Companion.requestRecentAppDataFromService();
        } catch (Exception e) {
            DebugLog.d(TAG, "requestRecentAppData error:", e);
        }
        return new ArrayList<>();
    }

    /**
     * Exceptions are logged and swallowed, so init goes on to build the proxies.
     */
    public void initRecentAppSource() {
        try {
            DebugLog.d(TAG, "initRecentAppSource");
            RecentAppSource.Companion.initRecentAppSource();
        } catch (Exception e) {
            DebugLog.d(TAG, "initRecentAppSource error:", e);
        }
    }

    public void updateUserData(List<EntryBean> list) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateUserData", "beans.size = " + list.size());
        }
        if (UserProxy.getInstance() != null) {
            UserProxy.getInstance().updateUserData(list);
        }
    }

    public void addLauncherApps(String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "addLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        if (AppInfoProxy.getInstance() != null) {
            AppInfoProxy.getInstance().addLauncherApps(pkg);
        }
    }

    public void removeLauncherApps(String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "removeLauncherApps", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        if (AppInfoProxy.getInstance() != null) {
            AppInfoProxy.getInstance().removeLauncherApps(pkg);
        }
    }

    /**
     * The first check only logs. The real guard is mState: once it is LOADED, later calls return
     * at once until init sets it back to UNLOADED.
     */
    void reload() {
        DebugLog.d(TAG, "reload");
        if (!mHasInitialised || mState != State.UNLOADED) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "mHasInitialised = " + mHasInitialised
                        + ",mState = " + mState  + ",go on loading");
            }
        }
        if (mState == State.LOADED) {
            return;
        }
        mProxies.forEach(DataProxy::reload);
        mState = State.LOADED;
    }

    /**
     * Get the load status of an entry
     *
     * @param alias match condition
     * @return 0 : unloaded  1 : loaded  2 : userdata loaded
     */
    public static int getEntryState(String alias) {
        if (sInstance == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getEntryState", "sInstance = null,do init");
            }
            return State.UNLOADED;
        }
        // A tool alias is one that ToolEntryHelper can resolve; for such an alias the app check
        // searches ToolProxy data, and for any other alias it searches AppProxy data.
        boolean isTool = ToolEntryHelper.getInstance() != null
                && ToolEntryHelper.getInstance().getToolByAlias(alias) != null;

        boolean isUser = UserProxy.getInstance() != null
                && UserProxy.getInstance().getData().stream().anyMatch(
                        e -> TextUtils.equals(e.getAlias(), alias)
        );

        DataProxy proxy = isTool ? ToolProxy.getInstance() : AppProxy.getInstance();
        boolean isApp = proxy != null
                && proxy.getData().stream().anyMatch(e -> TextUtils.equals(e.getAlias(), alias));

        // User data wins over everything else. For example, an alias found in both user and app
        // data gives LOADED, one found only in app data gives LOADING, and one found nowhere gives
        // UNLOADED.
        if (isUser) {
            return State.LOADED;
        }
        if (isApp) {
            return State.LOADING;
        }
        return State.UNLOADED;
    }
}

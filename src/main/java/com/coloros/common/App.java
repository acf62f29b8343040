/*
 * Application subclass that publishes the process-wide context and instance in static fields and
 * delegates lifecycle and recycle calls to an ApplicationHook. On create and on every
 * configuration change it refreshes display parameters through SurfaceConfigurationUtil. It then
 * rebuilds a themed context, stores it in sContext, and saves a copy of the configuration. Saving
 * the configuration marks the cached dialog context stale, so getDialogContext lazily rebuilds it
 * from that stored copy.
 */
package com.coloros.common;

import com.coloros.smartsidebar.R;


import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.coloros.common.utils.ApplicationHook;
import com.coloros.common.utils.IApplicationHook;
import com.coloros.common.utils.ProcessRecycler;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.HLogUtils;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.coloros.calvovo.utils.SurfaceConfigurationUtil;
import com.coloros.calvovo.utils.ThreadPool;
import com.oplus.epona.KeyFilter;
import com.oplus.smartsidebar.gc.GCCodeService;
import com.oplus.smartsidebar.utils.RxJavaUtils;

import theme.ThemedContext;

import activity.ActivityTracker;

public class App extends Application implements ProcessRecycler {
    private static final String TAG = "Application";
    /**
     * Holds the base context after attachBaseContext, then this application, and finally the
     * themed context rebuilt in onCreate and in each onConfigurationChanged.
     */
    public static Context sContext;
    private static App sInstance;
    private Configuration mConfiguration;
    private Context mDialogContext;
    private final IApplicationHook mHook = new ApplicationHook();
    /**
     * Set by setConfiguration and cleared only when getDialogContext rebuilds the dialog context.
     */
    private boolean mIsConfigurationChange = false;

    /**
     * The local variable shadows the field, so this builds and registers a new themed context
     * without touching mDialogContext; each caller decides where to keep it.
     */
    private Context createContextAndSetTheme(Configuration config) {
        Context mDialogContext = new ThemedContext(getBaseContext().createConfigurationContext(config), R.style.AppNoTitleTheme);
        ActivityTracker.getInstance().register(mDialogContext);
        return mDialogContext;
    }

    public static App getInstance() {
        return sInstance;
    }

    public static void setInstance(App application) {
        sInstance = application;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d(TAG, "attachBaseContext");
        // Gives code that runs before onCreate a context to use; onCreate replaces it.
        sContext = base;
        mHook.attachBaseContext(base);
    }

    @Override
    public void cancelRecycle() {
        mHook.cancelRecycle();
    }

    @Override
    public void doRecycle() {
        mHook.doRecycle();
    }

    @Override
    public void doRecycleImmediately() {
        mHook.doRecycleImmediately();
    }

    public Configuration getConfiguration() {
        return this.mConfiguration;
    }

    /**
     * Rebuilds from the stored configuration when none exists yet or the configuration changed
     * since the last build. It relies on setConfiguration having run, which onCreate does.
     */
    public Context getDialogContext() {
        DebugLog.d(TAG, "getDialogContext" + this.mIsConfigurationChange + ", " + this.mDialogContext);
        if (this.mIsConfigurationChange || this.mDialogContext == null) {
            this.mDialogContext = createContextAndSetTheme(getConfiguration());
            this.mIsConfigurationChange = false;
        }
        return this.mDialogContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "SmartSideBar onConfigurationChanged start:screenWidthDp" + newConfig.screenWidthDp);
        Log.d(TAG, "SmartSideBar onConfigurationChanged start:screenHeightDp" + newConfig.screenHeightDp);
        DebugLog.d(TAG, "onConfigurationChanged uiMode " + newConfig.uiMode);
        SurfaceConfigurationUtil.Companion companion = SurfaceConfigurationUtil.Companion;
        companion.refreshDisplayParameters(newConfig);
        companion.resetScreenDpiAndDensity(newConfig, this);
        // Built after the display parameters and density are reset and before
        // resetRotationAndFoldState, which receives this new context.
        sContext = createContextAndSetTheme(newConfig);
        companion.resetRotationAndFoldState(sContext, newConfig, -1);
        Log.d(TAG, "SmartSideBar onConfigurationChanged end :screenWidthDp" + newConfig.screenWidthDp);
        Log.d(TAG, "SmartSideBar onConfigurationChanged end :screenHeightDp" + newConfig.screenHeightDp);
        // Stores a copy and flags the change, so the next getDialogContext call builds a fresh
        // dialog context for the new configuration.
        setConfiguration(newConfig);
        mHook.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.d(TAG, "onCreate");
        // The instance and a context are published first so the initialization steps below can
        // reach them; sContext is replaced again by the themed context a few lines down.
        sInstance = this;
        sContext = this;
        KeyFilter.init(this);
        RxJavaUtils.INSTANCE.configureRxJava();
        Configuration config = getResources().getConfiguration();
        SurfaceConfigurationUtil.Companion companion = SurfaceConfigurationUtil.Companion;
        companion.refreshDisplayParameters(config);
        companion.resetScreenDpiAndDensity(config, this);
        sContext = createContextAndSetTheme(config);
        companion.resetRotationAndFoldState(sContext, config, -1);
        setConfiguration(config);
        mHook.onCreate(this);
        StatisticsHelper.init();
        // The background pool that the user list files are written on.
        ThreadPool.active();
        GCCodeService.startGcCodeIfTestMode(this);
        // Log initialization runs only when the sidebar declaration status equals 1; any other
        // value skips it.
        if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(this) == 1) {
            HLogUtils.initLog();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mHook.onTerminate(this);
    }

    public void setConfiguration(Configuration configuration) {
        // The copy constructor keeps later changes to the caller's object from altering the stored
        // configuration.
        this.mConfiguration = new Configuration(configuration);
        this.mIsConfigurationChange = true;
    }

    /**
     * Replaces the cached dialog context but leaves mIsConfigurationChange as it is, so a pending
     * change still forces a rebuild on the next getDialogContext.
     */
    public void setsDialogContext(Context context) {
        this.mDialogContext = context;
    }
}

/*
 * Keeps a table of app models that need special handling, plus a set of package listeners, and
 * launches entries from it. handleApp resolves an EntryBean to an AbsApp through getApp. It then
 * refuses to launch when the screen is pinned, the app is already on top, or split screen is
 * blocked, and otherwise starts the app as a zoom window or as a normal activity. Package events
 * arrive through the dispatch methods and go to every registered PackageListener, except that an
 * added package judged unavailable is recorded in the unavailable list instead. init fills the
 * table and registers a restore-end receiver; destroy undoes all of it and clears the cached
 * instance.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.models.EntryHook;
import com.coloros.calvovo.models.apps.AbsApp;
import com.coloros.calvovo.models.apps.CalculatorApp;
import com.coloros.calvovo.models.apps.ContactsApp;
import com.coloros.calvovo.models.apps.NormalApp;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.receivers.RestoreEndReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.models.dataHandlerImpls.UserListDataHandlerImpl;
import com.oplus.utils.d_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper Class of app entry
 */
public class AppEntryHelper extends AbsHelper {
    private static final String TAG = "AppEntryHelper";

    /**
     * Cached result of HelperManager's lookup; destroy sets it to null, so the next getInstance
     * fetches the helper from HelperManager again.
     */
    private static volatile AppEntryHelper sInstance;

    /**
     * Maps a package name to its model. The two calculator package names each get their own
     * CalculatorApp instance. A package missing from this map gets a fresh NormalApp on every
     * lookup.
     */
    private final Map<String, AbsApp> mApps = new HashMap<>();

    /**
     * Copy-on-write lists let the forEach dispatch loops run while listeners or packages are added
     * or removed. Duplicates are kept out by contains checks before each add.
     */
    private final CopyOnWriteArrayList<PackageListener> mPackageListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> mUnavailablePkgs = new CopyOnWriteArrayList<>();

    /**
     * On either restore-end broadcast, this receiver tears down and rebuilds all helpers through
     * HelperManager, then refreshes the user data list.
     */
    private final RestoreEndReceiver mRestoreEndReceiver = new RestoreEndReceiver() {
        // Stops the rebuild being posted twice when several restore-end broadcasts arrive before
        // the posted runnable has run. Only the end of that runnable resets it.
        private boolean mRunningBack = false;

        private Runnable mRunAppBackupEnd = () -> {
            // app restore end, need to reload data
            HelperManager.getInstance().destroy();
            HelperManager.getInstance().init();
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
            // Cleared last, so broadcasts that arrive during the rebuild are still ignored.
            mRunningBack = false;
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            // Listen for the app data restore completion broadcast
            String action = intent.getAction();
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "intent action= "
                        + action + " mUnavailablePkgs.size= " + mUnavailablePkgs.toString());
            }
            // Intents with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.oplus.backuprestore.restore_app_end":
                case "com.oppo.backuprestore.restore_app_end":
                    if (mRunningBack) {
                        return;
                    }
                    mRunningBack = true;
                    // The rebuild is posted through d_2.b_4.d() rather than run inside onReceive.
                    d_2.b_4.d().post(mRunAppBackupEnd);
                    break;
                default:
                    break;
            }
        }
    };

    public static AppEntryHelper getInstance() {
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(AppEntryHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initApps();
        // initApps runs first, so the table is already filled when the receiver starts listening.
        mRestoreEndReceiver.register(mContext, d_2.b_4.d());
    }

    @Override
    public void destroy() {
        super.destroy();
        mApps.clear();
        mPackageListeners.clear();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "destroy", "mUnavailablePkgs.size = " + mUnavailablePkgs.toString());
        }
        mUnavailablePkgs.clear();
        mRestoreEndReceiver.unregister(mContext);
        sInstance = null;
    }

    private void initApps() {
        mApps.put("com.android.contacts", new ContactsApp());
        mApps.put("com.coloros.calculator", new CalculatorApp());
        mApps.put("com.android.calculator2", new CalculatorApp());
    }

    /**
     * touchUp is passed to the app model's init and also rules out the zoom-window path. A null
     * bean, or one with an empty package, does nothing.
     */
    public void handleApp(Context context, EntryBean bean, boolean touchUp) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleApp", "bean = " + bean);
        }
        if (bean == null || TextUtils.isEmpty(bean.getPkg())) {
            return;
        }

        if (CalvoVoUtils.isActivityPinned(context)) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "handleApp",
                        CalvoVoUtils.formatPkgName(bean.getPkg()) + " is pinned, return!");
            }
            return;
        }
        AbsApp app = getApp(context, bean, touchUp);
        // isAlreadyOpenedInTop may set isOpen as a side result. When the call itself returns true,
        // the launch is skipped; when it returns false, isOpen still decides the zoom-window check
        // below.
        AtomicBoolean isOpen = new AtomicBoolean(false);
        if (CalvoVoUtils.isAlreadyOpenedInTop(app.getPkg(), app.isCloned(), isOpen)) {
            DebugLog.d(TAG, "handleApp() the handle app is already opened");
            return;
        }

        // Unless system split screen is supported, an existing multi-window mode blocks every
        // launch.
        if (!CommonFeatureOption.sIsSystemSplitScreen && CalvoVoUtils.isInMultiWindowMode()) {
            DebugLog.w(TAG, "handleApp() is already in split mode, cannot split screen");
            return;
        }

        // A zoom window is used only when all four conditions hold: the app is not open, this is
        // not a touch-up, the model opts into the zoom check, and the bean supports zoom. For
        // example, touchUp true always gives a normal start.
        if (!isOpen.get() && !touchUp && app.supportZoomWindowCheck()
                && CalvoVoUtils.isSupportZoomWindow(bean, null)) {
            DebugLog.d(TAG, "handleApp() start zoomWindow");
            app.startActivityAsZoomWindow(context);
        } else {
            DebugLog.d(TAG, "handleApp() start activity");
            app.startActivity(context);
        }
    }

    /**
     * Always initialises the model with touchUp false. bean must be non-null, since its package is
     * read before any check.
     */
    public Intent getAppIntent(Context context, EntryBean bean) {
        AbsApp app = Optional.ofNullable(mApps.get(bean.getPkg()))
                .orElseGet(() -> new NormalApp(bean.getPkg(), bean.isCloned()));
        app.init(context, false);

        Intent intent = app.getResolvedIntent();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getAppIntent", "bean = " + bean + "; intent = " + CalvoVoUtils.formatIntent(intent));
        }
        return intent;
    }

    /**
     * For a known package this returns the shared table entry, so each call re-runs init(context,
     * touchUp) on that same object.
     */
    public AbsApp getApp(Context context, EntryBean bean, boolean touchUp) {
        AbsApp app = Optional.ofNullable(mApps.get(bean.getPkg()))
                .orElseGet(() -> new NormalApp(bean.getPkg(), bean.isCloned()));
        app.init(context, touchUp);
        return app;
    }

    /**
     * Only packages in the table have a hook; any other package gives null.
     */
    public EntryHook getEntryHook(String pkg) {
        return mApps.get(pkg);
    }

    public void addListener(PackageListener listener) {
        if (!mPackageListeners.contains(listener)) {
            mPackageListeners.add(listener);
        }
    }

    public void removeListener(PackageListener listener) {
        mPackageListeners.remove(listener);
    }

    /**
     * An added package that CalvoVoUtils reports as unavailable is recorded instead, and listeners
     * get no onPackageAdded for it.
     */
    public void dispatchOnPkgAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "dispatchOnPkgAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        if (CalvoVoUtils.isAppUnavailable(context, pkg, false)) {
            addUnavailablePkgs(pkg);
        } else {
            mPackageListeners.forEach(l -> l.onPackageAdded(context, pkg));
        }
    }

    public void addUnavailablePkgs(String pkg) {
        if (!mUnavailablePkgs.contains(pkg)) {
            mUnavailablePkgs.add(pkg);
        }
    }

    public void removeUnavailablePkgs(String pkg) {
        mUnavailablePkgs.remove(pkg);
    }

    public boolean unavailableContains(String pkg) {
        return mUnavailablePkgs.contains(pkg);
    }

    public void dispatchOnPkgRemoved(Context context, String pkg) {
        mPackageListeners.forEach(l -> l.onPackageRemoved(context, pkg));
    }

    public void dispatchOnPkgUpdated(Context context, String pkg) {
        mPackageListeners.forEach(l -> l.onPackageUpdated(context, pkg));
    }

    public void dispatchOnClonedAdded(Context context, String pkg) {
        mPackageListeners.forEach(l -> l.onClonedAdded(context, pkg));
    }

    public void dispatchOnClonedRemoved(Context context, String pkg) {
        mPackageListeners.forEach(l -> l.onClonedRemoved(context, pkg));
    }

    public void dispatchOnClonedUpdated(Context context, String pkg) {
        mPackageListeners.forEach(l -> l.onClonedUpdated(context, pkg));
    }

    /**
     * Every callback defaults to a no-op, so a listener overrides only the events it needs.
     */
    public interface PackageListener {

        default void onPackageAdded(Context context, String pkg) {
        }

        default void onPackageRemoved(Context context, String pkg) {
        }

        default void onPackageUpdated(Context context, String pkg) {
        }

        default void onClonedAdded(Context context, String pkg) {
        }

        default void onClonedRemoved(Context context, String pkg) {
        }

        default void onClonedUpdated(Context context, String pkg) {
        }
    }
}

/*
 * Keeps a process-wide record of app package state and forwards package and clone events to
 * registered listeners. createAndGetInstance creates the singleton, then init registers a
 * restore-end receiver and records special-case app models. destroy undoes all of this and clears
 * the singleton, so getActiveInstance returns null afterwards. The dispatch methods forward each
 * add, remove or update to every listener. The exception is an added package found unavailable,
 * which is only recorded in the unavailable list. getAppIntent picks an app model by package name
 * and returns its resolved launch intent.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.receivers.RestoreEndReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.view.data.entrybeans.models.apps.AbsApp;
import com.oplus.view.data.entrybeans.models.apps.CalculatorApp;
import com.oplus.view.data.entrybeans.models.apps.ContactsApp;
import com.oplus.view.data.entrybeans.models.apps.NormalApp;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import handler.MainHandlerHolder;

public class AppEntryHelper extends AbsHelper {
    private static final String TAG = "AppEntryHelper";
    /**
     * volatile so the unlocked check in createAndGetInstance sees a fully built instance; destroy
     * resets it to null.
     */
    private static volatile AppEntryHelper sInstance;
    /**
     * initApps fills this with the contacts package and both calculator packages, each calculator
     * name mapped to its own CalculatorApp object.
     */
    private final Map<String, AbsApp> mApps = new HashMap<>();
    /**
     * Copy-on-write lets dispatch iterate while listeners are added or removed, at the cost of a
     * full copy on each change.
     */
    private final CopyOnWriteArrayList<PackageListener> mPackageListeners = new CopyOnWriteArrayList<>();
    private final RestoreEndReceiver mRestoreEndReceiver = new RestoreEndReceiver() {
        // Set when a restore-end broadcast schedules a rebuild and cleared when that rebuild
        // finishes, so matching broadcasts arriving in between are ignored.
        private boolean mRunningBack = false;
        // Rebuilds the entry data once an app restore has finished
        private Runnable mRunAppBackupEnd = () -> resetDataAfterRestore();

        private void resetDataAfterRestore() {
            // getActiveInstance returns null when no EntryBeanHelper exists, and the entry reset
            // is then skipped.
            if (EntryBeanHelper.getActiveInstance() != null) {
                EntryBeanHelper.getActiveInstance().destroyAndResetAllData();
            }
            // The user list is refreshed even when no EntryBeanHelper existed.
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            // Cleared only after the reset, so the next restore-end broadcast can schedule a new
            // one.
            this.mRunningBack = false;
        }

        @Override // com.coloros.calvovo.receivers.RestoreEndReceiver
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            if (DebugLog.isDebuggable()) {
                DebugLog.d(AppEntryHelper.TAG, "intent action= " + action + " mUnavailablePkgs.size= " + AppEntryHelper.this.mUnavailablePkgs.toString());
            }
            // Either restore-end action name triggers the rebuild; any other action gets only the
            // superclass handling above.
            if (!TextUtils.isEmpty(action)) {
                if ((action.equals("com.oplus.backuprestore.restore_app_end")
                        || action.equals("com.oppo.backuprestore.restore_app_end")) && !this.mRunningBack) {
                    this.mRunningBack = true;
                    // The rebuild is posted to the main handler rather than run inside onReceive.
                    MainHandlerHolder.Companion.getMainHandler().post(this.mRunAppBackupEnd);
                }
            }
        }
    };
    private final CopyOnWriteArrayList<String> mUnavailablePkgs = new CopyOnWriteArrayList<>();

    public interface PackageListener {
        default void onClonedAdded(Context context, String pkg) {
        }

        default void onClonedRemoved(Context context, String pkg) {
        }

        default void onClonedUpdated(Context context, String pkg) {
        }

        default void onPackageAdded(Context context, String pkg) {
        }

        default void onPackageRemoved(Context context, String pkg) {
        }

        default void onPackageUpdated(Context context, String pkg) {
        }
    }

    /**
     * The returned instance is not initialized here; init must be called before it holds app
     * models or receives restore broadcasts.
     */
    public static AppEntryHelper createAndGetInstance() {
        if (sInstance == null) {
            synchronized (AppEntryHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppEntryHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null before creation or after destroy, so callers must check the result.
     */
    public static AppEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Contacts and both calculator packages get dedicated models. Any other package gets a
     * NormalApp built from the bean's own cloned flag, while the cloned argument goes to init. A
     * fresh model is built on each call and mApps is not consulted. For example, a bean for
     * com.android.calculator2 yields a CalculatorApp, whose resolved intent is returned.
     */
    public static Intent getAppIntent(Context context, EntryBean bean, boolean cloned) {
        AbsApp app;
        String pkg = bean.getPkg();
        if ("com.android.contacts".equals(pkg)) {
            app = new ContactsApp();
        } else if ("com.coloros.calculator".equals(pkg)) {
            app = new CalculatorApp();
        } else if ("com.android.calculator2".equals(pkg)) {
            app = new CalculatorApp();
        } else {
            app = new NormalApp(bean.getPkg(), bean.isCloned());
        }
        app.init(context, cloned);
        Intent intent = app.getResolvedIntent();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getAppIntent", "bean = " + bean + "; intent = " + CalvoVoUtils.formatIntent(intent));
        }
        return intent;
    }

    private void initApps() {
        this.mApps.put("com.android.contacts", new ContactsApp());
        this.mApps.put("com.coloros.calculator", new CalculatorApp());
        this.mApps.put("com.android.calculator2", new CalculatorApp());
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per event.
     */
    public void addListener(PackageListener listener) {
        if (!this.mPackageListeners.contains(listener)) {
            this.mPackageListeners.add(listener);
        }
    }

    /**
     * Keeps each package name at most once in the list.
     */
    public void addUnavailablePkgs(String pkgName) {
        if (!this.mUnavailablePkgs.contains(pkgName)) {
            this.mUnavailablePkgs.add(pkgName);
        }
    }

    /**
     * Clears listeners, app models and unavailable packages and unregisters the restore receiver
     * with the context held by the base class. It then drops the singleton, so the next
     * createAndGetInstance builds a fresh helper.
     */
    @Override // com.coloros.calvovo.helpers.AbsHelper
    public void destroy() {
        super.destroy();
        this.mApps.clear();
        this.mPackageListeners.clear();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "destroy", "mUnavailablePkgs.size = " + this.mUnavailablePkgs.toString());
        }
        this.mUnavailablePkgs.clear();
        this.mRestoreEndReceiver.unregister(this.mContext);
        sInstance = null;
    }

    public void dispatchOnClonedAdded(Context context, String pkg) {
        this.mPackageListeners.forEach(listener -> listener.onClonedAdded(context, pkg));
    }

    public void dispatchOnClonedRemoved(Context context, String pkg) {
        this.mPackageListeners.forEach(listener -> listener.onClonedRemoved(context, pkg));
    }

    public void dispatchOnClonedUpdated(Context context, String pkg) {
        this.mPackageListeners.forEach(listener -> listener.onClonedUpdated(context, pkg));
    }

    public void dispatchOnPkgAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "dispatchOnPkgAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        // An unavailable package is recorded instead of announced, so listeners get no
        // onPackageAdded for it, and unavailableContains reports it afterwards.
        if (CalvoVoUtils.isAppUnavailable(context, pkg, false)) {
            addUnavailablePkgs(pkg);
        } else {
            this.mPackageListeners.forEach(listener -> listener.onPackageAdded(context, pkg));
        }
    }

    public void dispatchOnPkgRemoved(Context context, String pkg) {
        this.mPackageListeners.forEach(listener -> listener.onPackageRemoved(context, pkg));
    }

    public void dispatchOnPkgUpdated(Context context, String pkg) {
        this.mPackageListeners.forEach(listener -> listener.onPackageUpdated(context, pkg));
    }

    /**
     * Passes the main handler to the receiver's registration; destroy unregisters the receiver
     * with the same context.
     */
    @Override // com.coloros.calvovo.helpers.AbsHelper
    public void init(Context context) {
        super.init(context);
        initApps();
        this.mRestoreEndReceiver.register(this.mContext, MainHandlerHolder.Companion.getMainHandler());
    }

    public void removeListener(PackageListener listener) {
        this.mPackageListeners.remove(listener);
    }

    /**
     * Removing a name that is absent leaves the list unchanged.
     */
    public void removeUnavailablePkgs(String pkgName) {
        this.mUnavailablePkgs.remove(pkgName);
    }

    public boolean unavailableContains(String pkgName) {
        return this.mUnavailablePkgs.contains(pkgName);
    }
}

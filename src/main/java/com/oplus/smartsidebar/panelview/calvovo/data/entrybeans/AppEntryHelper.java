/*
 * Keeps one shared helper that forwards package and clone add, remove and update events to
 * registered PackageListeners. Packages judged unavailable when added are recorded in a list
 * instead of being forwarded. When a backup-restore-end broadcast arrives, it posts a reset of all
 * entry data and a refresh of the user list to the IO handler. Callers get the instance with
 * createAndGetInstance, then call init to register the broadcast receiver; destroy unregisters it,
 * clears both lists and drops the instance.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.receivers.RestoreEndReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.AbsApp;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.NormalApp;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppEntryHelper extends AbsHelper {
    private static final String TAG = "AppEntryHelper";

    /**
     * Volatile so the double-checked locking in createAndGetInstance doesn't see a partly built
     * instance.
     */
    private static volatile AppEntryHelper sInstance;
    /**
     * Dispatch loops iterate over a snapshot, so a listener may add or remove listeners during a
     * callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<PackageListener> mPackageListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept free of duplicates by the contains check in addUnavailablePkgs.
     */
    private final CopyOnWriteArrayList<String> mUnavailablePkgs = new CopyOnWriteArrayList<>();

    /**
     * Registered in init with the IO handler and unregistered in destroy.
     */
    private final RestoreEndReceiver mRestoreEndReceiver = new RestoreEndReceiver() {

        // Set when a reset is posted and cleared when it finishes, so restore-end broadcasts that
        // arrive meanwhile don't queue another reset.
        private boolean mRunningBack = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "intent action= " + action
                        + " mUnavailablePkgs.size= " + mUnavailablePkgs.toString());
            }
            // A null or empty action is ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                // Both action names lead to the same single reset.
                case "com.oplus.backuprestore.restore_app_end":
                case "com.oppo.backuprestore.restore_app_end":
                    if (!mRunningBack) {
                        mRunningBack = true;
                        ThreadUtil.INSTANCE.getIOHandler().post(mRunAppBackupEnd);
                    }
                    break;
                default:
                    break;
            }
        }
        private final Runnable mRunAppBackupEnd = () -> {
            // The entry helper may not exist, in which case only the user list refresh runs.
            if (EntryBeanHelper.getActiveInstance() != null) {
                EntryBeanHelper.getActiveInstance().destroyAndResetAllData();
            }
            UserListDataHandlerImpl userDataHandler = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
            if (userDataHandler != null) {
                // The list is refreshed with a null argument after the entry data reset above.
                userDataHandler.toUpdateUserDataList(null);
            }
            // Cleared only after both steps, so a broadcast that arrives while the reset is
            // running is dropped.
            mRunningBack = false;
        };
    };

    /**
     * Returns the same instance until destroy clears it; after that a new one is built and needs
     * init again.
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
     * Doesn't create anything, so it returns null before createAndGetInstance or after destroy.
     */
    public static AppEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Builds a NormalApp from the bean's package and cloned flag, initialises it for fullscreen or
     * not, and returns the intent it resolved.
     */
    public static Intent getAppIntent(Context context, EntryBean bean, boolean isFullscreen) {
        String pkg = bean.getPkg();
        AbsApp app = new NormalApp(pkg, bean.isCloned());
        app.init(context, isFullscreen);
        Intent resolvedIntent = app.getResolvedIntent();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getAppIntent", "bean = " + bean + "; intent = "
                    + CalvoVoUtils.formatIntent(resolvedIntent));
        }
        return resolvedIntent;
    }

    public void addListener(PackageListener listener) {
        // A listener that is already registered (by equals) isn't added a second time.
        if (!mPackageListeners.contains(listener)) {
            mPackageListeners.add(listener);
        }
    }

    public void addUnavailablePkgs(String pkg) {
        if (!this.mUnavailablePkgs.contains(pkg)) {
            this.mUnavailablePkgs.add(pkg);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cleared first, so events dispatched after this point reach no listener.
        mPackageListeners.clear();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "destroy", "mUnavailablePkgs.size = " + mUnavailablePkgs.toString());
        }
        mUnavailablePkgs.clear();
        this.mRestoreEndReceiver.unregister(this.mContext);
        // The next createAndGetInstance call builds a new helper.
        sInstance = null;
    }

    public void dispatchOnClonedAdded(Context context, String pkg) {
        mPackageListeners.forEach(listener -> listener.onClonedAdded(context, pkg));
    }

    public void dispatchOnClonedRemoved(Context context, String pkg) {
        mPackageListeners.forEach(listener -> listener.onClonedRemoved(context, pkg));
    }

    public void dispatchOnClonedUpdated(Context context, String pkg) {
        mPackageListeners.forEach(listener -> listener.onClonedUpdated(context, pkg));
    }

    public void dispatchOnPkgAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "dispatchOnPkgAdded",
                    "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        // An unavailable package is recorded and no listener receives onPackageAdded for it; the
        // other dispatch methods don't check this list.
        if (CalvoVoUtils.isAppUnavailable(context, pkg, false)) {
            addUnavailablePkgs(pkg);
        } else {
            mPackageListeners.forEach(listener -> listener.onPackageAdded(context, pkg));
        }
    }

    public void dispatchOnPkgRemoved(Context context, String pkg) {
        mPackageListeners.forEach(listener -> listener.onPackageRemoved(context, pkg));
    }

    public void dispatchOnPkgUpdated(Context context, String pkg) {
        mPackageListeners.forEach(listener -> listener.onPackageUpdated(context, pkg));
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers with mContext after super.init has run.
        mRestoreEndReceiver.register(mContext, ThreadUtil.INSTANCE.getIOHandler());
    }

    public void removeListener(PackageListener listener) {
        mPackageListeners.remove(listener);
    }

    public void removeUnavailablePkgs(String pkg) {
        // Removing a package that isn't in the list changes nothing.
        this.mUnavailablePkgs.remove(pkg);
    }

    public boolean unavailableContains(String pkg) {
        return this.mUnavailablePkgs.contains(pkg);
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    public interface PackageListener {
        default void onClonedAdded(Context context, String pkg) {}

        default void onClonedRemoved(Context context, String pkg) {}

        default void onClonedUpdated(Context context, String pkg) {}

        default void onPackageAdded(Context context, String pkg) {}

        default void onPackageRemoved(Context context, String pkg) {}

        default void onPackageUpdated(Context context, String pkg) {}
    }
}

/*
 * Keeps one shared registry of helper objects, each stored under its own class, so the rest of the
 * code can look them up with getHelper. init builds every helper in a fixed order, gives each the
 * application context through its init method, registers it, and then tells the active subject
 * manager that helpers are ready. destroy calls destroy on every registered helper and empties the
 * registry, and the initialised flag keeps repeated init or destroy calls from running twice.
 * Changes to the map and to the flag happen under mLock. getHelper reads without the lock and
 * returns null before init or after destroy.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;

import com.coloros.common.App;
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectFlag;
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectManager;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.AppEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HelperManager {

    private static final String TAG = "HelperManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HelperManager sInstance;

    /**
     * Each key is the Class of the helper stored under it, which is what lets getHelper cast the
     * value back to the requested type.
     */
    private final ConcurrentHashMap<Object, AbsHelper> mHelperMap = new ConcurrentHashMap<>();

    /**
     * Guards init, destroy, print and put so they do not interleave with each other.
     */
    private final Object mLock = new Object();

    private Context mContext;

    /**
     * Volatile so a reader outside mLock sees the latest value.
     */
    private volatile boolean mHasInitialised = false;

    /**
     * Get the singleton of HelperManager
     *
     * @return HelperManager instance
     */
    public static HelperManager getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from creating two managers.
        if (sInstance == null) {
            synchronized (HelperManager.class) {
                if (sInstance == null) {
                    sInstance = new HelperManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Init helper manager
     */
    public void init() {
        synchronized (mLock) {
            if (mHasInitialised) {
                return;
            }
            DebugLog.d(TAG, "init");
            // Every helper gets this application-wide context, not a caller's context.
            mContext = App.sContext;
            // load helpers
            loadHelpers();
            // Set only after all helpers are loaded, so a second init call made while loading
            // holds the lock waits and then returns early.
            mHasInitialised = true;
        }
    }

    /**
     * destroy helper manager
     */
    public void destroy() {
        synchronized (mLock) {
            if (!mHasInitialised) {
                return;
            }
            DebugLog.d(TAG, "destroy");
            // destroy helpers
            destroyHelpers();
            mHasInitialised = false;
        }
    }

    /**
     * print helper infos
     */
    public void print() {
        synchronized (mLock) {
            DebugLog.d(TAG, "print");
            // Each helper prints its own state, in the map's iteration order.
            mHelperMap.forEach((key, helper) -> helper.print());
        }
    }

    private void put(Object key, AbsHelper value) {
        // Called from loadHelpers while init already holds mLock; Java monitors are reentrant, so
        // this does not block.
        synchronized (mLock) {
            mHelperMap.put(key, value);
        }
    }

    /**
     * Each helper is initialised before it is put in the map, so no lookup can return a helper
     * whose init has not run.
     */
    private void loadHelpers() {
        DebugLog.d(TAG, "loadHelpers");
        FloatBarDataHelper floatBarDataHelper = new FloatBarDataHelper();
        floatBarDataHelper.init(mContext);
        put(FloatBarDataHelper.class, floatBarDataHelper);

        MultiAppHelper multiAppHelper = new MultiAppHelper();
        multiAppHelper.init(mContext);
        put(MultiAppHelper.class, multiAppHelper);

        ProtectAppHelper protectAppHelper = new ProtectAppHelper();
        protectAppHelper.init(mContext);
        put(ProtectAppHelper.class, protectAppHelper);

        ShortcutEntryHelper shortcutEntryHelper = new ShortcutEntryHelper();
        shortcutEntryHelper.init(mContext);
        put(ShortcutEntryHelper.class, shortcutEntryHelper);

        ToolEntryHelper toolEntryHelper = new ToolEntryHelper();
        toolEntryHelper.init(mContext);
        put(ToolEntryHelper.class, toolEntryHelper);

        AppEntryHelper appEntryHelper = new AppEntryHelper();
        appEntryHelper.init(mContext);
        put(AppEntryHelper.class, appEntryHelper);

        EntryBeanHelper entryBeanHelper = new EntryBeanHelper();
        entryBeanHelper.init(mContext);
        put(EntryBeanHelper.class, entryBeanHelper);

        AppSwitchHelper appSwitchHelper = new AppSwitchHelper();
        appSwitchHelper.init(mContext);
        put(AppSwitchHelper.class, appSwitchHelper);

        WindowStateHelper windowStateHelper = new WindowStateHelper();
        windowStateHelper.init(mContext);
        put(WindowStateHelper.class, windowStateHelper);

        FloatAssistantDataHelper floatAssistantDataHelper = new FloatAssistantDataHelper();
        floatAssistantDataHelper.init(mContext);
        put(FloatAssistantDataHelper.class, floatAssistantDataHelper);

        // Subscribers are told only when a subject manager is active; otherwise loading finishes
        // silently.
        if (CalvoVoSubjectManager.getActiveInstance() != null) {
            CalvoVoSubjectManager.getActiveInstance().notifyChange(HelperManager.class,
                    CalvoVoSubjectFlag.FLOAT_BAR_UPDATE_HELPER);
        }
    }

    private void destroyHelpers() {
        // Reentrant when reached from destroy, which already holds mLock.
        synchronized (mLock) {
            DebugLog.d(TAG, "destroyHelpers");
            // Works on a copied snapshot of the entries, so the map can be cleared afterwards
            // without disturbing the walk.
            final ArrayList<? extends Map.Entry<Object, AbsHelper>>
                    arrayList = new ArrayList<>(mHelperMap.entrySet());
            final ListIterator<? extends Map.Entry<Object, AbsHelper>>
                    iterator = arrayList.listIterator(mHelperMap.size());
            while (iterator.hasPrevious()) {
                final Map.Entry<Object, AbsHelper> entry = iterator.previous();
                final AbsHelper helper = entry.getValue();
                if (helper != null) {
                    helper.destroy();
                }
            }
            // After this, getHelper returns null for every class until init runs again.
            mHelperMap.clear();
        }
    }

    /**
     * Get helper by Class
     *
     * @param cls helper class
     * @param <T> helper type
     * @return helper
     */
    @SuppressWarnings("unchecked")
    public <T extends AbsHelper> T getHelper(Class<T> cls) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getHelper", "cls = " + cls.getSimpleName());
        }
        // No lock is taken here, so a call racing with init or destroy can see the helper either
        // present or absent.
        AbsHelper helper = mHelperMap.get(cls);
        if (helper == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.w(TAG, "Call an uninitialized helper: ["
                        + cls.getSimpleName() + "], check your thread if in multi-thread !");
            }
        }

        // The cast matches because each value was stored under its own class.
        return (T) helper;
    }

    /**
     * when config of Edge Panels reload
     *
     * @param context Context
     */
    public void onReload(Object context) {
        DebugLog.d(TAG, "onReload");
        // Needs init to have run, since the result of getHelper is used with no null check.
        getHelper(EntryBeanHelper.class).destroyAndResetAllData();
    }
}

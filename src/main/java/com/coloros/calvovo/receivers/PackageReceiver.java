/*
 * Keeps app entry lists in step with package broadcasts: install, removal, replacement, component
 * changes, data clearing, and clone app add, remove and rename. register() adds the package
 * actions with a package data scheme, puts the rename actions in a second filter with no scheme,
 * and registers both under one permission and handler before setting mHasRegister. onReceive drops
 * events until registration, or once any of the four helper singletons is gone. It then routes
 * each action to EntryBeanHelper, MultiAppHelper, ShortcutEntryHelper and the dispatch calls on
 * AppEntryHelper.
 */
package com.coloros.calvovo.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.helpers.AppEntryHelper;
import com.coloros.calvovo.helpers.EntryBeanHelper;
import com.coloros.calvovo.helpers.MultiAppHelper;
import com.coloros.calvovo.helpers.ShortcutEntryHelper;
import com.coloros.calvovo.models.apps.Consts;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.Arrays;
import java.util.List;

/**
 * package receiver
 */
public class PackageReceiver extends AbstractReceiver {
    private static final String ACTION_MULTI_APP_PACKAGE_ADDED = "oppo.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String ACTION_MULTIAPP_APP_RENAME = "oppo.intent.action.MULTI_APP_RENAME";
    private static final String ACTION_MULTI_APP_PACKAGE_REMOVED = "oppo.intent.action.MULTI_APP_PACKAGE_REMOVED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED = "oplus.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";

    private static final List sLauncherDynamicEntranceList =
            Arrays.asList(Consts.LAUNCHER_DYNAMIC_ENTRANCE_LIST);

    @Override
    protected String[] getActions(){
        // The clone add and remove actions depend on OS version: above 21 the oplus names are
        // registered, otherwise the oppo names.
        if (CalvoVoUtils.getOsVersion() > 21) {
            return new String[]{Intent.ACTION_PACKAGE_DATA_CLEARED,
                    Intent.ACTION_PACKAGE_ADDED,
                    Intent.ACTION_PACKAGE_REMOVED,
                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_PACKAGE_CHANGED,
                    OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED,
                    OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED};
        } else {
            return new String[]{Intent.ACTION_PACKAGE_DATA_CLEARED,
                    Intent.ACTION_PACKAGE_ADDED,
                    Intent.ACTION_PACKAGE_REMOVED,
                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_PACKAGE_CHANGED,
                    ACTION_MULTI_APP_PACKAGE_ADDED,
                    ACTION_MULTI_APP_PACKAGE_REMOVED};
        }
    }

    @Override
    protected void beforeRegister(IntentFilter filter) {
        super.beforeRegister(filter);
        // Package broadcasts carry a package: URI, so this scheme is required for them to match.
        // The rename intents carry their package in an extra instead, which is why they get a
        // separate filter with no scheme.
        filter.addDataScheme("package");
    }

    @Override
    public void register(Context context, Handler handler) {
        DebugLog.d(TAG, "register()");
        // Repeated calls are ignored so the receiver is not registered twice.
        if (mHasRegister) {
            return;
        }

        String[] actions = getActions();
        // With no actions there is nothing to listen for, and mHasRegister stays false.
        if (actions == null || actions.length <= 0) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        beforeRegister(filter);
        context.registerReceiver(mReceiver,
                filter,
                "oppo.permission.OPPO_COMPONENT_SAFE",
                handler);

        // Multi app rename receiver.
        IntentFilter multiAppClonedFilter = new IntentFilter();
        // Both the oplus and oppo rename actions are registered regardless of OS version, and
        // onReceive treats them the same way.
        multiAppClonedFilter.addAction("oplus.intent.action.MULTI_APP_RENAME");
        multiAppClonedFilter.addAction(ACTION_MULTIAPP_APP_RENAME);
        context.registerReceiver(mReceiver,
                multiAppClonedFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE",
                handler);

        // This flag is set only after both registrations. onReceive checks it, and setHasRegister
        // lets the owner clear it so later broadcasts are dropped.
        mHasRegister = true;
        afterRegister(context);
    }

    public void setHasRegister(boolean mHasRegister){
        this.mHasRegister = mHasRegister;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if(DebugLog.isDebuggable()){
            DebugLog.d(TAG, "onReceive", "mHasRegister:" + mHasRegister + "intent = " + CalvoVoUtils.formatIntent(intent));
        }
        if(!mHasRegister){
            DebugLog.w(TAG, "has not register");
            return ;
        }
        // The helpers are singletons that can be torn down while broadcasts still arrive. Every
        // branch below dereferences them, so all four must exist.
        if(MultiAppHelper.getInstance() == null
                || ShortcutEntryHelper.getInstance() == null
                || EntryBeanHelper.getInstance() == null
                || AppEntryHelper.getInstance() == null){
            DebugLog.w(TAG, "EntryBeanHelper or AppEntryHelper or MultiAppHelper or ShortcutEntryHelper has been destroyed");
            return ;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // for multi app rename.
        if (TextUtils.equals(action, "oplus.intent.action.MULTI_APP_RENAME")
                || TextUtils.equals(action, ACTION_MULTIAPP_APP_RENAME)) {
            DebugLog.d(TAG, "onReceive", "multi app rename");
            // The renamed package comes from the pkg extra, not the intent data. It may be null,
            // and it is passed on as is after the clone list is rebuilt.
            String pkgName = intent.getStringExtra("pkg");
            MultiAppHelper.getInstance().updateMultiApps();
            AppEntryHelper.getInstance().dispatchOnClonedUpdated(context, pkgName);
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a URI of package:com.example.app, the scheme-specific part is com.example.app.
        String pkg = data.getSchemeSpecificPart();
        DebugLog.d(TAG, "onReceive", "pkg = " + CalvoVoUtils.formatPkgName(pkg));

        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        // in case we get PACKAGE_REMOVED
        // and then PACKAGE_ADDED broadcast for different reason...
        // so this intent can be updated intent..
        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        DebugLog.d(TAG, "onReceive", "isUpdate = " + isUpdate);
        if (CalvoVoUtils.getOsVersion() > 21) {
            DebugLog.d(TAG, "getOsVersion > ValbeRen_11_2");
            // Newer OS versions only handle the oplus multi app actions.
            if (ACTION_MULTI_APP_PACKAGE_ADDED.equals(action)
                    || ACTION_MULTI_APP_PACKAGE_REMOVED.equals(action)) {
                return ;
            }
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                // Reload the launcher shortcuts,
                // if launcher data cleared.
                if (TextUtils.equals(pkg, Consts.PKG_LAUNCHER)) {
                    // Launcher data was wiped, so its shortcuts database is reloaded. Clearing any
                    // other app's data changes nothing here.
                    ShortcutEntryHelper.getInstance().notifyDatabaseChanged();
                }
                break;

            case Intent.ACTION_PACKAGE_ADDED:
                // During an app update the system sends REMOVED and then ADDED with
                // EXTRA_REPLACING true. Both are skipped here and REPLACED handles the update, so
                // entries are not removed and re-added.
                if (isUpdate) {
                    return;
                }

                // update the launcher apps.
                EntryBeanHelper.getInstance().addLauncherApps(pkg);
                AppEntryHelper.getInstance().dispatchOnPkgAdded(context, pkg);
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                if (isUpdate) {
                    return;
                }

                // update the launcher apps.
                EntryBeanHelper.getInstance().removeLauncherApps(pkg);
                AppEntryHelper.getInstance().dispatchOnPkgRemoved(context, pkg);
                break;

            case ACTION_MULTI_APP_PACKAGE_ADDED:
            case OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED:
                // A replacing clone add or remove is ignored, just like a normal update.
                if (isUpdate) {
                    return;
                }

                // when clone app added,
                // update clone app list.
                MultiAppHelper.getInstance().updateMultiApps();
                AppEntryHelper.getInstance().dispatchOnClonedAdded(context, pkg);
                break;

            case ACTION_MULTI_APP_PACKAGE_REMOVED:
            case OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED:
                if (isUpdate) {
                    return;
                }

                // when clone app removed,
                // update clone app list.
                MultiAppHelper.getInstance().updateMultiApps();
                AppEntryHelper.getInstance().dispatchOnClonedRemoved(context, pkg);
                break;

            case Intent.ACTION_PACKAGE_CHANGED:
                // PACKAGE_CHANGED is sent when components are enabled or disabled, so the app's
                // availability is re-checked rather than assumed.
                doDynamicEntrances(context, pkg);
                break;

            case Intent.ACTION_PACKAGE_REPLACED:
                // going to do update action.
                AppEntryHelper.getInstance().dispatchOnPkgUpdated(context, pkg);
                doDynamicEntrances(context, pkg);
                break;

            default:
                break;
        }
    }

    /**
     * Chooses between the same add and remove paths used for install and uninstall. The choice
     * rests only on isAppUnavailable called with false; the activity-enabled check is only logged.
     */
    private void doDynamicEntrances(Context context, String pkg) {
        boolean isAppUnavailable = CalvoVoUtils.isAppUnavailable(context, pkg, false);
        if(DebugLog.isDebuggable()){
            DebugLog.d(TAG, "doDynamicEntrances", " pkg = " + pkg
                    + ", isAppActivityEnable:" + CalvoVoUtils.isAppActivityEnable(context, pkg));
            DebugLog.d(TAG, "doDynamicEntrances", " pkg = " + pkg
                    + ", isAppUnavailable:" + isAppUnavailable);
        }

        if(isAppUnavailable){
            EntryBeanHelper.getInstance().removeLauncherApps(pkg);
            AppEntryHelper.getInstance().dispatchOnPkgRemoved(context, pkg);
        }else{
            EntryBeanHelper.getInstance().addLauncherApps(pkg);
            AppEntryHelper.getInstance().dispatchOnPkgAdded(context, pkg);
        }
    }
}

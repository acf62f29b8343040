/*
 * Turns package install, removal, replace, change and data-clear broadcasts, plus the multi-app
 * add, remove and rename broadcasts, into calls on the active AppEntryHelper or
 * ShortcutEntryHelper, so that sidebar entries follow the installed apps. register() attaches one
 * receiver to two filters: the package actions, limited to the package data scheme, and the rename
 * actions, which have no scheme. onReceive passes each intent to a shared scheduled executor.
 * There, mHasRegister and the three helper singletons are checked before the action is dispatched,
 * and the broadcast is only logged when any check fails. The package name comes from the intent's
 * data URI, except for rename, which reads a string extra.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.AppEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.Arrays;
import java.util.List;

public class PackageReceiver extends AbstractReceiver {
    private static final String ACTION_MULTIAPP_APP_RENAME = "oppo.intent.action.MULTI_APP_RENAME";
    private static final String ACTION_MULTI_APP_PACKAGE_ADDED = "oppo.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String ACTION_MULTI_APP_PACKAGE_REMOVED = "oppo.intent.action.MULTI_APP_PACKAGE_REMOVED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED = "oplus.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";
    /**
     * Fixed-size view over Consts.LAUNCHER_DYNAMIC_ENTRANCE_LIST, used for contains checks that
     * choose which availability test applies to a package.
     */
    private static final List sLauncherDynamicEntranceList = Arrays.asList(Consts.LAUNCHER_DYNAMIC_ENTRANCE_LIST);

    private void doDynamicEntrances(Context context, String pkg) {
        if (sLauncherDynamicEntranceList.contains(pkg) && CalvoVoUtils.isLauncherDisable(pkg)
                || (!sLauncherDynamicEntranceList.contains(pkg) && CalvoVoUtils.isAppUnavailable(context, pkg, false))) {
            if (AppEntryHelper.getActiveInstance() != null) {
                AppEntryHelper.getActiveInstance().dispatchOnPkgRemoved(context, pkg);
            }
        } else if (AppEntryHelper.getActiveInstance() != null) {
            AppEntryHelper.getActiveInstance().dispatchOnPkgAdded(context, pkg);
        }
    }

    @Override
    public String[] getActions() {
        // Versions above 21 subscribe to one prefixed pair of multi-app actions and older versions
        // to the other pair; both arrays share the same five platform package actions.
        if (CalvoVoUtils.getOsVersion() > 21) {
            return new String[]{"android.intent.action.PACKAGE_DATA_CLEARED", "android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED", "android.intent.action.PACKAGE_CHANGED", "oplus.intent.action.MULTI_APP_PACKAGE_ADDED", "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED"};
        }
        return new String[]{"android.intent.action.PACKAGE_DATA_CLEARED", "android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED", "android.intent.action.PACKAGE_CHANGED", "oppo.intent.action.MULTI_APP_PACKAGE_ADDED", "oppo.intent.action.MULTI_APP_PACKAGE_REMOVED"};
    }

    @Override
    public void beforeRegister(IntentFilter filter) {
        super.beforeRegister(filter);
        // The platform package broadcasts carry a package: data URI, and without this scheme they
        // would not match the filter.
        filter.addDataScheme("package");
    }

    @Override
    public void register(Context context, Handler handler) {
        DebugLog.d(this.TAG, "register()");
        // Makes register idempotent: while the flag is set, a second call does nothing, so the
        // receiver is not registered twice.
        if (!this.mHasRegister) {
            String[] actions = getActions();
            if (actions != null && actions.length > 0) {
                IntentFilter filter = new IntentFilter();
                for (String action : actions) {
                    filter.addAction(action);
                }
                beforeRegister(filter);
                // Registers on the application context from App.sContext rather than the context
                // argument, requires senders to hold the given permission, and runs onReceive on
                // the supplied handler's thread.
                App.sContext.getApplicationContext().registerReceiver(this.mReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", handler, 2);
                // Rename broadcasts carry no package data, so they get their own filter without a data scheme
                IntentFilter renameFilter = new IntentFilter();
                renameFilter.addAction("oplus.intent.action.MULTI_APP_RENAME");
                renameFilter.addAction("oppo.intent.action.MULTI_APP_RENAME");
                App.sContext.getApplicationContext().registerReceiver(this.mReceiver, renameFilter, "oppo.permission.OPPO_COMPONENT_SAFE", handler, 2);
                // The flag is set only after both filters are registered, and afterRegister runs
                // only once registration is complete.
                this.mHasRegister = true;
                afterRegister(context);
            }
        }
    }
    /**
     * onReceive reads this flag when its task runs, so setting it false makes later broadcasts be
     * logged and dropped, and lets register() register again.
     */
    public void setHasRegister(boolean hasRegister) {
        this.mHasRegister = hasRegister;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All handling runs on the shared scheduled executor, so the flag and helper checks below
        // reflect state at the time the task runs, not when the broadcast arrived.
        ThreadUtil.instance.getScheduledExecutor().execute(() -> {
            DebugLog.d(TAG, "onReceive", "mHasRegister:" + this.mHasRegister + "intent = " + CalvoVoUtils.formatIntent(intent));
            // Before any dispatch the receiver must be registered, and the shortcut, entry-bean
            // and app helpers must each still have an active instance.
            if (!this.mHasRegister) {
                DebugLog.w(this.TAG, "has not register");
            } else if (ShortcutEntryHelper.getActiveInstance() == null || EntryBeanHelper.getActiveInstance() == null || AppEntryHelper.getActiveInstance() == null) {
                DebugLog.w(this.TAG, "EntryBeanHelper or AppEntryHelper or MultiAppHelper or ShortcutEntryHelper has been destroyed");
            } else {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Rename is tested before the URI is read because these intents arrive through the
                // scheme-less filter; the package comes from the pkg string extra instead.
                if ((TextUtils.equals(action, "oplus.intent.action.MULTI_APP_RENAME")) || (TextUtils.equals(action, "oppo.intent.action.MULTI_APP_RENAME"))) {
                    DebugLog.d(this.TAG, "onReceive", "multi app rename");
                    String pkg = intent.getStringExtra("pkg");
                    AppEntryHelper.getActiveInstance().dispatchOnClonedUpdated(context, pkg);
                    return;
                }
                Uri uri = intent.getData();
                if (uri != null) {
                    // For a data URI such as package:com.example.app, the scheme-specific part is
                    // com.example.app.
                    String pkgName = uri.getSchemeSpecificPart();
                    DebugLog.d(this.TAG, "onReceive", "pkg = " + CalvoVoUtils.formatPkgName(pkgName));
                    // Empty names and this app's own package are skipped, so no dispatch below
                    // ever runs for the sidebar's own package.
                    if (!TextUtils.isEmpty(pkgName) && !pkgName.equals(App.sContext.getPackageName())) {
                        // During an update the platform sends PACKAGE_REMOVED and PACKAGE_ADDED
                        // with EXTRA_REPLACING true, then PACKAGE_REPLACED. The removed and added
                        // cases skip when this is true, so the update is handled once, through the
                        // replaced case.
                        boolean isUpdate = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                        DebugLog.d(this.TAG, "onReceive", "isUpdate = " + isUpdate);
                        if (CalvoVoUtils.getOsVersion() > 21) {
                            DebugLog.d(this.TAG, "getOsVersion > ValbeRen_11_2");
                            // On these versions the multi-app actions named by these two constants
                            // stop here, so only the other prefix reaches the switch.
                            if (ACTION_MULTI_APP_PACKAGE_ADDED.equals(action) || ACTION_MULTI_APP_PACKAGE_REMOVED.equals(action)) {
                                return;
                            }
                        }
                        switch (action) {
                            case "android.intent.action.PACKAGE_REPLACED":
                            case "android.intent.action.PACKAGE_CHANGED":
                                // A replaced or changed package is removed from the sidebar when
                                // its check holds (isLauncherDisable for packages in the
                                // dynamic-entrance list, isAppUnavailable for the rest); otherwise
                                // its entry is updated.
                                if (sLauncherDynamicEntranceList.contains(pkgName) && CalvoVoUtils.isLauncherDisable(pkgName)
                                        || (!sLauncherDynamicEntranceList.contains(pkgName) && CalvoVoUtils.isAppUnavailable(context, pkgName, false))) {
                                    AppEntryHelper.getActiveInstance().dispatchOnPkgRemoved(context, pkgName);
                                    return;
                                } else {
                                    AppEntryHelper.getActiveInstance().dispatchOnPkgUpdated(context, pkgName);
                                    return;
                                }
                            case "oppo.intent.action.MULTI_APP_PACKAGE_REMOVED":
                            case "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED":
                                // Cloned-app removal, like cloned-app addition below, ignores
                                // broadcasts flagged as replacing, in the same way as the platform
                                // add and remove cases.
                                if (!isUpdate) {
                                    AppEntryHelper.getActiveInstance().dispatchOnClonedRemoved(context, pkgName);
                                    return;
                                }
                                return;
                            case "android.intent.action.PACKAGE_DATA_CLEARED":
                                // A data clear is acted on only for the launcher package, and is
                                // reported to the shortcut helper through notifyDatabaseChanged.
                                if (TextUtils.equals(pkgName, Consts.PKG_LAUNCHER)) {
                                    ShortcutEntryHelper.getActiveInstance().notifyDatabaseChanged();
                                    return;
                                }
                                return;
                            case "oppo.intent.action.MULTI_APP_PACKAGE_ADDED":
                            case "oplus.intent.action.MULTI_APP_PACKAGE_ADDED":
                                if (!isUpdate) {
                                    AppEntryHelper.getActiveInstance().dispatchOnClonedAdded(context, pkgName);
                                    return;
                                }
                                return;
                            case "android.intent.action.PACKAGE_REMOVED":
                                if (!isUpdate) {
                                    AppEntryHelper.getActiveInstance().dispatchOnPkgRemoved(context, pkgName);
                                    return;
                                }
                                return;
                            case "android.intent.action.PACKAGE_ADDED":
                                if (!isUpdate) {
                                    AppEntryHelper.getActiveInstance().dispatchOnPkgAdded(context, pkgName);
                                    return;
                                }
                                return;
                            // Any other action is ignored.
                            default:
                                return;
                        }
                    }
                }
            }
        });
    }
}

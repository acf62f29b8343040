/*
 * Listens for package broadcasts (data cleared, added, removed, replaced, changed) and multi-app
 * broadcasts (added, removed, renamed), and turns each into calls on the entry helpers. onReceive
 * first checks that the receiver is registered and that all four helpers are still alive. A rename
 * is handled from its "pkg" extra. For the other actions, the package name is read from the
 * intent's data URI, the action is mapped to a small code, and the code picks the helper calls.
 * Add and remove broadcasts flagged as replacing are ignored. Replaced and changed packages go
 * through doDynamicEntrances, which re-checks whether the package is usable and adds or removes
 * its entries. register installs two filters, one of them only for rename actions.
 */
package com.oplus.view.data.entrybeans.changelistener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.resident.models.aidl.IUiProcessHandler;
import com.oplus.resident.models.aidl.a_2;
import com.oplus.view.data.entrybeans.AppEntryHelper;
import com.oplus.view.data.entrybeans.EntryBeanHelper;
import com.oplus.view.data.entrybeans.MultiAppHelper;
import com.oplus.view.data.entrybeans.ShortcutEntryHelper;
import com.oplus.view.data.entrybeans.models.apps.Consts;
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl;

import java.util.Arrays;
import java.util.List;

public class PackageReceiver extends AbstractReceiver {
    private static final String ACTION_MULTIAPP_APP_RENAME = "oppo.intent.action.MULTI_APP_RENAME";
    private static final String ACTION_MULTI_APP_PACKAGE_ADDED = "oppo.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String ACTION_MULTI_APP_PACKAGE_REMOVED = "oppo.intent.action.MULTI_APP_PACKAGE_REMOVED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED = "oplus.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";

    /**
     * Packages in this list are judged by CalvoVoUtils.isLauncherDisable in doDynamicEntrances;
     * every other package is judged by isAppUnavailable.
     */
    private static final List sLauncherDynamicEntranceList = Arrays.asList(Consts.LAUNCHER_DYNAMIC_ENTRANCE_LIST);

    private void doDynamicEntrances(Context context, String pPkgName) {
        // Example: a listed package whose launcher is disabled is unavailable, and so is an
        // unlisted package for which isAppUnavailable returns true. Either case removes the
        // package's launcher entries; otherwise the entries are added again.
        boolean isUnavailable = (sLauncherDynamicEntranceList.contains(pPkgName)
                && CalvoVoUtils.isLauncherDisable(pPkgName))
                || (!sLauncherDynamicEntranceList.contains(pPkgName)
                && CalvoVoUtils.isAppUnavailable(context, pPkgName, false));
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "doDynamicEntrances", " pkg = "
                    + pPkgName + ", isAppActivityEnable:" + CalvoVoUtils.isAppActivityEnable(context, pPkgName));
            DebugLog.d(TAG, "doDynamicEntrances",
                    " pkg = " + pPkgName + ", isAppUnavailable:" + isUnavailable);
        }
        if (isUnavailable) {
            if (EntryBeanHelper.getActiveInstance() != null) {
                EntryBeanHelper.getActiveInstance().removeLauncherApps(pPkgName);
            }
            if (AppEntryHelper.getActiveInstance() != null) {
                AppEntryHelper.getActiveInstance().dispatchOnPkgRemoved(context, pPkgName);
            }
        } else {
            if (EntryBeanHelper.getActiveInstance() != null) {
                EntryBeanHelper.getActiveInstance().addLauncherApps(pPkgName);
            }
            if (AppEntryHelper.getActiveInstance() != null) {
                AppEntryHelper.getActiveInstance().dispatchOnPkgAdded(context, pPkgName);
            }
        }

        // This package also triggers a refresh of scene switch support. It then pushes the current
        // show-dynamic state to the UI process handler, if one is set. The state is true only when
        // the overlay setting equals 1.
        if ("com.oplus.exsystemservice".equals(pPkgName)) {
            DebugLog.d(TAG, "updateSceneSwitchSupport");
            CommonFeatureOption.updateSceneSwitchSupport();
            ViewDataHandlerImpl viewDataHandler = ViewDataHandlerImpl.INSTANCE;
            if (viewDataHandler.getMUiProcessHandler() != null) {
                boolean isShowDynamic = CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1;
                DebugLog.d(TAG, "updateSceneSwitchSupport isShowDynamic=" + isShowDynamic);
                // Errors from the cross-process call are logged, not thrown, so the package update
                // above has already been applied.
                try {
                    ((IUiProcessHandler) viewDataHandler.getMUiProcessHandler())
                            .toUpdateSingleState(a_2.SHOW_SCENE_STATE, isShowDynamic);
                } catch (Exception e) {
                    DebugLog.e(TAG, "updateSceneSwitchSupport", e);
                }
            }
        }
    }

    @Override
    public void beforeRegister(IntentFilter pIntentFilter) {
        super.beforeRegister(pIntentFilter);
        // With a data scheme set, this filter only matches intents whose data is a "package:" URI.
        // That is why register puts the rename actions in a second filter without a scheme.
        pIntentFilter.addDataScheme("package");
    }

    @Override
    public String[] getActions() {
        // Both branches register the same five standard actions. Above 21 the oplus multi-app
        // actions are added, and otherwise the oppo ones.
        if (CalvoVoUtils.getOsVersion() > 21) {
            return new String[]{
                    "android.intent.action.PACKAGE_DATA_CLEARED",
                    "android.intent.action.PACKAGE_ADDED",
                    "android.intent.action.PACKAGE_REMOVED",
                    "android.intent.action.PACKAGE_REPLACED",
                    "android.intent.action.PACKAGE_CHANGED",
                    OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED,
                    OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED,
            };
        } else {
            return new String[]{
                    "android.intent.action.PACKAGE_DATA_CLEARED",
                    "android.intent.action.PACKAGE_ADDED",
                    "android.intent.action.PACKAGE_REMOVED",
                    "android.intent.action.PACKAGE_REPLACED",
                    "android.intent.action.PACKAGE_CHANGED",
                    ACTION_MULTI_APP_PACKAGE_ADDED,
                    ACTION_MULTI_APP_PACKAGE_REMOVED,
            };
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onReceive", "mHasRegister:" + mHasRegister
                    + "intent = " + CalvoVoUtils.formatIntent(intent));
        }
        // setHasRegister can clear this flag, which silences the receiver without unregistering
        // it.
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }
        // Every branch below calls getActiveInstance() without another null check, so all four
        // helpers must be alive before any work is done.
        if (MultiAppHelper.getActiveInstance() == null
                || ShortcutEntryHelper.getActiveInstance() == null
                || EntryBeanHelper.getActiveInstance() == null
                || AppEntryHelper.getActiveInstance() == null) {
            DebugLog.w(TAG,
                    "EntryBeanHelper or AppEntryHelper or MultiAppHelper or ShortcutEntryHelper has been destroyed");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Rename intents carry the package in the "pkg" extra, not in the data. The extra may be
        // null and is passed on as is after the multi-app list is refreshed.
        if (TextUtils.equals(action, "oplus.intent.action.MULTI_APP_RENAME") || TextUtils.equals(action, ACTION_MULTIAPP_APP_RENAME)) {
            DebugLog.d(TAG, "onReceive", "multi app rename");
            String pkg = intent.getStringExtra("pkg");
            MultiAppHelper.getActiveInstance().updateMultiApps();
            AppEntryHelper.getActiveInstance().dispatchOnClonedUpdated(context, pkg);
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a URI such as "package:com.example.app", the scheme-specific part is
        // "com.example.app".
        final String pkg = data.getSchemeSpecificPart();
        DebugLog.d(TAG, "onReceive", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Android flags the remove and add broadcasts of an update with EXTRA_REPLACING and then
        // sends PACKAGE_REPLACED. The flag lets the add and remove cases skip the intermediate
        // steps, while case 3 handles the update.
        final boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        DebugLog.d(TAG, "onReceive", "isUpdate = " + isUpdate);

        if (CalvoVoUtils.getOsVersion() > 21) {
            DebugLog.d(TAG, "getOsVersion > ValbeRen_11_2");
            // Above 21, the oppo multi-app actions are dropped even if they are delivered, so
            // those cases below are reached only on older versions.
            if (ACTION_MULTI_APP_PACKAGE_ADDED.equals(action)
                    || ACTION_MULTI_APP_PACKAGE_REMOVED.equals(action)) {
                return;
            }
        }

        final String realAction = action;
        // -1 stays for any action not listed, and the second switch then does nothing.
        int receive = -1;
        switch (realAction) {
            case "android.intent.action.PACKAGE_DATA_CLEARED":
                receive = 0;
                break;
            case "android.intent.action.PACKAGE_ADDED":
                receive = 1;
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                receive = 2;
                break;
            case "android.intent.action.PACKAGE_REPLACED":
                receive = 3;
                break;
            case "android.intent.action.PACKAGE_CHANGED":
                receive = 4;
                break;
            case ACTION_MULTI_APP_PACKAGE_REMOVED:
                receive = 5;
                break;
            case ACTION_MULTI_APP_PACKAGE_ADDED:
                receive = 6;
                break;
            case OPLUS_ACTION_MULTI_APP_PACKAGE_ADDED:
                receive = 7;
                break;
            case OPLUS_ACTION_MULTI_APP_PACKAGE_REMOVED:
                receive = 8;
                break;
            default:
                break;
        }
        switch (receive) {
            case 0:
                // A data clear matters only for the launcher package, whose shortcut database is
                // then treated as changed.
                if (TextUtils.equals(pkg, Consts.PKG_LAUNCHER)) {
                    ShortcutEntryHelper.getActiveInstance().notifyDatabaseChanged();
                }
                break;
            case 5:
            case 8:
                // Clone removal: the multi-app list is refreshed before the removal is dispatched,
                // so listeners see the updated list.
                if (!isUpdate) {
                    MultiAppHelper.getActiveInstance().updateMultiApps();
                    AppEntryHelper.getActiveInstance().dispatchOnClonedRemoved(context, pkg);
                }
                break;
            case 6:
            case 7:
                if (!isUpdate) {
                    MultiAppHelper.getActiveInstance().updateMultiApps();
                    AppEntryHelper.getActiveInstance().dispatchOnClonedAdded(context, pkg);
                }
                break;
            case 1:
                if (!isUpdate) {
                    EntryBeanHelper.getActiveInstance().addLauncherApps(pkg);
                    AppEntryHelper.getActiveInstance().dispatchOnPkgAdded(context, pkg);
                }
                break;
            case 2:
                if (!isUpdate) {
                    EntryBeanHelper.getActiveInstance().removeLauncherApps(pkg);
                    AppEntryHelper.getActiveInstance().dispatchOnPkgRemoved(context, pkg);
                }
                break;
            // A replaced package is first dispatched as updated. Its availability is then
            // re-evaluated, which may add or remove its launcher entries.
            case 3:
                AppEntryHelper.getActiveInstance().dispatchOnPkgUpdated(context, pkg);
                doDynamicEntrances(context, pkg);
                break;
            case 4:
                doDynamicEntrances(context, pkg);
                break;
            default:
                break;
        }
        return;
    }

    @Override
    public void register(Context pContext, Handler pHandler) {
        DebugLog.d(TAG, "register()");
        // Repeat calls return early, so the receiver is never registered twice.
        if (mHasRegister) {
            return;
        }
        String[] actions = getActions();
        // With no actions, the method returns without setting mHasRegister, so onReceive would
        // keep ignoring intents.
        if (actions == null || actions.length <= 0) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        beforeRegister(intentFilter);
        // With a broadcast permission, only senders holding "oppo.permission.OPPO_COMPONENT_SAFE"
        // reach this receiver. onReceive runs on pHandler's thread.
        pContext.registerReceiver(mReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", pHandler);

        IntentFilter multiAppRenameFilter = new IntentFilter();
        multiAppRenameFilter.addAction("oplus.intent.action.MULTI_APP_RENAME");
        multiAppRenameFilter.addAction(ACTION_MULTIAPP_APP_RENAME);
        pContext.registerReceiver(mReceiver, multiAppRenameFilter, "oppo.permission.OPPO_COMPONENT_SAFE", pHandler);

        // Set only after both filters are registered, and before afterRegister runs.
        mHasRegister = true;
        afterRegister(pContext);
    }

    public void setHasRegister(boolean pHasRegister) {
        mHasRegister = pHasRegister;
    }
}

/*
 * Runs the CalvoVo service and ties the sidebar's process state to the service's lifetime. On
 * creation it stops process recycling, creates the controller, and watches the
 * "sidebar_switch_mode" device policy. It then posts work to ThreadUtil's IO handler that may
 * force the toggle off, sets whether the component is enabled, and migrates private data. When the
 * keep-alive option allows it, it also binds the UI service. Destruction reverses these steps.
 * Binding returns an ICalvoVoCallback whose show and dismiss methods do nothing, and dump can
 * switch debug logging.
 */
package com.coloros.calvovo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.util.Log;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.common.utils.ProcessRecycler;
import com.coloros.calvovo.controllers.CalvoVoController;
import com.coloros.calvovo.utils.CommonUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.aidl.IUiProcessHandler;
import com.oplus.smartsidebar.aidl.SingleStateType;
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;
import com.oplus.smartsidebar.utils.SidebarDeclarationUtil;
import com.oplus.smartsidebar.utils.ThreadUtil;
import com.oplus.systemui.calvovo.ICalvoVoCallback;

import forcecontrol.ForceControlState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * The service of CalvoVo
 */
public class CalvoVoService extends Service {

    public static final String TAG = "CalvoVoService";

    private static final String SIDEBAR_SWITCH_MODE = "sidebar_switch_mode";
    private OplusDevicepolicyManager mOplusDevicepolicyManager;
    /**
     * Only the String-valued callback acts, and only on a policy value of 2; the list-valued
     * callback just logs.
     */
    private OplusDevicepolicyManager.OplusDevicePolicyObserver mSideBarPolicyObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        public void onOplusDevicePolicyUpdate(String name, List<String> list) {
            DebugLog.d(TAG, "mSideBarPolicyObserver onOplusDevicePolicyUpdate name: " + name);
        }

        @Override
        public void onOplusDevicePolicyUpdate(String name, String value) {
            DebugLog.d(TAG, "mSideBarPolicyObserver onOplusDevicePolicyUpdate name: " + name
                    + ", value: " + value);
            // For example, a value of "2" writes toggle state 0, while "1" leaves the toggle
            // unchanged.
            int state = Integer.parseInt(value);
            if (state == 2) {
                CalvoVoSettingsValueProxy.setToggleState(App.sContext.getApplicationContext(), 0);
            }
        }
    };

    /**
     * The manager field serves as the registered flag: once it is set, later calls do nothing
     * until unRegisterSideBarPoliciesObserver clears it, even if registration threw.
     */
    private void registerSideBarPoliciesObserver() {
        if (mOplusDevicepolicyManager == null) {
            mOplusDevicepolicyManager = OplusDevicepolicyManager.getInstance();
            try {
                mOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                        SIDEBAR_SWITCH_MODE, mSideBarPolicyObserver);
            }catch (Exception e){
                DebugLog.e(TAG, "registerSideBarPoliciesObserver: ", e);
            }
        }
    }

    /**
     * The field is cleared even when unregistering throws, so a later register call can run again.
     */
    private void unRegisterSideBarPoliciesObserver() {
        if (mOplusDevicepolicyManager != null) {
            try {
                mOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(mSideBarPolicyObserver);
            }catch (Exception e){
                DebugLog.e(TAG, "unRegisterSideBarPoliciesObserver: ", e);
            }
            mOplusDevicepolicyManager = null;
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // With no arguments nothing is printed. With "Log 1" debug logging is turned on; "Log",
        // "Log 0" or any other second argument turns it off.
        if (args != null && args.length > 0) {
            String cmd = args[0];
            // The service name plus every argument is only used for the log line below.
            StringBuilder info = new StringBuilder(getClass().getSimpleName());
            for (int i = 0;i < args.length;i++) {
                info.append(" ").append(args[i]);
            }
            Log.i(TAG, "Dumping service with dumpsys " + info.toString());
            if (cmd != null && cmd.equals("Log")) {
                boolean isOpenLog = args.length > 1 && "1".equals(args[1]);
                if (isOpenLog) {
                    writer.println("open CalvoVoContainer's log");
                } else {
                    writer.println("close CalvoVoContainer's log");
                }
                DebugLog.setDebugMode(isOpenLog, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        // Each bind returns a new stub instance.
        return new ICalvoVoCallback.Stub() {
            @Override
            public void onShowCalvoVo(Bundle bundle) {
            }

            @Override
            public void onDismissCalvoVo(Bundle bundle) {
            }
        };
    }

    /**
     * The order matters: recycling is cancelled before anything else is set up, and onDestroy
     * undoes these steps.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "smartsidebar smmc onCreate epservice:  " + this);
        //cancel the recycle thread
        ((ProcessRecycler)getApplication()).cancelRecycle();
        //create the controller instance
        CalvoVoController.getInstance(this);
        registerSideBarPoliciesObserver();
        // The posted task runs after onCreate returns, so the toggle, component state and
        // migration are not yet settled when the UI service binding below starts.
        ThreadUtil.INSTANCE.getMIOHandler().post(() -> {
            try {
                // Uses the same value 2 that the policy observer treats as forcing the toggle off.
                if (ForceControlState.getState(null) == 2) {
                    CalvoVoSettingsValueProxy.setToggleState(getApplicationContext(), 0);
                }
                // When IS_SHIELD_TRANSFER_DOCK is false, the component is enabled only if both the
                // PriviVex switch and the toggle read 1, and is otherwise left as it is. When the
                // option is true, the component is always disabled. A toggle just forced to 0
                // above therefore keeps the component from being enabled here.
                if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
                    boolean onSwitch = CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext) == 1;
                    boolean enabled = CalvoVoSettingsValueProxy.getToggleState(this) == 1;
                    if (onSwitch && enabled) {
                        CommonUtils.setComponentEnabledSetting(true);
                    }
                }else{
                    CommonUtils.setComponentEnabledSetting(false);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "onCreate", e);
            }

            // This is a separate try, so migration is still attempted when the block above threw.
            try {
                String path = App.sContext.getFilesDir().getAbsolutePath() + File.separator + "privivex";
                File privateDataDir = new File(path);
                // Migration runs only if the "privivex" directory exists under the files
                // directory; the flag is set to 0 for its duration.
                if (privateDataDir.exists()) {
                    CalvoVoSettingsValueProxy.setMigratePrivateData(App.sContext, 0);
                    PriviVexUtil.migratePrivateData(privateDataDir);
                    // When no UI handler is available, the migration still counts as complete, but
                    // no completion state is sent.
                    IUiProcessHandler uiHandler = ResidentDataManager.INSTANCE.getUiHandler();
                    if (uiHandler != null) {
                        uiHandler.toUpdateSingleState(SingleStateType.MIGRATE_DATA_COMPLETE, true);
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "onCreate migrate private data", e);
            }
            // This runs after the catch, so the flag ends at 1 whether the directory was absent,
            // the migration succeeded, or it threw.
            CalvoVoSettingsValueProxy.setMigratePrivateData(App.sContext, 1);
        });
        // Binding happens right away in onCreate, not in the posted task, and only when the UI
        // process is kept alive and no sidebar declaration is needed.
        if (CommonFeatureOption.sKeepAliveUiProcess && !SidebarDeclarationUtil.INSTANCE.needsSidebarDeclaration()) {
            ResidentDataManager.INSTANCE.bindUiServiceNoTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "smartsidebar smmc onDestroy epservice:  " + this);
        //release all instance
        CalvoVoController.getInstance(this).destroy();
        // Matches the binding in onCreate; the recovery proxy also unbinds through the same call.
        ResidentDataManager.INSTANCE.unbindUiService();
        //start the recycle thread
        ((ProcessRecycler)getApplication()).doRecycle();
        // The policy observer is removed last, so a policy update that arrives during teardown can
        // still turn the toggle off.
        unRegisterSideBarPoliciesObserver();
    }
}

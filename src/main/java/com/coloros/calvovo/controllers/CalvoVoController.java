/*
 * Keeps one controller for the edge panel and, once it is created, sets up its runtime work on the
 * IO handler. That work subscribes scene subjects to the subject manager, starts daily statistics
 * tasks, initialises display data, registers broadcast receivers and observers, and starts online
 * rule updates. destroy() sets the destroying flag, releases the float bar and clears the
 * singleton at once. It then posts the reverse work to the same IO handler: destroy the subjects,
 * stop the daily tasks, unregister receivers and drop the network callback. Callers of getInstance
 * and destroy do not wait for the posted work.
 */
package com.coloros.calvovo.controllers;

import android.content.Context;

import com.coloros.common.App;
import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.common.statistic.DailyTaskProxyManager;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.observers.DebugSwitcherObserver;
import com.coloros.calvovo.observers.HapticFeedbackObserver;
import com.coloros.calvovo.receivers.BgToolRUSReceiver;
import com.coloros.calvovo.receivers.CustomDismissPanelReceiver;
import com.coloros.calvovo.receivers.RemovedAllAppTasksReceiver;
import com.coloros.calvovo.receivers.SystemDialogReceiver;
import com.coloros.calvovo.scene.subjects.AppSwitchSubject;
import com.coloros.calvovo.scene.subjects.BreenoScreenIdentifyGuideSubject;
import com.coloros.calvovo.scene.subjects.CalvoVoToggleSubject;
import com.coloros.calvovo.scene.subjects.ChildModeSubject;
import com.coloros.calvovo.scene.subjects.ConfigurationSubject;
import com.coloros.calvovo.scene.subjects.DeviceProvisionedSubject;
import com.coloros.calvovo.scene.subjects.DeviceStateSubject;
import com.coloros.calvovo.scene.subjects.DolbySubject;
import com.coloros.calvovo.scene.subjects.CalvoVoSubject;
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectManager;
import com.coloros.calvovo.scene.subjects.FocusModeSubject;
import com.coloros.calvovo.scene.subjects.GTModeSubject;
import com.coloros.calvovo.scene.subjects.GameSpaceSubject;
import com.coloros.calvovo.scene.subjects.HighTempeProtectSubject;
import com.coloros.calvovo.scene.subjects.HoverModeSubject;
import com.coloros.calvovo.scene.subjects.InputEventSubject;
import com.coloros.calvovo.scene.subjects.KeyguardSubject;
import com.coloros.calvovo.scene.subjects.NavStateSubject;
import com.coloros.calvovo.scene.subjects.NightModeSubject;
import com.coloros.calvovo.scene.subjects.SettingValueSubject;
import com.coloros.calvovo.scene.subjects.SingleHandModeSubject;
import com.coloros.calvovo.scene.subjects.SplitScreenSubject;
import com.coloros.calvovo.scene.subjects.SuperPowerSaveSubject;
import com.coloros.calvovo.scene.subjects.SystemDialogSubject;
import com.coloros.calvovo.scene.subjects.ThemeSubject;
import com.coloros.calvovo.scene.subjects.UnderWaterCameraSubject;
import com.coloros.calvovo.scene.subjects.ZoomWindowSizeChangeSubject;
import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.RealmeUtils;
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil;
import com.oplus.smartsidebar.permanent.models.DisplayDataManager;
import com.oplus.smartsidebar.permanent.repository.datafusion.OnLineDataFusionManager;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * edge panel controller
 *
 */
public class CalvoVoController implements ICalvoVoController {

    /**
     * Log tag, also passed to updateIfNeeded as the caller name.
     */
    public static final String TAG = "CalvoVoController";

    /**
     * Set by getInstance and cleared by release, so getActiveInstance returns null after destroy
     * until getInstance is called again.
     */
    private static volatile CalvoVoController sInstance;

    private final Context mContext;
    /**
     * These receivers and the observer are kept as fields so that unregisterReceivers removes the
     * same objects that registerReceivers added.
     */
    private final DebugSwitcherObserver mDebugSwitcherObserver = new DebugSwitcherObserver();
    private final BgToolRUSReceiver mBgToolRUSReceiver = new BgToolRUSReceiver();
    private final RemovedAllAppTasksReceiver mRemoveAllTaskReceiver = new RemovedAllAppTasksReceiver();
    private final CustomDismissPanelReceiver mCustomDismissPanelReceiver = new CustomDismissPanelReceiver();
    /**
     * Set by destroy and cleared by init; initContainer reads it before posting setup work.
     */
    private AtomicBoolean mIsDestroying = new AtomicBoolean();

    /**
     * Private; getInstance passes the application context.
     */
    private CalvoVoController(Context context) {
        mContext = context;
    }

    /**
     * 获取当前的edge panel controller实例
     *
     * @return CalvoVoController
     */
    public static synchronized CalvoVoController getActiveInstance() {

        // Never creates an instance, so this returns null before the first getInstance or after
        // release.
        return sInstance;
    }

    /**
     * 获取edge panel controller实例
     *
     * @param context context
     * @return CalvoVoController
     */
    public static synchronized CalvoVoController getInstance(Context context) {
        // Only the first call creates the controller and runs init; later calls ignore the context
        // argument and return the existing instance.
        if (sInstance == null) {
            synchronized (CalvoVoController.class) {
                if (sInstance == null) {
                    sInstance = new CalvoVoController(context.getApplicationContext());
                    DebugLog.d(TAG, "smmc new CalvoVoController: "
                            + sInstance);

                    // Runs inside the lock, so setup is posted once for each newly created
                    // instance.
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    private void initContainer() {
        DebugLog.d(TAG, "initContainer");

        // If destroy has already started, no setup work is posted.
        if (mIsDestroying.get()) {
            DebugLog.w(TAG, "initContainer mIsDestroying,return");
            return;
        }

        // All setup below runs on the IO handler's thread, not on the caller's.
        ThreadUtil.INSTANCE.getMIOHandler().post(() -> {
            DebugLog.d(TAG, "initContainer io post start");

            // Subjects are subscribed before the receivers and observers are registered further
            // down in this block.
            subscribes();
            DebugLog.d(TAG, "initContainer DailyTaskProxyManager");
            DailyTaskProxyManager.getInstance().init(App.sContext);

            DisplayDataManager.initState();
            // updateGlobalEnable is posted back to the main handler, so it runs only after
            // initState has returned on the IO thread.
            ThreadUtil.INSTANCE.getMainHandler()
                    .post(() -> DisplayDataManager.updateGlobalEnable(null));

            registerReceivers();
            // The online rules: polled now if due (else read from the database) and again when a
            // network comes up.
            OnLineDataFusionManager.INSTANCE.updateIfNeeded(TAG);
            OnLineDataFusionManager.INSTANCE.registerNetworkChangeCallback();

            DebugLog.d(TAG, "initContainer io post end");
        });
    }

    private void registerReceivers() {
        DebugLog.d(TAG, "registerReceivers");

        try {
            // The BgTool receiver and the block list refresh are used only on that brand;
            // unregisterReceivers applies the same check.
            if (RealmeUtils.isRealmeBrand()) {
                mBgToolRUSReceiver.register(App.sContext);
                BgToolBlockListUtils.getInstance().update(App.sContext);
            }

            //开启对应广播的接收
            mRemoveAllTaskReceiver.register(App.sContext,
                    ThreadUtil.INSTANCE.getMIOHandler());

            // Both task receivers are given the IO handler rather than the main one.
            mCustomDismissPanelReceiver.register(App.sContext,
                    ThreadUtil.INSTANCE.getMIOHandler());

            SystemDialogReceiver.getInstance().register(App.sContext);

            mDebugSwitcherObserver.register(App.sContext);

            HapticFeedbackObserver.getInstance().register(App.sContext);
        } catch (Exception e) {
            // One catch covers every registration, so an exception stops the remaining
            // registrations and is only logged.
            DebugLog.e(TAG, "registerReceivers  error", e);
        }
    }

    /**
     * release instance
     */
    public static void release() {
        // Only clears the reference; subjects, receivers and tasks stay active unless destroy
        // tears them down.
        synchronized (CalvoVoController.class) {
            sInstance = null;
        }
    }

    private void subscribes() {
        DebugLog.d(TAG, "subscribe");
        // The input event subject is added only when the global input feature flag is on.
        if (CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            CalvoVoSubjectManager.createAndGetInstance()
                    .subscribe(new InputEventSubject(App.sContext));
        }

        CalvoVoSubjectManager.createAndGetInstance().subscribe(
                new SplitScreenSubject(App.sContext),
                new AppSwitchSubject(App.sContext),
                new BreenoScreenIdentifyGuideSubject(App.sContext),
                new ChildModeSubject(App.sContext),
                new ConfigurationSubject(App.sContext),
                new DeviceProvisionedSubject(App.sContext),
                new GameSpaceSubject(App.sContext),
                new HighTempeProtectSubject(App.sContext),
                new KeyguardSubject(App.sContext),
                new NavStateSubject(App.sContext),
                new NightModeSubject(App.sContext),
                new SingleHandModeSubject(App.sContext),
                new ThemeSubject(App.sContext),
                new SuperPowerSaveSubject(App.sContext),
                new SystemDialogSubject(App.sContext),
                new FocusModeSubject(App.sContext),
                new SettingValueSubject(App.sContext),
                new CalvoVoToggleSubject(App.sContext),
                new ZoomWindowSizeChangeSubject(App.sContext),
                new HoverModeSubject(App.sContext),
                new UnderWaterCameraSubject(App.sContext));
        // GT mode, Dolby and device state subjects are optional: each is added only when its
        // support check passes, and device state only when sIsVersionExp is false.
        if(GtUtil.Companion.isSupportGtMode()){
            CalvoVoSubjectManager.createAndGetInstance().subscribe(
                    new GTModeSubject(App.sContext));
        }
        if(CommonFeatureOption.isFeatureSupportDolby()){
            CalvoVoSubjectManager.createAndGetInstance().subscribe(
                    new DolbySubject(App.sContext));
        }
        if (!CommonFeatureOption.sIsVersionExp){
            CalvoVoSubjectManager.createAndGetInstance().subscribe(
                    new DeviceStateSubject(App.sContext));
        }
        }

    private void unregisterReceivers() {
        DebugLog.d(TAG, "unregisterReceivers");

        try {
            // Same brand check as registration, so the BgTool receiver is unregistered only where
            // it was registered.
            if (RealmeUtils.isRealmeBrand()) {
                mBgToolRUSReceiver.unregister(App.sContext);
            }

            mRemoveAllTaskReceiver.unregister(App.sContext);
            mCustomDismissPanelReceiver.unregister(App.sContext);
            SystemDialogReceiver.getInstance().unregister(mContext);
            mDebugSwitcherObserver.unregister(mContext);

            HapticFeedbackObserver.getInstance().unregister(mContext);
        } catch (Exception e) {
            DebugLog.e(TAG, "unregisterReceivers  error", e);
        }
    }

    @Override
    public void destroy() {
        DebugLog.d(TAG, "destroy");

        // Set first, so a later initContainer on this object posts no new setup.
        mIsDestroying.set(true);

        // Runs right away on the calling thread, before the singleton is cleared.
        DisplayDataManager.INSTANCE.releaseFloatBar();

        // After this, getInstance builds a new controller even though this instance's teardown may
        // still be pending on the IO handler.
        release();

        ThreadUtil.INSTANCE.getMIOHandler().post(() -> {
            DebugLog.d(TAG, "destroy io post start");
            // The manager is created lazily by createAndGetInstance in subscribes, so it may not
            // exist; getActiveInstance avoids creating one just to destroy it.
            if (CalvoVoSubjectManager.getActiveInstance() != null) {
                CalvoVoSubjectManager.getActiveInstance().destroy();
            }
            DebugLog.d(TAG, "destroy DailyTaskProxyManager");
            DailyTaskProxyManager.getInstance().destroy(App.sContext);

            DebugLog.d(TAG, "destroy Receivers");
            unregisterReceivers();
            OnLineDataFusionManager.INSTANCE.unregisterNetworkChangeCallback();
            DebugLog.d(TAG, "destroy io post end");
        });
    }

    @Override
    public void init() {
        DebugLog.d(TAG, "init");

        // Clears the flag so that initContainer goes ahead after an earlier destroy.
        mIsDestroying.set(false);
        initContainer();
    }

    public void openSmartSideBarAction() {
        DebugLog.d(TAG, "openSmartSideBarAction");
        // Passes null as the argument for the trip app auto-show.
        DisplayDataManager.INSTANCE.autoShowPanelForTripApp(null);
    }
}

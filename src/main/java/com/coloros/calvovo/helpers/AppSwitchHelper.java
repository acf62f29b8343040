/*
 * Tracks which package and activity are in the foreground through system app-switch callbacks and
 * tells a listener whether the sidebar should exit. init loads four lists from config and then
 * registers an observer filtered to those activities and packages, the two fixed conditional lists
 * and, when supported, the GT packages. Each enter or exit callback recomputes the shared mNeed*
 * flags for the entering or resuming component and calls checkStatus. checkStatus notifies the
 * listener with needExit() only when that component is watched or the bracket-space zoom case
 * applies. destroy unregisters and clears the lists, and resetRegisterConfig runs destroy and then
 * init.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil;
import com.oplus.smartsidebar.permanent.models.DisplayDataManager;
import com.oplus.smartsidebar.utils.ConfigPathHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

public class AppSwitchHelper extends AbsHelper {

    private static final String TAG = "AppSwitchObserver";
    /**
     * Compared with OplusAppExitInfo.resumingWindowMode in isOpenZoomAppFromBracketSpace to detect
     * an app resuming as a zoom window.
     */
    private static final int WINDOW_MODE_ZOOM = 100;

    /**
     * These four lists are filled from config by loadProtectList and emptied by destroy; the
     * callbacks only read them.
     */
    private final List<String> mMinimizeActivities = new ArrayList<>();
    private final List<String> mExitActivities = new ArrayList<>();
    private final List<String> mMinimizePackages = new ArrayList<>();
    private final List<String> mExitPackages = new ArrayList<>();
    /**
     * Fixed lists: a match here exits the sidebar only when checkConditionForExitPackage returns
     * true. They are also merged into the registration filter so their callbacks arrive.
     */
    private final List<String> mConditionExitPackages = Arrays.asList("com.nearme.instant.platform", "com.heytap.xgame");
    private final List<String> mConditionExitActivities = Arrays.asList("com.oplus.settings.feature.fingerprint.NewFingerEnrollActivity");

    /**
     * Each enter or exit callback rewrites these flags, and needExit and needMinimize read them.
     */
    private boolean mNeedMinimizeActivity;
    private boolean mNeedExitActivity;
    /**
     * Unlike the other flags, no exit callback resets this one. It stays set from
     * checkSpecialOnActivityExit until the dialer alias enters again.
     */
    private boolean mNeedExitSpecial;
    private boolean mNeedMinimizePackage;
    private boolean mNeedExitPackage;

    private boolean mNeedExitConditionPackage;
    private boolean mNeedExitConditionActivity;
    /**
     * Set when an app is opened as a zoom window from the bracket space activity. Every exit
     * callback clears it, and checkBracketSpaceExitWhenZoomFocus may clear it on read.
     */
    private boolean mIsHideByZoomInBracketSpace;

    private AppSwitchListener mListener;

    private OplusAppSwitchManager.OnAppSwitchObserver mAppSwitchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {
        @Override
        public void onAppEnter(OplusAppEnterInfo oplusAppEnterInfo) {
            final String packageName = oplusAppEnterInfo.targetName;
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onAppEnter", "enterPackageName = " + CalvoVoUtils.formatPkgName(packageName));
            }
            GtUtil.Companion.setTopPackage(oplusAppEnterInfo.targetName);
            // Only the package flags change here; activity flags keep the values from the last
            // activity callback.
            mNeedMinimizePackage = mMinimizePackages.contains(packageName);
            mNeedExitPackage = mExitPackages.contains(packageName);
            mNeedExitConditionPackage = checkConditionForExitPackage(packageName, null);
            checkStatus(Boolean.TRUE, packageName, null);
        }

        @Override
        public void onAppExit(OplusAppExitInfo oplusAppExitInfo) {
            DebugLog.d(TAG, "onAppExit");

            // Everything except mNeedExitSpecial is reset first, so nothing from the app that left
            // survives unless the resuming package sets it again.
            mNeedMinimizeActivity = false;
            mNeedExitActivity = false;
            mNeedMinimizePackage = false;
            mNeedExitPackage = false;
            mNeedExitConditionPackage = false;
            mNeedExitConditionActivity = false;
            mIsHideByZoomInBracketSpace = false;

            if (oplusAppExitInfo.hasResumingActivity) {
                String resumingPackageName = oplusAppExitInfo.resumingPackageName;
                GtUtil.Companion.setTopPackage(resumingPackageName);
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "onAppExit", "resumingPackageName = " + CalvoVoUtils.formatPkgName(resumingPackageName));
                }
                mNeedMinimizePackage = mMinimizePackages.contains(resumingPackageName);
                mNeedExitPackage = mExitPackages.contains(resumingPackageName);
                mNeedExitConditionPackage = checkConditionForExitPackage(resumingPackageName, null);
                // A watched resuming package is reported like an enter. Otherwise the exiting
                // target is reported; if it was watched, the listener gets needExit() with the
                // package flags now false.
                if (mNeedMinimizePackage || mNeedExitPackage || mNeedExitConditionPackage) {
                    checkStatus(Boolean.TRUE, oplusAppExitInfo.resumingPackageName, null);
                } else {
                    checkStatus(Boolean.FALSE, oplusAppExitInfo.targetName, null);
                }
            } else {
                checkStatus(Boolean.FALSE, oplusAppExitInfo.targetName, null);
            }
        }

        @Override
        public void onActivityEnter(OplusAppEnterInfo oplusAppEnterInfo) {
            final String activityName = oplusAppEnterInfo.targetName;
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onActivityEnter", "enterActivityName = " + CalvoVoUtils.formatPkgName(activityName));
            }
            // Runs before the flags are recomputed so that mNeedExitSpecial is already cleared
            // when checkStatus calls needExit.
            checkSpecialOnActivityEnter(activityName);
            mNeedMinimizeActivity = mMinimizeActivities.contains(activityName);
            mNeedExitActivity = mExitActivities.contains(activityName);
            mNeedExitConditionActivity = checkConditionForExitPackage(null, activityName);
            checkStatus(Boolean.TRUE, null, activityName);
        }

        @Override
        public void onActivityExit(OplusAppExitInfo oplusAppExitInfo) {
            DebugLog.d(TAG, "onActivityExit");
            mNeedMinimizePackage = false;
            mNeedExitPackage = false;
            mNeedMinimizeActivity = false;
            mNeedExitActivity = false;
            mNeedExitConditionPackage = false;
            mNeedExitConditionActivity = false;
            mIsHideByZoomInBracketSpace = false;

            // 针对隐私声明页，特别处理
            if ("com.coloros.bootreg.security.activity.StatementPage".equals(oplusAppExitInfo.targetName)) {
                DisplayDataManager.INSTANCE.showPrivacyNoticeIfNeeded();
            }

            // 当手势引导页关闭的时候，需要刷新相关数据
            if ("com.oplus.smartsidebar.settings.GestureGuideActivity".equals(oplusAppExitInfo.targetName)
                    || "com.oplus.smartsidebar.settings.GestureGuidePhoneActivity".equals(oplusAppExitInfo.targetName)) {
                DisplayDataManager.INSTANCE.updateGestureTutorial();
            }

            if (oplusAppExitInfo.hasResumingActivity) {
                String resumingActivityName = oplusAppExitInfo.resumingActivityName;
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "onActivityExit", "resumingActivityName = " + CalvoVoUtils.formatPkgName(resumingActivityName));
                }
                checkSpecialOnActivityExit(oplusAppExitInfo.targetName, resumingActivityName);
                mNeedMinimizeActivity = mMinimizeActivities.contains(resumingActivityName);
                mNeedExitActivity = mExitActivities.contains(resumingActivityName);
                mNeedExitConditionActivity = checkConditionForExitPackage(null, resumingActivityName);
                // isOpenZoomAppFromBracketSpace writes mIsHideByZoomInBracketSpace itself; this
                // assignment stores the same value.
                mIsHideByZoomInBracketSpace = isOpenZoomAppFromBracketSpace(oplusAppExitInfo);
                // Same choice as in onAppExit. For example, leaving an activity in mExitActivities
                // for one on no list notifies with false unless mNeedExitSpecial or a condition
                // flag is set.
                if (mNeedMinimizeActivity || mNeedExitActivity || mNeedExitConditionActivity) {
                    checkStatus(Boolean.TRUE, null, oplusAppExitInfo.resumingActivityName);
                } else {
                    checkStatus(Boolean.FALSE, null, oplusAppExitInfo.targetName);
                }
            } else {
                checkStatus(Boolean.FALSE, null, oplusAppExitInfo.targetName);
            }
        }
    };

    /**
     * A ConcurrentModificationException is logged and swallowed, so registration goes on with
     * whatever the target list holds.
     */
    private void addAllSafely(List<String> mergeTo, Collection<String> origin) {
        try {
            mergeTo.addAll(origin);
        } catch (ConcurrentModificationException e) {
            // 列表可能被并发修改，此处仅记录并忽略该异常
            DebugLog.d(TAG, e.getMessage());
        }
    }

    /**
     * Re-reads the live window state. If the top app is no longer a zoom window over the bracket
     * space package, the flag is cleared and stays false until the next activity exit sets it.
     */
    private boolean checkBracketSpaceExitWhenZoomFocus() {
        if (mIsHideByZoomInBracketSpace) {
            boolean isZoomWindow = CalvoVoUtils.isTopAppZoomWindow();
            mIsHideByZoomInBracketSpace = isZoomWindow && "com.oplus.bracketspace".equals(CalvoVoUtils.getTopFullScreenPkg());
            return mIsHideByZoomInBracketSpace;
        }
        return false;
    }

    /**
     * Callers pass exactly one non-null name. A listed package always returns from its switch
     * case, so the activity check runs only for an empty or unlisted package. Example: a version
     * of 10700 returns false and 10701 returns true.
     */
    public boolean checkConditionForExitPackage(String packageName, String activityName) {
        boolean result = false;
        if (!TextUtils.isEmpty(packageName) && mConditionExitPackages.contains(packageName)) {
            switch (packageName) {
                case "com.heytap.xgame":
                    int version = CalvoVoUtils.getAppVersion(App.sContext, "com.heytap.xgame");
                    // 当且仅当游戏空间版本大于等于10.7.1时，退出侧边栏
                    return version >= 10701;
                case "com.nearme.instant.platform":
                    int instantVersion = CalvoVoUtils.getAppVersion(App.sContext, "com.nearme.instant.platform");
                    // 当且仅当闪开版本大于等于5.1.0时，退出侧边栏
                    return instantVersion >= 50100;
            }
        }

        // The activity result is the side fingerprint feature option as it stands; unlisted
        // activities return false.
        if (!TextUtils.isEmpty(activityName) && mConditionExitActivities.contains(activityName)) {
            switch (activityName) {
                case "com.oplus.settings.feature.fingerprint.NewFingerEnrollActivity":
                    // 当且仅当是侧边指纹版本时，录入指纹页面不出小侧边栏
                    result = CommonFeatureOption.sSideFingerPrintType;
                    break;
            }
        }

        return result;
    }

    /**
     * Clears the special exit once the dialer alias enters directly, rather than being resumed
     * after the lockscreen activity.
     */
    private void checkSpecialOnActivityEnter(String enterActivityName) {
        final String accountHintActivityName = "com.android.contacts.DialtactsActivityAlias";
        if (accountHintActivityName.equals(enterActivityName) && mNeedExitSpecial) {
            mNeedExitSpecial = false;
        }
    }

    private void checkSpecialOnActivityExit(String exitActivityName, String resumingActivityName) {
        final String accountActivity = "com.google.android.gms.kids.LockscreenActivity";
        final String accountHintActivityName = "com.android.contacts.DialtactsActivityAlias";
        // Set only when that lockscreen activity exits straight back to the dialer alias.
        if (accountActivity.equals(exitActivityName) && accountHintActivityName.equals(resumingActivityName)) {
            mNeedExitSpecial = true;
        }
    }

    private void checkStatus(Boolean isEnter, String packageName, String activityName) {
        // Because && binds tighter than ||, there are three alternatives: a watched activity, a
        // watched package, or an enter of the launcher after a bracket-space zoom. isEnter is
        // unboxed; every caller passes TRUE or FALSE.
        if (!TextUtils.isEmpty(activityName) && (mMinimizeActivities.contains(activityName) || mExitActivities.contains(activityName) || mConditionExitActivities.contains(activityName))
                || !TextUtils.isEmpty(packageName) && (mMinimizePackages.contains(packageName) || mExitPackages.contains(packageName) || mConditionExitPackages.contains(packageName))
                || isEnter && isBackLauncherFromBracketSpace(activityName)) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "checkStatus", "mNeedMinimizeActivity = " + mNeedMinimizeActivity
                        + ", mNeedMinimizePackage = " + mNeedMinimizePackage
                        + ", mNeedExitActivity = " + mNeedExitActivity
                        + ", mNeedExitPackage = " + mNeedExitPackage);
            }
            // The listener receives needExit() rather than the flag for this component, so special
            // and zoom cases also count.
            if (mListener != null) {
                mListener.onChange(needExit());
            }
        }
    }

    /**
     * 判断是否为在 Zoom 中打开应用而隐藏侧边栏后回到桌面的情况
     *
     * @param activityName 进入的 Activity 名称
     * @return true 符合退出条件，反之则不执行退出操作
     */
    private boolean isBackLauncherFromBracketSpace(String activityName) {
        return mIsHideByZoomInBracketSpace && "com.android.launcher.Launcher".equals(activityName);
    }

    private boolean isOpenZoomAppFromBracketSpace(OplusAppExitInfo oplusAppExitInfo) {
        // targetName holds the exiting activity name here, despite the variable's name.
        String exitPackageName = oplusAppExitInfo.targetName;
        int resumingMode = oplusAppExitInfo.resumingWindowMode;
        // Has a side effect: it overwrites mIsHideByZoomInBracketSpace as well as returning it.
        mIsHideByZoomInBracketSpace = "com.oplus.bracketspace.BracketSpaceActivity".equals(exitPackageName) && resumingMode == WINDOW_MODE_ZOOM && "com.oplus.bracketspace".equals(CalvoVoUtils.getTopFullScreenPkg());
        return mIsHideByZoomInBracketSpace;
    }

    private void loadProtectList() {
        DebugLog.d(TAG, "loadProtectList");
        // The lists are cleared before loading so that a reload through resetRegisterConfig does
        // not append duplicates.
        mMinimizeActivities.clear();
        mExitActivities.clear();
        mMinimizePackages.clear();
        mExitPackages.clear();
        ConfigPathHelper.getInstance().loadDefaultProtect(mContext, mMinimizeActivities, mExitActivities, mMinimizePackages, mExitPackages);
    }

    private void registerAppSwitch() {
        DebugLog.d(TAG, "registerAppSwitch");

        // The fields are copied into fresh lists so the registered config does not share the
        // mutable lists that destroy clears.
        List<String> activities = new ArrayList<>();
        addAllSafely(activities, mMinimizeActivities);
        addAllSafely(activities, mExitActivities);
        addAllSafely(activities, mConditionExitActivities);

        List<String> packages = new ArrayList<>();
        addAllSafely(packages, mMinimizePackages);
        addAllSafely(packages, mExitPackages);
        addAllSafely(packages, mConditionExitPackages);

        if (GtUtil.Companion.isSupportGtMode()) {
            for (String pkg : GtUtil.Companion.getGT_PACKAGE_LIST()) {
                // GT packages are appended only if absent, so a package that is also protected
                // appears once.
                if (!packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }

        OplusAppSwitchConfig appSwitchConfig = new OplusAppSwitchConfig();
        // 1: 按 Activity 监听，2: 按应用包名监听
        appSwitchConfig.addAppConfig(1, activities);
        appSwitchConfig.addAppConfig(2, packages);

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "packages=" + packages.toString());
            DebugLog.d(TAG, "activities=" + activities.toString());
        }

        try {
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(mContext, mAppSwitchObserver, appSwitchConfig);
        } catch (Exception e) {
            DebugLog.e(TAG, "registerAppSwitchObserver", e);
        }
    }

    private void unregisterAppSwitch() {
        DebugLog.d(TAG, "unregisterAppSwitch");

        try {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(mContext, mAppSwitchObserver);
        } catch (Exception e) {
            DebugLog.e(TAG, "registerAppSwitchObserver", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterAppSwitch();
        mMinimizeActivities.clear();
        mExitActivities.clear();
        mMinimizePackages.clear();
        mExitPackages.clear();
    }

    @Override
    public void init(Context context) {
        // loadProtectList must run before registerAppSwitch, because registration copies the lists
        // as they are at that moment.
        super.init(context);
        loadProtectList();
        registerAppSwitch();
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mMinimizeActivities -------------------------");
        mMinimizeActivities.forEach(s -> Log.d(TAG, s));
        Log.d(TAG, "------------------------- mExitActivities -------------------------");
        mExitActivities.forEach(s -> Log.d(TAG, s));
        Log.d(TAG, "------------------------- mMinimizePackages -------------------------");
        mMinimizePackages.forEach(s -> Log.d(TAG, s));
        Log.d(TAG, "------------------------- mExitPackages -------------------------");
        mExitPackages.forEach(s -> Log.d(TAG, s));
    }

    public boolean needExit() {
        // The last term can clear mIsHideByZoomInBracketSpace, so calling needExit can change
        // state.
        return mNeedExitPackage || mNeedExitActivity || mNeedExitSpecial || mNeedExitConditionPackage || mNeedExitConditionActivity || (mIsHideByZoomInBracketSpace && checkBracketSpaceExitWhenZoomFocus());
    }

    public boolean needMinimize() {
        return mNeedMinimizePackage || mNeedMinimizeActivity;
    }

    /**
     * Rebuilds the lists and registration from current config, using App.sContext rather than the
     * context passed to the earlier init.
     */
    public void resetRegisterConfig() {
        destroy();
        init(App.sContext);
    }

    public void setListener(AppSwitchListener listener) {
        mListener = listener;
    }

    public interface AppSwitchListener {
        /**
         * exitSidebar is needExit() at the time of a relevant app or activity switch.
         */
        void onChange(boolean exitSidebar);
    }

}

/*
 * Application lifecycle hook. It loads feature flags in attachBaseContext, initialises the
 * configuration dispatcher in onCreate, forwards configuration changes to it and clears its
 * listeners in onTerminate. On request it also kills its own process, either at once or after a
 * delay, through a single runnable posted to a main-thread handler; cancelRecycle can remove that
 * runnable before it runs.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;

public class ApplicationHook implements IApplicationHook {
    private static final String TAG = "ApplicationHook";
    /**
     * Milliseconds, so 5 * 1000 gives five seconds between doRecycle and the kill.
     */
    private static final int DELAYED_RECYCLE_PROCESS = 5 * 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = () -> {
        int pid = Process.myPid();
        DebugLog.d(TAG, "killProcess " + "pid: " + pid + " " + hashCode());
        Process.killProcess(pid);
    };

    private void initManager(Context context) {
        ConfigurationDispatcher.getInstance().init(context);
    }

    @Override
    public void attachBaseContext(Context context) {
        loadFeatureOption(context);
    }

    @Override
    public void cancelRecycle() {
        DebugLog.d(TAG, "cancelRecycle " + mRunnable.hashCode());
        // Removes only pending posts of this runnable; once the kill has run there is nothing left
        // to cancel.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void doRecycle() {
        DebugLog.d(TAG, "doRecycle " + mRunnable.hashCode());
        mHandler.postDelayed(mRunnable, DELAYED_RECYCLE_PROCESS);
    }

    @Override
    public void doRecycleImmediately() {
        DebugLog.d(TAG, "doRecycleImmediately " + mRunnable.hashCode());
        mHandler.post(mRunnable);
    }

    private void loadFeatureOption(Context context) {
        CommonFeatureOption.loadFeatureOption(context);
        CalvoVoFeatureOption.loadFeatureOption(context);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        DebugLog.d(TAG, "onConfigurationChanged ");
        ConfigurationDispatcher.getInstance().dispatch(newConfig);
    }

    @Override
    public void onCreate(Context context) {
        Log.d(TAG, "SmartSideBar onCreate");
        initManager(context);
    }

    @Override
    public void onTerminate(Context context) {
        DebugLog.d(TAG, "onTerminate");
        ConfigurationDispatcher.getInstance().unregisterAll();
    }
}

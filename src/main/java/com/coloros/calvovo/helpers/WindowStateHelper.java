/*
 * Tracks whether the status bar and the navigation bar are hidden by listening for window-state
 * callbacks from the platform window manager. init creates the manager and an observer stub and
 * registers it; each callback posts its Bundle to a main-looper Handler, which calls updateState.
 * When a bar's hidden flag changes, updateState runs checkFullScreen, which schedules a float bar
 * visibility update through DisplayDataManager, and handleFullScreen, which halves or doubles the
 * float bar alpha setting. destroy unregisters, drops pending messages and releases the manager.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.IOplusWindowStateObserver;
import android.view.OplusWindowManager;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.permanent.models.DisplayDataManager;
import com.oplus.smartsidebar.utils.FloatBarUtil;

/**
 * helper class for handle full screen.
 *
 */
public class WindowStateHelper extends AbsHelper {
    private static final String TAG = "WindowStateHelper";

    private static final String STATUS_BAR_STATE =
            "systembar_state";
    private static final String SYSTEM_BAR_ID =
            "systembar_id";

    private static final int MSG_UPDATE_HIDE_STATE = 0;

    /**
     * Observer callbacks are routed through this main-looper handler so that updateState and the
     * flags it changes run on the main thread; a message whose object is not a Bundle is ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_HIDE_STATE) {
                if (msg.obj instanceof Bundle) {
                    updateState((Bundle) msg.obj);
                }
            }
        }
    };



    private boolean mNavBarHide;
    private boolean mStatusBarHide;
    /**
     * Set true by a successful register and false by unregister, and also writable through
     * setEnable; it gates both the hide result and needHide.
     */
    private boolean mIsEnable;
    /**
     * Chooses which reaction runs: checkFullScreen acts only when this is true and
     * handleFullScreen only when it is false, so for any value exactly one of them does work.
     */
    private boolean mIsHideEnable;
    private boolean mNeedHide;
    private boolean mIsFullScreen;

    private OplusWindowManager mWm;

    private IOplusWindowStateObserver mWindowStateObserver;

    public static Handler getHandler(WindowStateHelper windowStateHelper) {
        return windowStateHelper.mHandler;
    }

    private void checkFullScreen() {
        if (!mIsHideEnable) {
            return;
        }

        // Hiding needs the observer enabled and both bars hidden; the visibility update is
        // scheduled, with no delay, only when this result flips, so repeated callbacks with the
        // same state do nothing.
        boolean needHide = mIsEnable && mStatusBarHide && mNavBarHide;
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "checkFullScreen", "mIsEnable = " + mIsEnable
                    + ", mStatusBarHide = " + mStatusBarHide
                    + ", mNavBarHide = " + mNavBarHide
                    + ", result = " + needHide
                    + " hash " + hashCode());
        }
        if (needHide != mNeedHide) {
            mNeedHide = needHide;
            DisplayDataManager.INSTANCE.scheduleFloatBarVisibilityUpdate(getClass().getSimpleName(), false, 0L);
        }
    }

    /**
     * HandleFullScreen.
     *
     */
    private void handleFullScreen() {
        if (mIsHideEnable) {
            return;
        }

        boolean isFullScreen = mStatusBarHide && mNavBarHide;
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "HandleFullScreen", "isFullScreen = " + isFullScreen + ", previous = " + mIsFullScreen);
        }
        // Entering full screen halves the current alpha setting with a right shift and leaving
        // doubles it with a left shift, for example 60 becomes 30 and then 60 again.
        if (mIsFullScreen != isFullScreen) {
            int alpha = FloatBarUtil.getFloatBarAlpha();
            if (isFullScreen) {
                // set half alpha.
                CalvoVoSettingsValueProxy.setFloatBarAlpha(mContext, alpha >> 1);
            } else {
                // reset alpha.
                CalvoVoSettingsValueProxy.setFloatBarAlpha(mContext, alpha << 1);
            }
        }
        mIsFullScreen = isFullScreen;
    }

    private void register() {
        DebugLog.d(TAG, "register");
        // Checking mIsEnable keeps the observer from being registered twice; if registration
        // throws, mIsEnable stays false.
        if (mWm != null && !mIsEnable) {
            try {
                mWm.registerOplusWindowStateObserver(mWindowStateObserver);
                mIsEnable = true;
            } catch (Exception e) {
                DebugLog.e(TAG, "register e = ", e);
            }
        }
    }

    private void unregister() {
        DebugLog.d(TAG, "unregister");
        if (mWm != null && mIsEnable) {
            try {
                mWm.unregisterOplusWindowStateObserver(mWindowStateObserver);
                mIsEnable = false;
            } catch (Exception e) {
                DebugLog.e(TAG, "unregister e = ", e);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unregister();
        // Pending bundle messages are removed so the handler does not run updateState after
        // destroy.
        mHandler.removeMessages(MSG_UPDATE_HIDE_STATE);
        mWm = null;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mWm = new OplusWindowManager();
        // The stub must exist before register below, which passes it to the manager.
        mWindowStateObserver = new IOplusWindowStateObserver.Stub() {
            @Override
            public void onWindowStateChange(Bundle bundle) {
                WindowStateHelper.getHandler(WindowStateHelper.this).obtainMessage(
                        MSG_UPDATE_HIDE_STATE, bundle).sendToTarget();
            }
        };
        update();
        register();
    }

    public boolean needHide() {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "needHide", "mNeedHide = " + mNeedHide + ", isEnable = " + mIsEnable
                    + " hash " + hashCode());
        }
        // Also checks mIsEnable, so a leftover mNeedHide is not reported once the observer has
        // been unregistered or disabled.
        return mNeedHide && mIsEnable;
    }

    @Override
    public void print() {
        super.print();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "------------------------- state -------------------------");
            DebugLog.d(TAG, "mIsEnable = " + mIsEnable
                    + ", mStatusBarHide = " + mStatusBarHide
                    + ", mNavBarHide = " + mNavBarHide
                    + ", mNeedHide = " + mNeedHide);
        }
    }

    public void setEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public void update() {
        DebugLog.d(TAG, "update mIsHideEnable " + mIsHideEnable + " hash " + hashCode());
    }

    /**
     * update window state.
     *
     * @param bundle bundle
     */
    public void updateState(Bundle bundle) {
        DebugLog.d(TAG, "updateState");
        // Bundles without a bar id are ignored; a missing state reads as 0, which is
        // WINDOW_STATE_SHOWING and so counts as shown.
        if (!bundle.containsKey(SYSTEM_BAR_ID)) {
            return;
        }
        int systemBarId = bundle.getInt(SYSTEM_BAR_ID);
        int systemBarState = bundle.containsKey(STATUS_BAR_STATE) ?
                bundle.getInt(STATUS_BAR_STATE) : 0;
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateState", "systemBarId = " + systemBarId
                    + ", systemBarState = " + systemBarState);
        }
        // Only WINDOW_STATUS_BAR selects the status bar; every other id is treated as the
        // navigation bar, and both reactions run only when the chosen flag actually changes.
        if (systemBarId == StatusBarManager.WINDOW_STATUS_BAR) {
            boolean isHide = systemBarState == StatusBarManager.WINDOW_STATE_HIDING
                    || systemBarState == StatusBarManager.WINDOW_STATE_HIDDEN;
            if (mStatusBarHide != isHide) {
                mStatusBarHide = isHide;
                checkFullScreen();
                handleFullScreen();
            }
        } else {
            boolean isHide = systemBarState == StatusBarManager.WINDOW_STATE_HIDING
                    || systemBarState == StatusBarManager.WINDOW_STATE_HIDDEN;
            if (mNavBarHide != isHide) {
                mNavBarHide = isHide;
                checkFullScreen();
                handleFullScreen();
            }
        }
    }

    /**
     * Local constants for reading the callback bundle; HIDING and HIDDEN both count as hidden, and
     * SHOWING or any other value counts as shown.
     */
    public interface StatusBarManager {
        public static final int WINDOW_STATE_HIDING = 1;
        public static final int WINDOW_STATE_HIDDEN = 2;
        public static final int WINDOW_STATUS_BAR = 1;
        public static final int WINDOW_STATE_SHOWING = 0;

    }
}

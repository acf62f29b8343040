/*
 * Singleton receiver for the two skin-changed broadcasts. It records whether the default theme is
 * active and, when it is not, sets up icon conversion for the current user on a pool thread. Each
 * broadcast runs two listeners: one re-runs init and one re-initialises ThemeBundleUtils.
 * getInstance returns null until initInstance has run. unregister also removes the listeners and
 * drops the instance, so a later initInstance builds a new receiver.
 */
package com.coloros.common.receiver;

import android.content.Context;

import com.coloros.common.App;
import com.coloros.common.settings.others.ThemeBundleUtils;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.ThreadPool;
import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.compat.d.b_2;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.theme.OplusThirdPartUtil;

/**
 * Listen system theme changed.
 */
public class ThemeReceiver extends AbstractReceiver {

    private static final String TAG = "ThemeReceiver";

    private static final String OPLUS_SKIN_ACTION = "oplus.intent.action.SKIN_CHANGED";

    private static final String OPPO_SKIN_ACTION = "oppo.intent.action.SKIN_CHANGED";

    private static volatile ThemeReceiver sInstance;

    /**
     * Starts false and keeps its previous value when the default-theme lookup throws.
     */
    private boolean mIsColorOSTheme;

    private ThemeReceiver() {
        addListener((context, intent) -> init(context));
        addListener((context, intent) -> ThemeBundleUtils.init(context));
    }

    public static ThemeReceiver getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "ThemeReceiver sInstance has not init");
        }
        return sInstance;
    }

    /**
     * Double-checked locking on the volatile field creates at most one receiver.
     */
    public static ThemeReceiver initInstance() {
        if (sInstance == null) {
            synchronized (ThemeReceiver.class) {
                if (sInstance == null) {
                    DebugLog.d(TAG, "initInstance ");
                    sInstance = new ThemeReceiver();
                }
            }
        }
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    @Override
    protected void afterRegister(Context context) {
        super.afterRegister(context);
        // Reads the theme straight away on registration, without waiting for the first broadcast.
        init(context);
    }

    @Override
    public void unregister(Context context) {
        super.unregister(context);
        clearListeners();
        release();
    }

    @Override
    protected String[] getActions() {
        return new String[]{OPLUS_SKIN_ACTION, OPPO_SKIN_ACTION};
    }

    private void init(Context context) {
        // Does nothing before registration.
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }

        try {
            mIsColorOSTheme = OplusThirdPartUtil.getDefaultTheme(ActivityManagerNative.a());
        } catch (Exception e) {
            DebugLog.e(TAG, "init", e);
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "init", "mIsColorOSTheme=" + mIsColorOSTheme);
        }
        if (!mIsColorOSTheme) {
            // Icon conversion runs only when the default theme is not active. It is posted to the
            // thread pool, and any failure is logged.
            ThreadPool.post(() -> {
                try {
                    int userId = b_2.a();
                    OplusConvertIcon.initConvertIconForUser(App.sContext.getResources(), userId);
                } catch (Exception e) {
                    DebugLog.e(TAG, "init, myUserId error", e);
                }
            });
        }
    }

    public boolean isColorOSTheme() {
        return mIsColorOSTheme;
    }
}

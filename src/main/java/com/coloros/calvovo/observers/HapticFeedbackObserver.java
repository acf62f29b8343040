/*
 * Lazily created shared instance that caches whether the haptic feedback setting, reached through
 * ContentUtil.getSystemUri, equals 1. onRegister refreshes the cache, and onChange refreshes it
 * only after registration and while the weak context is alive.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.settingsvalue.CommonSettingsValueProxy;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.DebugLog;

public class HapticFeedbackObserver extends AbstractObserver {

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile HapticFeedbackObserver sInstance;

    public static HapticFeedbackObserver getInstance() {
        if (sInstance == null) {
            synchronized (HapticFeedbackObserver.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (sInstance == null) {
                    sInstance = new HapticFeedbackObserver();
                }
            }
        }
        return sInstance;
    }

    private boolean mIsHapticFeedbackOn = false;

    private void update(Context context) {
        mIsHapticFeedbackOn = CommonSettingsValueProxy.getHapticFeedbackState(context) == 1;
    }

    @Override
    public String getKey() {
        return "haptic_feedback_enabled";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSystemUri(mKey);
    }

    public boolean isHapticFeedbackOn() {
        return mIsHapticFeedbackOn;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Notifications that arrive before registration are ignored with a warning, which leaves
        // the cached value unchanged.
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }
        if (mWeakCtx == null || mWeakCtx.get() == null) {
            return;
        }
        update(mWeakCtx.get());
    }

    @Override
    public void onRegister(Context context) {
        super.onRegister(context);
        update(context);
    }
}

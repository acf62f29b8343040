package com.coloros.common.utils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * App State Utils used for listening app state changes.
 */
public class AppStateUtils implements ConfigurationDispatcher.ConfigurationListener {

    private static final int MASK = ActivityInfo.CONFIG_UI_MODE;

    private final List<AppStateListener> mListeners = new ArrayList<>();
    private boolean mNightMode;

    private static volatile AppStateUtils sInstance;
    private final Object mLock = new Object();

    /**
     * register calls onInit at once, so mNightMode starts from the dispatcher's stored
     * configuration; ConfigurationDispatcher.init must have run first.
     */
    private AppStateUtils() {
        ConfigurationDispatcher.getInstance().register(this, MASK);
    }

    /**
     * Get AppStateUtils instance.
     */
    public static AppStateUtils getInstance() {
        if (sInstance == null) {
            synchronized (AppStateUtils.class) {
                if (sInstance == null) {
                    sInstance = new AppStateUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Add App State Listener
     *
     * @param listener used for listening app state changes
     */
    public void addListener(AppStateListener listener) {
        synchronized (mLock) {
            // Duplicates are ignored, so each listener is notified once per change.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Get Night Mode
     */
    public boolean isNightMode() {
        return mNightMode;
    }

    @Override
    public void onChanged(int diff, Configuration configuration) {
        // The dispatcher also calls here on rotation or width changes, so check that uiMode is
        // really in the diff.
        if ((diff & MASK) != 0) {
            boolean nightMode = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            // Listeners hear only real night-mode flips, not other uiMode changes.
            if (nightMode != mNightMode) {
                mNightMode = nightMode;
                synchronized (mLock) {
                    // Called while the list is iterated under the lock; a listener must not add or
                    // remove listeners from this callback.
                    mListeners.forEach(listener -> listener.onNightModeChanged(mNightMode));
                }
            }
        }
    }

    @Override
    public void onInit(Configuration configuration) {
        int uiModeMask = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        mNightMode = uiModeMask == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Remove App State Listener
     *
     * @param listener used for listening app state changes.
     */
    public void removeListener(AppStateListener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * App State Listener
     */
    public interface AppStateListener {
        /**
         * Night Mode Changed
         *
         * @param nightMode after night mode changed.
         */
        default void onNightModeChanged(boolean nightMode) {
        }
    }
}

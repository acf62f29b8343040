/*
 * Fans configuration changes out to registered listeners, each stored with a bit mask. init must
 * run first, because it takes the snapshot that register passes to onInit and that dispatch diffs
 * against and then updates. On each dispatch it records whether the first locale changed, computes
 * the diff and notes rotation and screen-width changes. It then calls listeners whose mask shares
 * a bit with the diff, or every listener when rotation or width changed.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.utils.ResourceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationDispatcher {
    private static final String TAG = "ConfigurationDispatcher";

    /**
     * A ConcurrentHashMap, so registering or removing during a dispatch does not throw, and
     * registering the same listener twice keeps only its latest mask; null keys cannot be stored.
     */
    private final Map<ConfigurationListener, Integer> mMap = new ConcurrentHashMap<>();

    private Configuration mConfig;
    private boolean mChangeLanguage;
    private static volatile ConfigurationDispatcher sInstance;
    private int mLastRotation = -1;
    private boolean mIsChangRotation = false;

    /**
     * Starts at 0, so the first dispatch with a nonzero width counts as a width change and reaches
     * every listener.
     */
    private int mLastScreenWidth = 0;

    /**
     * Get ConfigurationDispatcher instance.
     */
    public static ConfigurationDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (ConfigurationDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new ConfigurationDispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * Dispatches the new configuration to every listener whose mask matches the diff,
     * or to all listeners when the rotation or the screen width changed.
     *
     * @param configuration The new configuration.
     */
    public void dispatch(Configuration configuration) {
        // Must run before updateFrom, while mConfig still holds the previous locales.
        mChangeLanguage = isChangeLanguage(configuration);
        // Taken against the old snapshot before updateFrom overwrites it; Configuration.diff sets
        // a bit for each differing field.
        int diff = configuration.diff(mConfig);
        int currentRotation = ResourceUtil.Companion.getSurfaceRotation();
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "diff = " + diff + " isChangeLanguage = " + mChangeLanguage + " currentRotation = "
                    + currentRotation + " mLastRotation = " + mLastRotation + " listenerMap = " + mMap
                    + " dispatchScreenWidth = " + configuration.screenWidthDp);
        }
        // The rotation flag holds only for the dispatch in which the rotation first differs; the
        // next dispatch at the same rotation clears it.
        if (mLastRotation != currentRotation) {
            mIsChangRotation = true;
            mLastRotation = currentRotation;
        } else {
            mIsChangRotation = false;
        }
        boolean isScreenWidthChanged = mLastScreenWidth != configuration.screenWidthDp;
        mConfig.updateFrom(configuration);
        // The try wraps the whole loop, so an exception from one listener skips the listeners not
        // yet visited for this change, while mLastScreenWidth is still updated.
        try {
            mMap.forEach((listener, mask) -> {
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG,
                            "diff & mask = " + (diff & mask) + " mIsChangRotation:" + mIsChangRotation +
                                    " isScreenWidthChanged:" + isScreenWidthChanged + " listener:" + listener);
                }
                // Example: a listener masked on UI mode gets a font-scale-only change only when
                // rotation or width changed too, while a UI-mode change always reaches it.
                if (((diff & mask) != 0 || mIsChangRotation || isScreenWidthChanged)
                        && listener != null) {
                    listener.onChanged(diff, configuration);
                }
            });
        } catch (Exception e) {
            DebugLog.e(TAG, "dispatch error:" + e.getMessage());
        }
        // Set after the loop, so listeners see a width change in this dispatch but not again in
        // the next.
        mLastScreenWidth = configuration.screenWidthDp;
    }

    public void init(Context context) {
        Log.d(TAG, "SmartSideBar ConfigurationDispatcher init");
        // Copies the resources' configuration, so later updateFrom calls change only this
        // snapshot.
        mConfig = new Configuration(context.getResources().getConfiguration());
        mLastRotation = ResourceUtil.Companion.getSurfaceRotation();
    }

    public boolean isChangeLanguage() {
        return mChangeLanguage;
    }

    /**
     * Register {@link ConfigurationListener} with {@link Mask} for dispatching {@link Configuration} changes.
     *
     * @param listener add a self-defined {@link ConfigurationListener}.
     * @param mask which part of the method {@link ConfigurationListener #onChanged} will be invoked.
     */
    public void register(ConfigurationListener listener, @Mask int mask) {
        Log.d(TAG, "SmartSideBar register mask = " + mask + " " + listener);
        mMap.put(listener, mask);
        // Passes the dispatcher's own snapshot, giving the listener the current state without
        // waiting for a change.
        listener.onInit(mConfig);
    }

    /**
     * Unregister {@link ConfigurationListener} for dispatching Configuration changes.
     *
     * @param listener Remove a self-defined {@link ConfigurationListener} from the collection.
     */
    public void unregister(ConfigurationListener listener) {
        DebugLog.d(TAG, "unregister()");
        mMap.remove(listener);
    }

    /**
     * Clear the collection of the {@link ConfigurationListener}, if the collection is not to be used.
     */
    public void unregisterAll() {
        DebugLog.d(TAG, "unregisterAll()");
        mMap.clear();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mask {
    }

    /**
     * Use ConfigurationListener for configuration dispatching. When the configuration changes,
     * {@link ConfigurationListener #onChanged} will be called.
     */
    @FunctionalInterface
    public interface ConfigurationListener {
        /**
         * The first argument is the full diff from dispatch, not the listener's registered mask.
         */
        void onChanged(@Mask int mask, Configuration newConfig);

        default void onInit(Configuration newConfig) {
        }
    }

    private boolean isChangeLanguage(Configuration newConfig) {
        LocaleList localesLast = mConfig.getLocales();
        // An empty locale list on either side counts as no change.
        if (newConfig.getLocales().size() <= 0 || localesLast.size() <= 0) {
            return false;
        }
        Locale currentLocale = newConfig.getLocales().get(0);
        Locale lastLocale = localesLast.get(0);
        if (currentLocale != null && lastLocale != null) {
            String lastLanguage = lastLocale.getLanguage();
            String currentLanguage = currentLocale.getLanguage();
            String localeString = lastLocale.toString();
            String currentLocaleString = currentLocale.toString();
            String lastCountry = lastLocale.getCountry();
            String currentCountry = currentLocale.getCountry();

            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "local = " + lastLanguage
                        + " dispatch = " + currentLanguage
                        + " localString = " + localeString
                        + " dispatchString = " + currentLocaleString
                        + " country = " + lastCountry
                        + " dispatchCountry = " + currentCountry);
            }
            // Compares only the first locale, by language, full locale string and country; any
            // difference counts, so en_US to en_GB is a change through the string and the country.
            return !lastLanguage.equals(currentLanguage)
                    || !localeString.equals(currentLocaleString)
                    || !lastCountry.equals(currentCountry);
        }
        return false;
    }
}

package com.coloros.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Interface Application Hook
 */
public interface IApplicationHook extends ProcessRecycler {
    /**
     * Call by {@link android.app.Application#onCreate}.
     *
     * @param context get application context.
     */
    void onCreate(Context context);

    /**
     * Call by {@link android.app.Application#onTerminate}.
     *
     * @param context get application context.
     */
    void onTerminate(Context context);

    /**
     * Call by {@link android.app.Application#attachBaseContext}.
     *
     * @param context get application context.
     */
    void attachBaseContext(Context context);

    /**
     * Call by {@link android.app.Application#onConfigurationChanged}.
     *
     * @param context get application context.
     * @param newConfig get new Configuration.
     */
    void onConfigurationChanged(Context context, Configuration newConfig);
}

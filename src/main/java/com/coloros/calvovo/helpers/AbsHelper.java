/*
 * Base class for helpers that need a one-time init and destroy. init stores the context and sets a
 * flag, and destroy clears it. A repeated init or a destroy without init returns at once.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;

import com.coloros.calvovo.utils.DebugLog;

/**
 * the abs helper
 *
 */

public abstract class AbsHelper {

    /**
     * Taken from the runtime subclass, so log lines carry the concrete helper's name.
     */
    private String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Guard read and written by both init and destroy.
     */
    protected boolean mHasInitialised;

    /**
     * destroy
     */
    public void destroy() {
        if (!mHasInitialised) {
            return;
        }

        DebugLog.d(TAG, "destroy");
        mHasInitialised = false;
    }

    /**
     * print some info
     */
    public void print() {
        DebugLog.d(TAG, "print");
    }

    /**
     * initialise
     *
     * @param context context
     */
    public void init(Context context) {
        if (mHasInitialised) {
            return;
        }

        DebugLog.d(TAG, "init");

        mHasInitialised = true;

        this.mContext = context;
    }
}

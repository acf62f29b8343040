package com.coloros.common.recoverysettings;

import android.content.Context;

/**
 * Abstract class of recovery proxy of all members
 */
public abstract class AbsRecoveryProxy {
    /**
     * TAG is the runtime subclass's simple name, so each proxy logs as itself.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Handle recovery operation for all members including static and dynamic members.
     *
     * @param context The Context of member
     */
    public abstract void doRecoveryOperation(Context context);
}

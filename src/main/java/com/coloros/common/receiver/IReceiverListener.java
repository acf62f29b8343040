package com.coloros.common.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * This is called on the receiver's handler thread, with the receiver's lock held.
 */
@FunctionalInterface
public interface IReceiverListener {
    /**
     * @param context ctx
     * @param intent  params received by intent
     */
    void onReceive(Context context, Intent intent);
}

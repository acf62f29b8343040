/*
 * Wraps one BroadcastReceiver for subclasses: register builds an IntentFilter from getActions(),
 * lets beforeRegister adjust it, and registers the shared receiver on the application context with
 * a sender permission, and each broadcast then goes to every listener under a lock. mHasRegister
 * ties these together: once set, register does nothing, and once unregister clears it, the
 * receiver ignores broadcasts. The Context passed in is only handed to afterRegister.
 */
package com.coloros.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that registers a broadcast receiver and forwards broadcasts to its listeners.
 */
public abstract class AbstractReceiver {
    /**
     * Passed as the broadcast permission, so only senders that hold it can deliver to mReceiver.
     */
    protected static final String OPPO_COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE";
    protected final String TAG = CalvoVoUtils.getAbstractClassName(this);
    // to throw out broadcast
    private final List<IReceiverListener> mListeners = new ArrayList<>();
    private final Object mLock = new Object();
    /**
     * This one final instance is used by every register and unregister call, so unregisterReceiver
     * is given the same object that was registered.
     */
    protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DebugLog.d(TAG, "onReceive() mHasRegister:" + mHasRegister);
            // Drops broadcasts that arrive after unregister has cleared the flag.
            if (mHasRegister) {
                AbstractReceiver.this.onReceive(context, intent);
            }
        }
    };

    protected boolean mHasRegister;

    public AbstractReceiver() {
    }

    /**
     * customize the filter in register(), e.g. set a priority or add more actions
     *
     * @param intentFilter intent
     */
    public void beforeRegister(final IntentFilter intentFilter) {

    }

    public void afterRegister(final Context context) {

    }

    /**
     * actions the receiver is registered for
     */
    public abstract String[] getActions();

    /**
     * @param listener to call back onReceive()
     */
    public void addListener(IReceiverListener listener) {
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    public void clearListeners() {
        synchronized (mLock) {
            mListeners.clear();
        }
    }

    /**
     * @param context ctx
     * @param intent  params received by intent
     */
    public void onReceive(Context context, Intent intent) {
        // Listeners run synchronously on the receiving thread, in the order they were added, while
        // the lock is held.
        synchronized (mLock) {
            mListeners.forEach(listener -> listener.onReceive(context, intent));
        }

    }

    public void register(final Context context) {
        register(context, null, false);
    }

    public void removeListener(IReceiverListener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * remove registry
     */
    public void unregister(final Context ignored) {
        DebugLog.d(TAG, "unregister()");

        try {
            if (mHasRegister) {
                // Cleared before unregisterReceiver is called, so even if that call throws, the
                // object stays marked unregistered and the receiver ignores later broadcasts.
                mHasRegister = false;
                App.sContext.getApplicationContext().unregisterReceiver(mReceiver);
            }
        } catch (final Exception e) {
            DebugLog.e(TAG, "unregister", e);
        }
    }

    /**
     * register mReceiver for getActions(), guarded by OPPO_COMPONENT_SAFE
     *
     * @param handler which thread to be treated
     */
    public void register(final Context context, final Handler handler) {
        register(context, handler, true);
    }

    /**
     * dealWithHandler only chooses which call is made. With false the handler is not used, and, as
     * with a null handler, broadcasts arrive on the main thread.
     */
    private void register(final Context context, final Handler handler, final boolean dealWithHandler) {
        DebugLog.d(TAG, "register()");
        if (mHasRegister) {
            return;
        }
        final String[] actions = getActions();
        // A null or empty action list means nothing is registered and afterRegister is not called.
        if (null == actions || actions.length <= 0) {
            return;
        }

        final IntentFilter intentFilter = new IntentFilter();
        for (final String action : actions) {
            intentFilter.addAction(action);
        }
        beforeRegister(intentFilter);

        try {
            if (dealWithHandler) {
                // Registers on the application context rather than the given one, so registration
                // is not tied to the caller's Context; RECEIVER_EXPORTED accepts broadcasts from
                // other apps.
                App.sContext.getApplicationContext().registerReceiver(mReceiver, intentFilter, OPPO_COMPONENT_SAFE, handler, Context.RECEIVER_EXPORTED);
            } else {
                App.sContext.getApplicationContext().registerReceiver(mReceiver, intentFilter, OPPO_COMPONENT_SAFE, null, Context.RECEIVER_EXPORTED);
            }
            mHasRegister = true;
        } catch (final Exception e) {
            DebugLog.e(TAG, "register", e);
        }
        // Runs even when registration threw, in which case mHasRegister is still false.
        afterRegister(context);
    }
}

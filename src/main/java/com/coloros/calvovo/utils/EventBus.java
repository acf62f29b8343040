/*
 * Routes int-flagged events to registered callbacks on the main thread through one static Handler
 * bound to the main Looper. send wraps the flag as Message.what and any data as obj. handleMessage
 * then looks up the callback for that flag at delivery time and passes obj to onEvent. The same
 * Handler also runs posted Runnables, and release clears both the queue and every registration.
 */
package com.coloros.calvovo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***********************************************************
*  File: - EventBus
*  Description:
*      A EventBus agent
***********************************************************/
public final class EventBus {
    private static final String TAG = "EventBus";

    /**
     * Holds one callback per flag, so registering a flag that is already in use replaces the
     * earlier callback.
     */
    private static final Map<Integer, Callback> sMap = new ConcurrentHashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage, msg.what = " + msg.what);
            // The lookup happens when the message is handled, so a flag registered after send but
            // before delivery still gets the event, and a message for an unregistered flag is
            // dropped.
            EventBus.Callback callback = (EventBus.Callback) getCallbackMap().get(msg.what);
            if (null != callback) {
                callback.onEvent(msg.obj);
            }
        }
    };

    public static void register(int flag, Callback callback) {
        Log.d(TAG, "register() flag = " + flag);
        sMap.put(flag, callback);
    }

    public static Map getCallbackMap() {
        return sMap;
    }

    public static void send(int flag) {
        Log.d(TAG, "send() flag = " + flag);
        sHandler.obtainMessage(flag).sendToTarget();
    }

    public static boolean hasMessages(int what, Object object) {
        return sHandler.hasMessages(what, object);
    }

    public static void send(int flag, Object data) {
        Log.d(TAG, "send() flag = " + flag + ", data = " + data);
        sHandler.obtainMessage(flag, data).sendToTarget();
    }

    public static void post(Runnable runnable) {
        Log.d(TAG, "post()");
        sHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Log.d(TAG, "postDelayed() delay = " + delay);
        sHandler.postDelayed(runnable, delay);
    }

    /**
     * Runs the runnable ahead of everything already queued, including pending events.
     */
    public static void postArFront(Runnable runnable) {
        Log.d(TAG, "postArFront()");
        sHandler.postAtFrontOfQueue(runnable);
    }

    public static void release() {
        Log.d(TAG, "release()");
        sHandler.removeCallbacksAndMessages(null);
        sMap.clear();
    }

    public static void remove(Runnable runnable) {
        Log.d(TAG, "remove()");
        sHandler.removeCallbacks(runnable);
    }

    /**
     * Pending messages for each flag are removed too, so events sent before unregistering are
     * never delivered.
     */
    public static void unregister(int... flags) {
        Log.d(TAG, "unregister() flags = " + Arrays.toString(flags));
        for (int flag : flags) {
            sHandler.removeMessages(flag);
            sMap.remove(flag);
        }
    }

    @FunctionalInterface
    public interface Callback {
        void onEvent(Object data);
    }

    /**
     * Values run from 100 to 106 for overlay events, then 110 and 120; each must stay distinct
     * because the map keeps a single callback per int.
     */
    public interface Flag {
        int BASE = 100;
        int OVERLAY_EDIT = BASE;
        int OVERLAY_CHANGE = BASE + 1;
        int OVERLAY_RELOAD = BASE + 2;
        int OVERLAY_LIMIT = BASE + 3;
        int OVERLAY_UNINSTALL = BASE + 4;
        int OVERLAY_SPLIT_SCREEN = BASE + 5;
        int OVERLAY_COMPLETE = BASE + 6;
        int CONTAINER_WINDOW_STATE = BASE + 10;
        int CONTROLLER_TOGGLE_CHANGED = BASE + 20;
    }
}

package com.coloros.common.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class that observes one settings URI and forwards changes to its listeners.
 */
public abstract class AbstractObserver {
    /**
     * TAG takes its value from the runtime subclass, so each observer logs under its own name.
     */
    protected final String TAG = CalvoVoUtils.getAbstractClassName(this);
    private final List<IObserverListener> mListeners = new ArrayList<>();
    private final Object mLock = new Object();
    private ContentObserver mObserver;
    // final URI observed by mObserver
    protected Uri mUri;
    protected String mKey;
    protected boolean mHasRegister;
    protected WeakReference<Context> mWeakCtx;

    public AbstractObserver() {
    }

    public abstract String getKey();

    public abstract Uri getUri(Context context);


    /**
     * Null entries are skipped. Every non-null observer is unregistered with the same context.
     */
    public static void unregister(Context context, AbstractObserver... observers) {
        for (AbstractObserver abstractObserver : observers) {
            if (abstractObserver != null) {
                abstractObserver.unregister(context);
            }
        }
    }

    /**
     * @param listener to call back onChange()
     */
    public void addListener(IObserverListener listener) {
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    /**
     * Subclasses may override this. If the override returns null, register() falls back to the IO
     * handler.
     */
    public Handler getHandler() {
        return ThreadUtil.INSTANCE.getMIOHandler();
    }

    /**
     * Notifies all listeners; subclasses may override it.
     *
     * @param selfChange true if this is a self-change notification
     */
    public void onChange(boolean selfChange) {
        synchronized (mLock) {
            mListeners.forEach(listener -> listener.onChange(selfChange));
        }
    }

    /**
     * user can override it ,then do something after registry
     *
     * @param context ctx
     */
    public void onRegister(Context context) {
        DebugLog.d(TAG, "onRegister()");
    }

    public void register(Context context) {
        Log.d(TAG, "SmartSideBar register()");
        // Only the exact URI is observed. Changes to descendant URIs are not reported.
        register(context,  /* notifyDescendants */false);
    }

    public void removeListener(IObserverListener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * remove registry
     */
    public void unregister(Context context) {
        DebugLog.d(TAG, "unregister()");
        // This is a no-op unless registration succeeded. If unregistering throws, mHasRegister
        // stays true.
        if (!mHasRegister || null == mObserver) {
            return;
        }
        try {
            context.getContentResolver().unregisterContentObserver(mObserver);
            mHasRegister = false;
            mObserver = null;
        } catch (Exception e) {
            DebugLog.e(TAG, "unregister e = " + e.getMessage());
        }
    }

    /**
     * create a ContentObserver on mUri and register it,
     * its changes call back onChange()
     *
     * @param context             ctx
     * @param notifyForDescendant notify deep observation
     */
    public void register(Context context, boolean notifyForDescendant) {
        DebugLog.d(TAG, "register() notifyForDescendants = " + notifyForDescendant);
        // Once registration has succeeded, further register calls are ignored.
        if (mHasRegister) {
            return;
        }
        mWeakCtx = new WeakReference<>(context);
        mKey = getKey();

        mUri = getUri(context);
        // If getUri returns null, nothing is registered and mHasRegister stays false.
        if (null == mUri) {
            return;
        }
        Handler handler = getHandler();
        if (null == handler) {
            handler = ThreadUtil.INSTANCE.getMIOHandler();
        }

        if (mObserver != null) {
            return;
        }

        mObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                DebugLog.d(TAG, "onChange() selfChange = " + selfChange);
                AbstractObserver.this.onChange(selfChange);
            }
        };

        try {
            // mHasRegister is set, and onRegister called, only if registration did not throw.
            context.getContentResolver().registerContentObserver(mUri, notifyForDescendant, mObserver);
            mHasRegister = true;
            onRegister(context);
        } catch (Exception e) {
            DebugLog.e(TAG, "onChange() register e = " + e.getMessage());
            // Only a failed registration drops the observer; if onRegister threw, unregister still
            // needs it.
            if (!mHasRegister) {
                mObserver = null;
            }
        }

    }

}

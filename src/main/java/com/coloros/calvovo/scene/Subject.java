package com.coloros.calvovo.scene;

import android.content.Context;

/**
 * Subject notifies the observers to execute logic when scene changes
 */
public abstract class Subject<T> {

    /**
     * The context passed at construction, kept for subclasses; the subject holds it for its whole
     * lifetime.
     */
    protected Context mContext;

    public Subject(Context context) {
        this.mContext = context;
    }

    /**
     * notify all observers to do some operation when the scene changes
     */
    public abstract void notifyChange();

    /**
     * the subscriber call this method to listen Observer
     */
    public abstract void onSubscribe();

    /**
     * unsubscribe the Observer
     */
    public abstract void onUnsubscribe();
}

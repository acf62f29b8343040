package com.coloros.common.observer;

/**
 * This is called on the observer's handler thread, with the observer's lock held.
 */
@FunctionalInterface
public interface IObserverListener {
    /**
     * @param selfChange true if this is a self-change notification
     */
    void onChange(boolean selfChange);
}

package com.coloros.common.utils;

/**
 * Process Recycler used for kill process automatically.
 */
public interface ProcessRecycler {
    /**
     * Stop kill self
     */
    void cancelRecycle();

    /**
     * Do kill self
     */
    void doRecycle();

    /**
     * Do kill self immediately
     */
    void doRecycleImmediately();
}

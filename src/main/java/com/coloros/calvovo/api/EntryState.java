package com.coloros.calvovo.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source, so these are plain int constants that carry no runtime cost.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EntryState {

    /**
     * Entry state int: Not supported, defined as 0
     */
    int UNSUPPORTED = 0;
    /**
     * Entry state int: Supported, defined as 1
     */
    int SUPPORTED = 1;
    /**
     * Entry state int: Supported and used, defined as 2
     */
    int USED = 2;
}

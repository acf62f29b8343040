/*
 * Source-only annotation whose int constants are the codes passed as msg to
 * CalvoVoObserver.onChange.
 */
package com.coloros.calvovo.scene.subjects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CalvoVoSubjectFlag {
    /**
     * The codes run 0 to 6 without gaps, so any new flag needs a distinct value.
     */
    int MINIMIZE = 0;
    int MINIMIZE_IN_FULLSCREEN = 1;
    int FLOAT_BAR_HIDE = 2;
    int FLOAT_BAR_UPDATE = 3;
    int FLOAT_BAR_RESET = 4;
    int SHIFT_COMPONENT = 5;
    int FLOAT_BAR_UPDATE_HELPER = 6;
}

/*
 * Source-only int constants for kinds of view row (entry, button, title and separator), numbered
 * from zero.
 */
package com.coloros.calvovo.view.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewType {
    int TYPE_ENTRY = 0;
    int TYPE_BUTTON = 1;
    int TYPE_TITLE = 2;
    int TYPE_SEPARATOR = 3;
}

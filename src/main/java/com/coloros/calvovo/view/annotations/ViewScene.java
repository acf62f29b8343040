/*
 * Source-only int constants naming a view scene: display, edit, or none (-1).
 */
package com.coloros.calvovo.view.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewScene {
    int SCENE_DISPLAY = 0;
    int SCENE_EDIT = 1;
    int SCENE_NONE = -1;
}

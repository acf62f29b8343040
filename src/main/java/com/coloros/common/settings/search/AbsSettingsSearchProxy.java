/*
 * Base for a settings-search entry: subclasses give key enablement, screen title ids, launch
 * action and class, and per-id resource data; isEnable defaults to true.
 */
package com.coloros.common.settings.search;

import android.content.Context;

import java.util.Map;

import x2.SearchResData;

public abstract class AbsSettingsSearchProxy {
    public abstract Map<String, Boolean> getKeyMap(Context context);

    public abstract int[] getScreenTitle();

    public abstract String getTargetAction();

    public abstract String getTargetClass();

    public abstract SearchResData getResData(int id);

    public boolean isEnable(Context context) {
        return true;
    }
}

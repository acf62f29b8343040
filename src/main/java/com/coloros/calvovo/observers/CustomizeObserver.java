/*
 * Names the setting to watch and builds its URI with ContentUtil.getSecureUri; all change handling
 * is left to the base observer.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class CustomizeObserver extends AbstractObserver {

    @Override
    public String getKey() {
        return "sidebar_switch_mode";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }
}

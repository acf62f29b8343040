/*
 * Names the setting to watch and builds its URI with ContentUtil.getSecureUri, leaving
 * registration and change handling to the base observer.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class FloatBarPermanentObserver extends AbstractObserver {
    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "edge_panel_float_bar_permanent";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }
}

/*
 * Watches the float bar alpha setting named by getKey through ContentUtil.getSecureUri; onRegister
 * only calls the base class and caches no value.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class FloatBarAlphaObserver extends AbstractObserver {

    @Override
    public String getKey() {
        return "edge_panel_os_float_bar_alpha";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    public void onRegister(Context context) {
        super.onRegister(context);
    }
}

/*
 * Observes the secure setting edge_panel_hide_float_bar. It supplies only the key, a secure URI
 * built from mKey and the inherited handler, and leaves registration and change handling to
 * AbstractObserver.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

/**
 * 工具栏隐藏设置
 */
public class FloatBarHideObserver extends AbstractObserver {

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "edge_panel_hide_float_bar";
    }

}

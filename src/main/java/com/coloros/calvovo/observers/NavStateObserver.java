/*
 * Points the shared observer base at the secure setting hide_navigationbar_enable and resolves its
 * URI under secure settings; it caches no value and overrides no change handling.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class NavStateObserver extends AbstractObserver {

    @Override
    public String getKey() {
        return "hide_navigationbar_enable";
    }

    @Override
    public Uri getUri(Context ctx) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }
}

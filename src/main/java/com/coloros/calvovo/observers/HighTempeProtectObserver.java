/*
 * Mirrors the high-temperature protection setting from secure settings into a boolean that callers
 * read through isInHighTempeProtect. The value is loaded when onRegister runs and reloaded on each
 * onChange, so it only tracks the setting after registration.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

public class HighTempeProtectObserver extends AbstractObserver {

    /**
     * Cached result of update; false until onRegister has run.
     */
    private boolean mInHighTempeProtect;

    @Override
    public String getKey() {
        return "oppo_high_temperature_protection_status";
    }

    @Override
    public Uri getUri(Context ctx) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mWeakCtx != null && mWeakCtx.get() != null) {
            update(mWeakCtx.get());
        }
    }

    @Override
    public void onRegister(Context ctx) {
        super.onRegister(ctx);
        update(ctx);
    }

    private void update(Context ctx) {
        // A stored value of 1 counts as protected; any other value reads as false.
        mInHighTempeProtect = CalvoVoSettingsValueProxy.getHighTempProtectState(ctx) == 1;

    }

    public boolean isInHighTempeProtect() {
        return mInHighTempeProtect;
    }
}

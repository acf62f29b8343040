/*
 * Caches whether super power-save mode is on, watching super_powersave_mode_state in system
 * settings rather than secure settings. Registration reads the value at once, and each change
 * notification rereads it, skipping the read when the weakly held context is null or already
 * cleared.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.settingsvalue.CommonSettingsValueProxy;
import com.coloros.common.utils.ContentUtil;

public class SuperPowerSaveObserver extends AbstractObserver {

    private boolean mInSuperPowerSaveMode;

    @Override
    public String getKey() {
        return "super_powersave_mode_state";
    }

    @Override
    public Uri getUri(Context ctx) {
        return ContentUtil.getSystemUri(mKey);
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
        // Compares the proxy's value with 1, so 1 means on and anything else, including 0, means
        // off.
        mInSuperPowerSaveMode = CommonSettingsValueProxy.getSuperPowerSaveMode(ctx) == 1;
    }

    public boolean isInSuperPowerSaveMode() {
        return mInSuperPowerSaveMode;
    }
}

/*
 * Caches the device-provisioned setting, read from a global URI, as a boolean that is true when
 * the stored value is 0. onRegister reads it once and each onChange reads it again while the weak
 * context survives; otherwise the previous value is kept.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

public class DeviceProvisionedObserver extends AbstractObserver {

    private boolean mInDeviceProvisioned;

    private void update(Context context) {
        // The test is inverted relative to the other observers: a stored 1 yields false, and only
        // 0 yields true.
        mInDeviceProvisioned = CalvoVoSettingsValueProxy.getDeviceProvisionedState(context) == 0;
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "device_provisioned";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getGlobalUri(mKey);
    }

    public boolean isInDeviceProvisioned() {
        return mInDeviceProvisioned;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mWeakCtx == null || mWeakCtx.get() == null) {
            return;
        }
        update(mWeakCtx.get());
    }

    @Override
    public void onRegister(Context context) {
        super.onRegister(context);
        update(context);
    }
}

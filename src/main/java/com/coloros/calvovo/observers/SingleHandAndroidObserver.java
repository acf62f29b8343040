/*
 * Tracks whether one-handed mode is active by reading one_handed_mode_activated from secure
 * settings. onRegister loads the value at once and onChange reloads it if the base class still
 * holds a live context, leaving isInSingleHandMode to return the cached flag.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.settingsvalue.CommonSettingsValueProxy;
import com.coloros.common.utils.ContentUtil;

public class SingleHandAndroidObserver extends AbstractObserver {

    private boolean mInSingleHandMode;

    @Override
    public String getKey() {
        return "one_handed_mode_activated";
    }

    @Override
    public Uri getUri(Context ctx) {
        return ContentUtil.getSecureUri(mKey);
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
        // Only a value of exactly 1 sets the flag; 0 or any other value clears it.
        mInSingleHandMode = CommonSettingsValueProxy.getSingleHandModeState(ctx) == 1;
    }

    public boolean isInSingleHandMode() {
        return mInSingleHandMode;
    }
}

/*
 * Caches whether the scene setting named by getKey equals 1 and notifies an optional listener
 * after each refresh, which happens in onRegister and on every onChange while the weak context is
 * alive.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

public class BreenoScreenIdentifySceneObserver extends AbstractObserver {

    /**
     * Holds a single listener; setListener replaces any earlier one, and null stops notifications.
     */
    private OnChangeListener listener;

    private boolean mIsSceneOn = false;

    private void update(Context context) {
        mIsSceneOn = CalvoVoSettingsValueProxy.getBreenoScreenIdentifySceneState(
                                                                context) == 1;
        if (listener == null) {
            return;
        }
        // The listener is called after every refresh even when the value is unchanged, so a call
        // does not mean the value flipped; IsSceneOn already holds the new value at that point.
        listener.onChange();
    }

    public boolean IsSceneOn() {
        return mIsSceneOn;
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "direct_service_special_scene";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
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

    @FunctionalInterface
    public interface OnChangeListener {
        void onChange();
    }
}

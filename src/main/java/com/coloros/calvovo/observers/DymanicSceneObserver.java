/*
 * Watches a secure setting and caches whether its value equals 1 in mIsDymanicScener. The cache is
 * refreshed on registration and on every content change. After each refresh the optional listener
 * is called, so setListener must come before registering if the first value should be reported.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

/**
 * 动效设置开关监听
 */
public class DymanicSceneObserver extends AbstractObserver {
    public boolean mIsDymanicScener;
    private OnChangeListener listener;

    @Override
    protected Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    protected Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public void onChange(boolean selfChange) {
        // The context is held weakly. Once it has been collected, changes are ignored because
        // there is no context to read the setting with.
        if (mWeakCtx == null || mWeakCtx.get() == null) {
            return;
        }
        update(mWeakCtx.get());
    }

    @Override
    protected void onRegister(Context context) {
        super.onRegister(context);
        update(context);
    }

    /**
     * Any value other than 1 leaves the flag false.
     */
    private void update(Context context) {
        // get ContentObserver data from secure
        mIsDymanicScener = CalvoVoSettingsValueProxy.getOverlayShowDymanic(context) == 1;

        if (listener != null) {
            listener.onChange();
        }
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getKey() {
        return "edge_panel_dymanic_function";
    }

    @FunctionalInterface
    public interface OnChangeListener {
        void onChange();
    }
}

/*
 * Caches whether the children-mode setting equals 1, building its URI with
 * ContentUtil.getGlobalUri. onRegister reads the value once, and each onChange reads it again
 * while the weak context is still alive.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.settingsvalue.CommonSettingsValueProxy;
import com.coloros.common.utils.ContentUtil;

public class ChildrenModeObserver extends AbstractObserver {

    private boolean mInChildMode;

    private void update(Context context) {
        mInChildMode = CommonSettingsValueProxy.getChildrenModeState(context) == 1;
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "children_mode_on";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getGlobalUri(mKey);
    }

    public boolean isInChildMode() {
        return mInChildMode;
    }

    @Override
    public void onChange(boolean selfChange) {
        // If the context has been collected, the change is dropped and isInChildMode keeps
        // reporting the previous value.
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

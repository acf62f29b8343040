/*
 * Caches whether the guide setting named by getKey equals 1, reading it through
 * CalvoVoSettingsValueProxy once in onRegister and again on each onChange. isGuideShow returns the
 * cached value; while the weak context is gone, onChange returns early and the last value is kept.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

public class BreenoScreenIdentifyGuideObserver extends AbstractObserver {

    private boolean mIsGuideShow = false;

    private void update(Context context) {
        // Any stored value other than 1 counts as not shown.
        mIsGuideShow = CalvoVoSettingsValueProxy.getBreenoScreenIdentifyGuideState(context) == 1;
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "direct_service_guide_show";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    public boolean isGuideShow() {
        return mIsGuideShow;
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

/*
 * Watches the setting named by getKey through ContentUtil.getSecureUri; onRegister only calls the
 * base class, so no value is read or kept here.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class GameAssistantObserver extends AbstractObserver {
    @Override
    public String getKey() {
        return "oplus_games_game_assistant_switch_key";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSecureUri(mKey);
    }

    @Override
    public void onRegister(Context context) {
        super.onRegister(context);
    }
}

/*
 * Names the setting to watch and builds its URI with ContentUtil.getSystemUri; everything else
 * comes from the base observer.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;

public class GTModeObserver extends AbstractObserver {

    @Override
    public String getKey() {
        return "gt_mode_state_setting";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSystemUri(mKey);
    }
}

/*
 * Item animator with a 340 ms change duration and a decelerating path curve. The click fade in
 * EditPanelRecyclerViewHolder reads the same companion values.
 */
package com.oplus.view.editpanel

import android.view.animation.PathInterpolator
import com.oplus.view.base.OpenDefaultItemAnimator

class EditPanelItemAnimator : OpenDefaultItemAnimator() {
    /**
     * The companion values are read at construction, so later writes to these vars affect only
     * animators created afterwards.
     */
    init {
        changeDuration = CHANGE_DURATION
        changeInterpolator = CHANGE_INTERPOLATOR
    }

    companion object {
        var CHANGE_DURATION: Long = 340
        var CHANGE_INTERPOLATOR: PathInterpolator = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
    }
}

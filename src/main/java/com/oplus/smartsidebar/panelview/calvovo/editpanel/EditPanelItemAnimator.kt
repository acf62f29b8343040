package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.view.animation.PathInterpolator

import com.oplus.smartsidebar.panelview.calvovo.base.OpenDefaultItemAnimator

/**
 * Item animator of the edit panel, using the shared change duration and interpolator.
 */
class EditPanelItemAnimator : OpenDefaultItemAnimator() {
    init {
        this.changeDuration = CHANGE_DURATION
        this.changeInterpolator = CHANGE_INTERPOLATOR
    }

    /**
     * Shared with the view holder's click fade. The init block copies these values at
     * construction, so later changes only reach new animators and later clicks.
     */
    companion object {
        var CHANGE_DURATION: Long = 340L

        var CHANGE_INTERPOLATOR: PathInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
    }
}

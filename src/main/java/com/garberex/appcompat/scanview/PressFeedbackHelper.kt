/*
 * Exposes executeScaleAnimator taking a pressed flag, a nullable view and an optional callback,
 * empty by default.
 */
package com.garberex.appcompat.scanview

import android.view.View

class PressFeedbackHelper {
    fun executeScaleAnimator(
        isPressed: Boolean,
        view: View?,
        callback: () -> Unit = { }
    ) {

    }

    companion object
}

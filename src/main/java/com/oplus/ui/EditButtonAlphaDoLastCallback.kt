/*
 * Finishes an edit-button fade by setting the button to its target alpha. When not in edit mode,
 * it removes the complete button. It then detaches all listeners from commonAnimator so they are
 * not called on later runs.
 */
package com.oplus.ui

import android.animation.ValueAnimator
import com.garberex.appcompat.button.COUIButton
import callback.SingleArgCallback

class EditButtonAlphaDoLastCallback(private val button: COUIButton, private val endAlpha: Float,
                                    private val inEdit: Boolean, private val realme:UserPanelRealme,
                                    private val commonAnimator: ValueAnimator):SingleArgCallback {

    override fun invoke(it: Any?) {
        button.alpha = endAlpha
        if (!inEdit) {
            realme.mUserListPanel.onRemoveCompleteBtn()
        }
        commonAnimator.removeAllUpdateListeners()
        commonAnimator.removeAllListeners()
    }
}

/*
 * At the start of a fade into edit mode, this hides the edit button and shows realme's
 * mEditBtnView as the complete button; outside edit mode it does nothing.
 */
package com.oplus.ui

import com.garberex.appcompat.button.COUIButton
import callback.SingleArgCallback

class EditButtonAlphaDoStartCallback(private val inEdit: Boolean, private val editButton: COUIButton, private val realme:UserPanelRealme):SingleArgCallback {

    override fun invoke(it: Any?) {
        if (inEdit) {
            editButton.alpha = 0.0f
            realme.mEditBtnView?.alpha = 1.0f
            realme.mUserListPanel.onAddCompleteBtn(realme.mEditBtnView)
        }
    }
}

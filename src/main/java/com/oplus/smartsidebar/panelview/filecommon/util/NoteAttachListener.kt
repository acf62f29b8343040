/*
 * Passes window attach and detach events of the wait dialog to the given animation view, and does
 * nothing when that view is null.
 */
package com.oplus.smartsidebar.panelview.filecommon.util

import android.view.ViewTreeObserver
import com.oplus.anim.EffectiveAnimationView

class NoteAttachListener(private val view: EffectiveAnimationView?) :
    ViewTreeObserver.OnWindowAttachListener {

    override fun onWindowAttached() {
        view?.v()
    }

    override fun onWindowDetached() {
        view?.u()
    }
}

/*
 * Snaps the file bag panel to its final state when its enter or exit animator ends, then runs the
 * caller's callback. Entering ends at full scale and full opacity; exiting ends at 0.9 scale and
 * fully transparent.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.animation.Animator
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.setAddAnimator

internal class PerformEnterAndExitAnimEndCallback(
    private val enter: Boolean,
    private val fileBagPanelView: FileBagPanelView,
    private val endCallBack: () -> Unit
) : (Animator) -> Unit {

    override fun invoke(animator: Animator) {
        DebugLog.d("FileBagPanelView", "performEnterAndExitAnim onEnd")
        val targetScale = if (enter) 1f else 0.9f
        val targetAlpha = if (enter) 1f else 0f
        // This always equals targetAlpha. The mask background therefore gets 255 on enter and 0 on
        // exit.
        val value = if (enter) targetAlpha else 0f

        fileBagPanelView.rootView.scaleX = targetScale
        fileBagPanelView.rootView.scaleY = targetScale
        fileBagPanelView.rootView.alpha = targetAlpha
        fileBagPanelView.panelMask?.background?.alpha = (value * 255).toInt()
        // Clears the stored animator before the adapter is reset and the callback runs.
        fileBagPanelView.rootView.setAddAnimator(null)
        if (!enter) {
            fileBagPanelView.resetAdapterFrom()
        }
        endCallBack.invoke()
    }

}

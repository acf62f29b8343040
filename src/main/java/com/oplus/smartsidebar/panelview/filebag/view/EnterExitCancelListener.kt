/*
 * Only logs a cancelled enter or exit animation; its signature fits AnimatorCallbackListener's
 * onCancel.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.animation.Animator
import com.coloros.calvovo.utils.DebugLog

internal object EnterExitCancelListener : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        DebugLog.d("FileBagPanelView", "performEnterAndExitAnim onCancel")
    }
}

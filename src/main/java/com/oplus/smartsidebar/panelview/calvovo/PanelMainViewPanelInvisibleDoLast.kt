/*
 * Hides the panel main view once the animator handed to it is done. If blur is enabled, it also
 * turns off the user panel's blur.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.animation.Animator
import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.BlurUtil

internal class PanelMainViewPanelInvisibleDoLast(
    private val panelMainView: PanelMainView
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        DebugLog.d("PanelMainView", "showOrDismissPanelByScale doAlphaAnimForPanelBar end")
        // All three checks must hold. The view stays visible if lastExcessState is set or the
        // state is not FLOAT_BAR_SHOWING. The visibility check stops the hide and blur update from
        // running twice.
        if (!panelMainView.lastExcessState && panelMainView.mState == PanelMainView.State.FLOAT_BAR_SHOWING &&
            panelMainView.visibility != View.INVISIBLE
        ) {
            DebugLog.d("PanelMainView", "showOrDismissPanelByScale doAlphaAnimForPanelBar end to set invisible")
            panelMainView.visibility = View.INVISIBLE
            if (BlurUtil.isBlurEnabled()) {
                panelMainView.mPanel?.updateUserPanelBlur(isVisible = false)
            }
        }
    }
}

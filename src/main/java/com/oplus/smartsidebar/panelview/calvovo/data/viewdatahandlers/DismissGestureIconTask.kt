/*
 * Dismisses the gesture icon through the SystemUi handler without animation, with isLeft taken
 * from the panel main view, or false when there is none.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.os.Bundle

internal object DismissGestureIconTask : () -> Unit {

    override fun invoke() {
        val bundle = Bundle()
        bundle.putBoolean("needDismissWithAnim", false)
        bundle.putBoolean("isLeft", ViewDataHandlerImpl.mPanelMainView?.mIsLeft ?: false)
        ViewDataHandlerImpl.mSystemUiHandler?.dismissGestureIcon(bundle)
    }
}

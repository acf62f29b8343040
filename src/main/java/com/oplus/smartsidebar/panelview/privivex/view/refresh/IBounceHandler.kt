/*
 * Declares two Boolean checks per child view, one for pull and one for drag.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

import android.view.View

interface IBounceHandler {
    fun canChildPull(child: View): Boolean

    fun canChildDrag(child: View): Boolean
}

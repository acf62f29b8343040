/*
 * Wraps DragReceptionController.showPriviVexTipsForBar() as a () -> Unit action with no other
 * logic.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.privivex.DragReceptionController

internal object ShowPriviVexTipsAction : () -> Unit {
  override operator fun invoke(): Unit {
      DragReceptionController.showPriviVexTipsForBar();
  }
}

/*
 * Action that only calls GestureTutorialBottomDialogView.showGestureTutorial(), so it can be
 * passed wherever a () -> Unit is expected.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.custom.GestureTutorialBottomDialogView

internal object ShowGestureGuideAction : () -> Unit {
  override operator fun invoke(): Unit {
      GestureTutorialBottomDialogView.showGestureTutorial();
  }
}

/*
 * Result handler that AccountLoginCheckAction passes to loginAndCheck, turning the login result
 * into a cloud sync state.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper

// -1: login failed or cancelled, 0: login succeeded
internal object LoginResultCallback : (Int) -> Unit {
  override operator fun invoke(result: Int): Unit {
      if (result == -1) {
          // On failure, the overlay sync setting is written as 0 before cloud sync is closed.
          CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 0);
          CloudSyncSwitchHelper.closeCloudSync();
      } else {
          // Results other than -1 and 0 change nothing.
          if (result == 0) {
              DebugLog.d("ViewDataHandlerImpl", "account login success");
              CloudSyncSwitchHelper.openCloudSync();
          }
      }
  }
}

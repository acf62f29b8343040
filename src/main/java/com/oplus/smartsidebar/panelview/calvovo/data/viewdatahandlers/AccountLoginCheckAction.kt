/*
 * Zero-argument action that branches on CloudSyncSwitchHelper.isAccountLogin(): without a login it
 * starts loginAndCheck with LoginResultCallback, otherwise it calls setAutoSync directly.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.utils.CloudSyncAccountUtil

internal object AccountLoginCheckAction : () -> Unit {
  override operator fun invoke(): Unit {
      if (!CloudSyncSwitchHelper.isAccountLogin()) {
          DebugLog.d("ViewDataHandlerImpl", "mPriviVexSyncObserver account login");
          // Any change to the cloud sync switch on this path is left to LoginResultCallback.
          CloudSyncAccountUtil.loginAndCheck(LoginResultCallback);
      } else {
          DebugLog.d("ViewDataHandlerImpl", "mPriviVexSyncObserver account is Login");
          CloudSyncSwitchHelper.setAutoSync("ViewDataHandlerImpl");
      }
  }
}

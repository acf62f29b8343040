/*
 * Logs its own pid, then kills the process it runs in, so code placed after killProcess cannot be
 * relied on to run.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.os.Process
import com.coloros.calvovo.utils.DebugLog

internal object KillUiProcessAction : () -> Unit {
  override operator fun invoke(): Unit {
      val myPid = Process.myPid();
      DebugLog.d("ViewDataHandlerImpl", "killUiProcess pid:" + myPid);
      Process.killProcess(myPid);
  }
}

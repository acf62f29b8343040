/*
 * Forwards a notice result unchanged to the UiProcessHandler it was built with, through
 * handleLastTransferTaskAfterUserNoticeIfNeed.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

internal class NoticeResultCallback(
    private val outer: UiProcessHandler
) : (Int) -> Unit {
  override operator fun invoke(noticeResult: Int): Unit {
      outer.handleLastTransferTaskAfterUserNoticeIfNeed(noticeResult);
  }
}

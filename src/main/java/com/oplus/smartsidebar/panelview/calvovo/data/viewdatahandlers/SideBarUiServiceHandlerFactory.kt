/*
 * Each call returns a new binder stub that serves calls from another process. Panel and state
 * calls are forwarded to the binder held in ViewDataHandlerImpl.mSideBarUiServiceHandler. A
 * SystemUI handler registration is stored in ViewDataHandlerImpl. Show-sidebar requests read a
 * Bundle and open the scaled panel from a gesture.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.graphics.Rect
import android.os.Bundle
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.aidl.ISideBarUiServiceHandler
import com.oplus.smartsidebar.aidl.ISystemUiHandler
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.custom.GestureSlideOutBlockManager

object SideBarUiServiceHandlerFactory : (() -> ISideBarUiServiceHandler.Stub) {
    override fun invoke(): ISideBarUiServiceHandler.Stub = object : ISideBarUiServiceHandler.Stub() {
        // The panel calls are served by ViewDataHandlerImpl's handler.
        private val panelHandler: ISideBarUiServiceHandler
            get() = ISideBarUiServiceHandler.Stub.asInterface(ViewDataHandlerImpl.mSideBarUiServiceHandler)

        // panelHandler's getter runs on every call, so a handler replaced in ViewDataHandlerImpl
        // is used without building a new stub.
        override fun toShowUserPanel(isShowScale: Boolean) = panelHandler.toShowUserPanel(isShowScale)

        override fun toUpdateSingleState(type: SingleStateType, isNewState: Boolean) =
            panelHandler.toUpdateSingleState(type, isNewState)

        override fun toShowTransferDialog() = panelHandler.toShowTransferDialog()

        override fun toshowNoticeView() = panelHandler.toshowNoticeView()

        override fun toshowGestureGuideView() = panelHandler.toshowGestureGuideView()

        override fun registerSystemuiHandler(handler: ISystemUiHandler) {
            // A later registration overwrites an earlier one. The dismiss tasks read this field.
            ViewDataHandlerImpl.mSystemUiHandler = handler
        }

        override fun toShowSideBar(data: Bundle?) {
            try {
                // A null bundle does nothing.
                data?.run {
                    // Missing keys fall back to defaults: no rect, zero radius, width, velocity
                    // and dismiss time, fully transparent colors, and showState true.
                    val sourceRect: Rect? = getParcelable("showRect", Rect::class.java)
                    val cornerRadius = this.getFloat("cornerRadius", 0f)
                    val backgroundColor = this.getInt("backgroundColor", 0x00000000)
                    val strokeColor = this.getInt("strokeColor", 0x00000000)
                    val strokeWidth = this.getFloat("strokeWidth", 0f)
                    val velocityX = this.getFloat("velocityX", 0f)
                    val showState = this.getBoolean("showState", true)
                    val gestureIconDismissTime = this.getLong("gestureIconDismissTime", 0L)
                    // The Boolean result decides whether slide-out input blocking is registered
                    // below.
                    val sta = ViewDataHandlerImpl.showScalePanelFromGesture(
                        showState,
                        sourceRect,
                        backgroundColor,
                        cornerRadius,
                        strokeColor,
                        strokeWidth,
                        velocityX,
                        gestureIconDismissTime = gestureIconDismissTime
                    )
                    DebugLog.d("ViewDataHandlerImpl", "toShowSideBar $sta $showState $sourceRect $cornerRadius $backgroundColor $strokeColor $strokeWidth")
                    if (sta) {
                        GestureSlideOutBlockManager.registerInputEvent()
                    }
                }
            } catch (exception: Exception) {
                // Any exception is logged here and not passed on, so the remote caller gets no
                // error back.
                DebugLog.e("ViewDataHandlerImpl", "toShowSideBar", exception)
            }
        }
    }
}

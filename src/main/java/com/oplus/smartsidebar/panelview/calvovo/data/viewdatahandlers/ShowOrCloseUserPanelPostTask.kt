/*
 * Defers a panel show or dismiss request by handing a ShowOrCloseUserPanelTask, built from the
 * same captured arguments, to runOnMainThread instead of running it on the calling thread.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.graphics.Rect
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.utils.runOnMainThread

internal class ShowOrCloseUserPanelPostTask(
    private val toShow: Boolean,
    private val stateType: SingleStateType,
    private val velocityX: Float?,
    private val fromRect: Rect?,
    private val iconDismissTime: Long,
    private val fromColor: Int?,
    private val fromCorner: Float?,
    private val strokeColor: Int?,
    private val strokeWidth: Float?,
    private val isFromSystemUiGesture: Boolean,
): () -> Unit {
    override fun invoke() {
        // A new task is built each time this is invoked, so every call schedules its own run with
        // identical values.
        runOnMainThread(ShowOrCloseUserPanelTask(toShow, stateType, velocityX, fromRect, iconDismissTime, fromColor, fromCorner, strokeColor, strokeWidth, isFromSystemUiGesture))
    }
}

/*
 * Prepares the PanelMainView held by ViewDataHandlerImpl and then scales the panel in or out. When
 * showing, it moves a view in the float-bar-showing state into the edge-panel prepare-dragging
 * state, and for the file dock state it sets up the transfer panel as the second page. Next it
 * positions the float bar rect, either from the float bar side when the second page is flagged or
 * from the caller's origin rect. It then sets the new UX mode flag and starts the scale animation
 * with a callback that dismisses the gesture icon for system UI gestures.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.graphics.Rect
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.mPanelMainView
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.UxUtils

internal class ShowOrCloseUserPanelTask(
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
        if(toShow){
            if(mPanelMainView?.mState == PanelMainView.State.FLOAT_BAR_SHOWING){
                DebugLog.d(
                    "ViewDataHandlerImpl",
                    "showOrCloseUserPanel changeState to EDGE_PANEL_PREPARE_DRAGGING"
                )
                mPanelMainView?.changeState(PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING)
            }
            if(stateType == SingleStateType.FILE_DOCK_SHOW_STATE){
                DebugLog.d("ViewDataHandlerImpl","showOrCloseUserPanel toShowTransferPanel $mPanelMainView")
                mPanelMainView?.mPanel?.apply {
                    // Setting this flag here sends the later branch into side alignment and the
                    // no-argument float bar rect refresh, so fromRect and its colors are ignored.
                    mPanelMainView!!.mShowSecondPageWhenInit = true
                    if(mPanelMainView != null){
                        mPanelMainView?.changeWidthAtInitForTransferPanel()
                    }
                    toShowTransferPanel(false)
                }
            }
            DebugLog.d(
                "ViewDataHandlerImpl",
                "showOrCloseUserPanel success! state:" + mPanelMainView?.mState + " " +
                        "$velocityX UiLeft:${mPanelMainView?.mIsLeft} "
            )
        }
        if (mPanelMainView != null && mPanelMainView!!.mShowSecondPageWhenInit) {
            val isLeft = ResourceUtil.isLeftAligned(FloatBarUtil.getFloatBarIsLeft())
            //根据悬浮条位置，设置面板左右方向
            if (mPanelMainView == null
                || isLeft != mPanelMainView!!.isLeftSide()) {
                mPanelMainView?.updatePanelLeftOrRight(isLeft)
            }
            mPanelMainView?.updateFloatBarRect()
        }else{
            // If the second page is not flagged and fromRect is null, the float bar rect is left
            // as it was.
            fromRect?.let {
                mPanelMainView?.updateFloatBarRect(fromRect,fromColor,fromCorner,strokeColor,strokeWidth)
            }
        }

        //设置标志位
        UxUtils.setNewUxMode(true)
        // This runs for both show and dismiss; a dismiss skips only the preparation block at the
        // top.
        mPanelMainView?.showOrDismissPanelByScale(toShow, velocityX, false, iconDismissTime, ShowOrCloseUserPanelCallback(isFromSystemUiGesture))
    }
}

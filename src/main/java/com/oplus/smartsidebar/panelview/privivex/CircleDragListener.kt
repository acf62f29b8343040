package com.oplus.smartsidebar.panelview.privivex

import android.content.ClipData
import android.os.Bundle
import android.view.SurfaceControl
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.RealmeUtils
import com.oplus.globaldrag.DragAndDropDispatcherManager

/**
 * Global drag listener used instead of DragReceptionListener while the space roulette (AI loop)
 * is on: a drag start hands the clip to the roulette app (state 1), and the end of the drag,
 * dropped or cancelled, tells it to close (state 0).
 */
class CircleDragListener {
    companion object {
        private const val TAG = "CircleDragListener"
        private const val STATE_DRAG_START = 1
        private const val STATE_DRAG_END = 0
    }

    private val mDragAndDropDispatcherManager: DragAndDropDispatcherManager? by lazy {
        try {
            DragAndDropDispatcherManager.getInstance()
        } catch (th: Throwable) {
            DebugLog.e(TAG, "DragAndDropDispatcherManager getInstance", th)
            null
        }
    }

    private val mDragAndDropListenerCallback: DragAndDropDispatcherManager.IDragAndDropListenerCallback by lazy {
        object : DragAndDropDispatcherManager.IDragAndDropListenerCallback {
            override fun postCancelDragAndDrop() {
                RealmeUtils.startAiLoopBr(null, STATE_DRAG_END)
            }

            override fun postEndDrag() {
                DebugLog.d(TAG, "postEndDrag")
            }

            override fun postPerformDrag() {
                DebugLog.d(TAG, "postPerformDrag")
            }

            override fun postReportDropResult() {
                RealmeUtils.startAiLoopBr(null, STATE_DRAG_END)
            }

            override fun prePerformDrag(
                identifyTag: String?,
                surface: SurfaceControl?,
                dragFlags: Bundle?,
                clipData: ClipData?
            ) {
                DebugLog.d(TAG, "prePerformDrag")
                RealmeUtils.startAiLoopBr(clipData, STATE_DRAG_START)
                surface?.release()
            }

            override fun preReportDropResult(identifyTag: String?, result: Boolean) {
                DebugLog.d(TAG, "preReportDropResult $identifyTag $result")
            }
        }
    }

    fun registerDragAndDropListener() {
        try {
            mDragAndDropDispatcherManager?.registerDragAndDropListener(
                App.sContext.packageName,
                mDragAndDropListenerCallback
            )
        } catch (th: Throwable) {
            DebugLog.e(TAG, "registerDragAndDropListener", th)
        }
    }

    fun unRegisterDragAndDropListener() {
        try {
            mDragAndDropDispatcherManager?.unregisterDragAndDropListener(
                App.sContext.packageName,
                mDragAndDropListenerCallback
            )
        } catch (th: Throwable) {
            DebugLog.e(TAG, "unRegisterDragAndDropListener", th)
        }
    }
}

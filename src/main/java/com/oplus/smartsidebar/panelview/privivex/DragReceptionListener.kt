/*
 * Listens to global drag-and-drop events for this app's package and drives the file dock reception
 * window from them. A lazily created dispatcher manager takes one lazily created callback;
 * registerDragAndDropListener and unRegisterDragAndDropListener hand it that same callback object.
 * When a drag starts, the callback checks whether the global side bar is enabled and whether the
 * clip data is usable, and only then asks ResidentDataManager to open the window. A cancel or a
 * posted drop result asks it to close the window again.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.content.ClipData
import android.os.Bundle
import android.view.SurfaceControl
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.globaldrag.DragAndDropDispatcherManager
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.permanent.models.ResidentDataManager

class DragReceptionListener {
    companion object {
        private const val TAG = "DragReceptionListener"
    }

    /**
     * Any Throwable from getInstance is logged and turns into null, so register and unregister
     * then do nothing through their safe calls.
     */
    private val mDragAndDropDispatcherManager: DragAndDropDispatcherManager? by lazy {
        try {
            DragAndDropDispatcherManager.getInstance()
        } catch (th: Throwable) {
            DebugLog.e(TAG, "DragAndDropDispatcherManager getInstance", th)
            null
        }
    }

    /**
     * Being lazy, this is built once, so unregistering hands the dispatcher the same object that
     * was registered.
     */
    private val mDragAndDropListenerCallback: DragAndDropDispatcherManager.IDragAndDropListenerCallback by lazy {
        object : DragAndDropDispatcherManager.IDragAndDropListenerCallback {

            /**
             * Passes false as the first argument, which postReportDropResult does too, so the
             * close request follows both a cancelled drag and a reported drop.
             */
            override fun postCancelDragAndDrop() {
                DebugLog.w(TAG, "postCancelDragAndDrop")
                ResidentDataManager.toShowOrCloseFileDockReceptionWindow(false, true)
            }

            override fun postEndDrag() {
                DebugLog.d(TAG, "postEndDrag")
            }

            override fun postPerformDrag() {
                DebugLog.d(TAG, "postPerformDrag")
            }

            override fun postReportDropResult() {
                DebugLog.w(TAG, "postReportDropResult")
                ResidentDataManager.toShowOrCloseFileDockReceptionWindow(false, true)
            }

            /**
             * There are three outcomes: side bar disabled, then only a log line; usable clip data,
             * then open the window; otherwise only a log line.
             */
            override fun prePerformDrag(
                identifyTag: String?,
                surface: SurfaceControl?,
                dragFlags: Bundle?,
                clipData: ClipData?
            ) {
                DebugLog.w(TAG, "prePerformDrag")
                val displayDataManager = DisplayDataManager
                if (!displayDataManager.isGlobalSideBarEnable) {
                    DebugLog.d(TAG, "prePerformDrag floatBar is not slideable")
                } else if (PriviVexUtil.isClipDataAvailable(clipData)) {
                    // The expanding panel is dismissed only when the drag did not come from the
                    // side bar itself.
                    if (!PriviVexUtil.isDragBySideBar(clipData)) {
                        displayDataManager.toDismissExpandingPanel(TAG)
                    }
                    DebugLog.d(TAG, "prePerformDrag $clipData")
                    ResidentDataManager.toShowOrCloseFileDockReceptionWindow(true, true)
                } else {
                    DebugLog.d(TAG, "prePerformDrag ClipData is not available")
                }
                // Runs after every branch, so the passed surface is always released.
                surface?.release()
            }

            override fun preReportDropResult(identifyTag: String?, result: Boolean) {
                DebugLog.d(TAG, "preReportDropResult $identifyTag $result")
            }
        }
    }

    fun registerDragAndDropListener() {
        try {
            DebugLog.w(TAG, "registerDragAndDropListener")
            mDragAndDropDispatcherManager?.registerDragAndDropListener(
                App.sContext.packageName,
                mDragAndDropListenerCallback
            )
        } catch (th: Throwable) {
            // A failed registration is only logged, so drag events are then never received.
            DebugLog.e(TAG, "DragAndDropDispatcherManager registerDragAndDropListener", th)
        }
    }

    fun unRegisterDragAndDropListener() {
        try {
            DebugLog.w(TAG, "unRegisterDragAndDropListener")
            mDragAndDropDispatcherManager?.unregisterDragAndDropListener(
                App.sContext.packageName,
                mDragAndDropListenerCallback
            )
        } catch (th: Throwable) {
            DebugLog.e(TAG, "DragAndDropDispatcherManager unRegisterDragAndDropListener", th)
        }
    }
}

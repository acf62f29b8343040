/*
 * Shows the panel main view, first set INVISIBLE, then, from a Runnable posted to that view, logs
 * how long each startup phase took and runs any pending fling task. Each span is the gap between
 * consecutive marks; e.g. serviceStartTime 1000 and userDataStartTime 1030 give ioPostTime 30, and
 * total runs from serviceStartTime to the log call.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.view.View
import com.coloros.calvovo.utils.DebugLog

private const val TAG = "ViewDataHandlerImpl"

internal class UiServiceCreateTask(
    private val userDataStartTime: Long,
    private val serviceStartTime: Long,
    private val createWindowStartTime: Long,
    private val addPanelTime: Long
) : () -> Unit {

    override fun invoke() {
        // With no panel main view, nothing runs: no show, no timing log and no fling task.
        ViewDataHandlerImpl.mPanelMainView?.run {
            ViewDataHandlerImpl.mPanelMainView?.visibility = View.INVISIBLE
            ViewDataHandlerImpl.mPanelMainView?.show()
            val createPanelTime = System.currentTimeMillis()
            // The logging runs only after the view's queue reaches this Runnable, so
            // postAndAnimTime measures the wait from show() until then.
            post {
                logPanelShowTime(
                    userDataStartTime,
                    serviceStartTime,
                    createWindowStartTime,
                    addPanelTime,
                    createPanelTime
                )
            }
        }
    }

    private fun logPanelShowTime(
        userDataStartTime: Long,
        serviceStartTime: Long,
        createWindowStartTime: Long,
        addPanelTime: Long,
        createPanelTime: Long
    ) {
        val showPanelTime = System.currentTimeMillis()
        DebugLog.d(
            TAG,
            "PanelMainViewShowTime, ioPostTime:${userDataStartTime - serviceStartTime}" +
                    " userDataLoadTime:${createWindowStartTime - userDataStartTime}" +
                    " createPanelTime:${addPanelTime - createWindowStartTime}" +
                    " showPanelTime:${createPanelTime - addPanelTime}" +
                    " postAndAnimTime:${showPanelTime - createPanelTime}" +
                    " total:${showPanelTime - serviceStartTime}"
        )
        // The fling task is invoked and then cleared, so a task that was set runs at most once.
        ViewDataHandlerImpl.mFlingPanelTask?.invoke()
        ViewDataHandlerImpl.mFlingPanelTask = null
    }
}

/*
 * Runs a panel show or dismiss animation, but first waits until iconDismissTime has passed on the
 * elapsedRealtime clock.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.os.SystemClock
import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.postToMainHandler

class ShowOrDismissPreDrawRunnable(thisDoOnPreDraw: View, iconDismissTime: Long, panelMainView: PanelMainView, show: Boolean, velocityX: Float?, animStartCallBack: (() -> Unit)?) : Runnable {

    private val thisDoOnPreDraw = thisDoOnPreDraw
    private val iconDismissTime = iconDismissTime
    private val panelMainView = panelMainView
    private val show = show
    private val velocityX = velocityX
    private val animStartCallBack = animStartCallBack

    override fun run() {
        // iconDismissTime is an elapsedRealtime timestamp, and 0 or less means no wait. For
        // example, a dismiss time 120 ms ahead gives delayTime 120, and the animation is posted to
        // the main handler. A time already past gives a negative value and runs at once.
        var delayTime = if (iconDismissTime > 0) iconDismissTime - SystemClock.elapsedRealtime() else 0L
        // iconDismissTime 未到时延迟执行面板动画
        if (delayTime > 0) {
            DebugLog.d("PanelMainView", "showOrDismissPanelByScale delayTime =" + delayTime)
            postToMainHandler(delayTime, true, {
                panelMainView.startPanelAnimation(show, velocityX, animStartCallBack)
            })
        } else {
            panelMainView.startPanelAnimation(show, velocityX, animStartCallBack)
        }
    }
}

/*
 * Base class for screenshot tools, with a launch-delay flag and a shared helper that reports
 * screenshot timing. reportScreenshotPerformance takes a start time from the caller and stamps the
 * end time itself. It sends both times as strings, with the relation id and description, to
 * EventTracker under event screenshot_performance.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.content.Context
import android.os.SystemClock
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import tracker.EventTracker

open class AbsScreenshotTool(context: Context) : AbsTool(context) {

    // Launching is delayed on versions below 15
    @JvmField
    val needLaunchDelay = !CalvoVoUtils.is15andUpper()

    protected companion object {
        private const val TAG_LOG = "AbsScreenshotTool"

        const val APP_ID = "20088"
        const val LOG_TAG = "20088"
        const val EVENT_ID = "screenshot_performance"

        const val SCREENSHOT_RELATION_ID = "screenshot_relation_id" // 唯一标识参数
        const val SCREENSHOT_START_TIME = "screenshot_start_time" // 截图开始时间的Key

        const val RELATION_ID = "RelationId"
        const val SCREENSHOT_DESC = "screenshotDesc"
        const val START_TIME = "startTime"
        const val END_TIME = "endTime"

        @JvmStatic
        fun reportScreenshotPerformance(
            context: Context,
            relationId: String,
            screenshotDesc: String,
            startTime: Long
        ) {
            // The caller's startTime should also be an uptimeMillis reading so both times share
            // one clock. For example, 1000 and 1450 give a 450 ms span.
            val endTime = SystemClock.uptimeMillis()
            val map = mapOf(
                RELATION_ID to relationId,
                SCREENSHOT_DESC to screenshotDesc,
                START_TIME to startTime.toString(),
                END_TIME to endTime.toString()
            )
            DebugLog.d(
                TAG_LOG,
                "event_id:$EVENT_ID, app_id:$APP_ID, map:$map"
            )
            EventTracker.trackEvent(context, LOG_TAG, "20088", EVENT_ID, map)
        }
    }
}

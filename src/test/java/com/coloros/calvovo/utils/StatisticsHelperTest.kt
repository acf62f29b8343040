/*
 * Reports one settings event and waits for it, because reporting runs on another executor. It then
 * checks the recorded event's fields and the events log file.
 */
package com.coloros.calvovo.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tracker.EventTracker
import java.io.File

/**
 * Statistics are reported on the statistics executor and recorded locally by the track stand-in
 * (files/statistics/events.log).
 */
@RunWith(RobolectricTestRunner::class)
class StatisticsHelperTest {

    @Test
    fun settingsEventIsRecordedLocally() {
        val app = RuntimeEnvironment.getApplication()
        StatisticsHelper.init()
        // Cleared after init, so only this test's event is counted.
        EventTracker.clear()
        StatisticsHelper.onSettingsStaticEvent("dual_column_style", 1)
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s. On timeout, single() below fails on the empty list; it
        // also fails if more than one event arrived.
        while (EventTracker.getEvents().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        val event = EventTracker.getEvents().single()
        assertEquals("daily_static_settings_action_set", event.getString("eventId"))
        assertEquals("2027201", event.getString("logTag"))
        // The int value 1 is recorded as the string "1".
        assertEquals("1", event.getJSONObject("data").getString("value"))
        assertTrue(File(app.filesDir, "statistics/events.log").readText().contains("dual_column_style"))
    }
}

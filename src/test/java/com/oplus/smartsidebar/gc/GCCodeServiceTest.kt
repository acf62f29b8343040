/*
 * Checks, under Robolectric's paused main looper, that the application's start alone has switched
 * GCCodeService into test mode and queued a stop intent for it 30 seconds later. It also checks
 * that a service built from that intent stops itself. The looper is advanced in two steps, so the
 * test pins both the delay's lower bound and its firing.
 */
package com.oplus.smartsidebar.gc

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start switches test mode on and sends the stop action 30 s later; the service stops
 * on it.
 */
@RunWith(RobolectricTestRunner::class)
class GCCodeServiceTest {
    @Test
    fun theAppsStartStopsTheServiceAfterThirtySeconds() {
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(GCCodeService.isTestModeEnabled())
        // 29 s of fake looper time is one second short of the delay, so no service start may be
        // queued yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertNull(shadowApp.nextStartedService)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stop = shadowApp.nextStartedService
        assertEquals("com.smartsidebar.STOP_SERVICE", stop.action)
        // create and then onStartCommand with start id 1 deliver the stop action to a fresh
        // service, as the system would.
        val service = Robolectric.buildService(GCCodeService::class.java, stop).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

package com.oplus.models.dataHandlerImpls

import android.app.Application
import com.coloros.common.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A subscriber of the recent-apps switch gets the current value when it subscribes and the new
 * value when the setting changes; other keys leave it alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingDataHandlerImplTest {

    @Before
    fun setContext() {
        App.sContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun recentSwitchChangeReachesTheSubscriber() {
        val seen = mutableListOf<Boolean>()
        SettingDataHandlerImpl.observerSettingValueChange("edge_panel_overlay_show_recent", true)
        SettingDataHandlerImpl.subscribeRecentDataShow { seen.add(it) }

        SettingDataHandlerImpl.observerSettingValueChange("edge_panel_overlay_show_recent", false)
        SettingDataHandlerImpl.observerSettingValueChange("some_other_key", true)

        assertEquals(listOf(true, false), seen)
    }
}

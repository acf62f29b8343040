/*
 * Starts the launcher with the bar switched on and placed on the right, then changes settings the
 * way the screens do. After each change it checks the live float bar view held by
 * DisplayDataManager. Launcher.settle lets each change reach the bar before the check, and stop
 * tears the launcher down after every test so no bar lingers.
 */
package com.oplus.smartsidebar.settings

import android.view.WindowManager
import androidx.preference.PreferenceFragmentCompat
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.After
import launcher.Launcher

/**
 * The running bar follows what is changed on the settings screens: the side chosen on the float
 * bar screen moves it, and the main switch turned off hides it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsReachTheBarTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = Launcher.settle()

    @After
    fun stop() = Launcher.stop()

    @Test
    fun sideAndToggleChangesReachTheRunningBar() {
        CalvoVoSettingsValueProxy.setToggleState(app, 1)
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(app, false)
        Launcher.start()
        val bar = DisplayDataManager.floatBarView
        assertNotNull("no float bar on screen", bar)
        assertTrue(bar!!.isAttachedToWindow)
        assertFalse(bar.isLeftSide)

        val screen = Robolectric.buildActivity(FloatBarSettingsActivity::class.java).setup().get()
        idle()
        val fragment = screen.supportFragmentManager.findFragmentById(ViewIds.rootView) as PreferenceFragmentCompat
        val side = fragment.findPreference<COUIMenuPreference>("key_left_and_right_position")!!
        // The second entry value is the one this test picks as left, and the assertions below
        // confirm the bar moved there.
        val left = side.entryValues[1].toString()
        // What choosing "left" in the menu does.
        if (side.callChangeListener(left)) side.value = left
        idle()
        assertTrue(bar.isLeftSide)
        // The window's x offset drops to 0 once the bar is on the left side.
        assertEquals(0, (bar.layoutParams as WindowManager.LayoutParams).x)

        // The main switch on the settings screen turns the side bar off: the bar is hidden.
        val main = Robolectric.buildActivity(CalvoVoSettingsActivity::class.java).setup().get()
        idle()
        val mainFragment = main.supportFragmentManager.findFragmentById(ViewIds.rootView) as PreferenceFragmentCompat
        // Only the change listener runs here, and the stored toggle must still follow it to 0.
        mainFragment.findPreference<androidx.preference.SwitchPreferenceCompat>("key_toggle")!!.callChangeListener(false)
        idle()
        assertEquals(0, CalvoVoSettingsValueProxy.getToggleState(app))
        // The same bar object remains, but it is no longer shown.
        assertFalse(bar.isShown)
    }
}

/*
 * Opens the session for the skill declared in the manifest and checks its single result under each
 * toggle state. showBar sets the float bar's flags directly on DisplayDataManager, as the provider
 * tests do.
 */
package com.coloros.smartsidebar

import android.provider.Settings
import app.res.StringIds
import com.oplus.ovoiceskillservice.KeyFilter
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The voice assistant opens a session on the skill that the app's manifest declares: with the
 * side bar toggle on it asks content://com.coloros.sidebar whether the bar is showing and opens
 * it, otherwise it answers with the settings page.
 */
@RunWith(RobolectricTestRunner::class)
class OvoiceSkillActionTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun showBar(visible: Boolean) {
        DisplayDataManager.isFloatBarPermanent = true
        DisplayDataManager.isSystemUiGestureEnable = false
        DisplayDataManager.isCurrentSideBarEnable = visible
    }

    @Test
    fun toggleOnWithTheBarHiddenFails() {
        Settings.Secure.putInt(app.contentResolver, "edge_panel_toggle", 1)
        showBar(false)
        // With the toggle on but the bar hidden, the result fails and carries the no-support text.
        val result = KeyFilter.startDeclaredSession(app)!!.results.single()
        assertFalse(result.success)
        assertEquals(app.getString(StringIds.no_support_float_bar), result.displayText)
    }

    @Test
    fun toggleOffAnswersWithTheSettings() {
        Settings.Secure.putInt(app.contentResolver, "edge_panel_toggle", 0)
        // showBar is not called here: with the toggle off, the answer is the settings page text,
        // and success is true.
        val result = KeyFilter.startDeclaredSession(app)!!.results.single()
        assertTrue(result.success)
        assertEquals(app.getString(StringIds.open_float_bar_setting), result.displayText)
    }
}

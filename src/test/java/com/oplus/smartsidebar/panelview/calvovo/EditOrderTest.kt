/*
 * Saves an edited user list through UserListDataHandlerImpl.onComplete and reads it back through a
 * fresh EntryBeanHelper, comparing items by alias. The save runs on a background pool, so
 * reloadAfterSave rebuilds the helper in a loop until the aliases match or five seconds pass. It
 * then returns whatever it last read, so the assertion shows the mismatch. The test saves twice,
 * the second time in reverse order, so an order that merely equals the default cannot pass.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UserListDataHandlerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Edit mode: the order the user leaves on completing an edit is saved, and the panel's data comes
 * back in that order once everything is loaded again (the panel reopened in a new process).
 */
@RunWith(RobolectricTestRunner::class)
class EditOrderTest {

    private fun reload(): List<String> {
        // Destroying the singleton first makes createAndGetInstance build a new instance that
        // loads from storage, as a new process would.
        EntryBeanHelper.destroyInstance()
        EntryBeanHelper.createAndGetInstance().init(App.sContext)
        return EntryBeanHelper.getActiveInstance()!!.userData.map { it.alias }
    }

    /** The list file is written on the background pool; reload once the saved order is there. */
    private fun reloadAfterSave(expected: List<String>): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        var aliases = reload()
        // Polls every 50 ms; running out of time is not an error here, because the caller's
        // assertEquals reports the last read list.
        while (aliases != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            aliases = reload()
        }
        return aliases
    }

    @Test
    fun completedEditOrderIsKeptAfterReload() {
        val app = RuntimeEnvironment.getApplication()
        PanelTestApps.installToolPackages(app)
        PanelTestApps.install(app, "com.example.mail", "Mail")
        PanelTestApps.install(app, "com.example.maps", "Maps")
        EntryBeanHelper.createAndGetInstance().init(app)
        val helper = EntryBeanHelper.getActiveInstance()!!
        // Two tools plus the example apps Mail and Maps, which gives at least three items; the
        // assertion guards against missing installs.
        val chosen = helper.shownTools.take(2) + helper.shownApps.filter { it.pkg.startsWith("com.example") }
        assertTrue("tools and apps to edit", chosen.size >= 3)
        val handler = UserListDataHandlerImpl()

        handler.onComplete(chosen.map { AppLabelData(it) })
        assertEquals(chosen.map { it.alias }, reloadAfterSave(chosen.map { it.alias }))

        // Reversed from the reloaded list, not from chosen, so the second save starts from what
        // storage returned.
        val reordered = EntryBeanHelper.getActiveInstance()!!.userData.reversed()
        handler.onComplete(reordered.map { AppLabelData(it) })
        assertEquals(reordered.map { it.alias }, reloadAfterSave(reordered.map { it.alias }))
    }
}

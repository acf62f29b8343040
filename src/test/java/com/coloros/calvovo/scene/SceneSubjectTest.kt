/*
 * Subscribes a child-mode subject to the subject manager, flips the global child-mode setting, and
 * checks both the manager's answer and DisplayDataManager's global flag. The helper drains both
 * loopers before the assertions. tearDown destroys the active manager so no subscription survives
 * into the next test.
 */
package com.coloros.calvovo.scene

import android.os.Looper
import android.provider.Settings
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectManager
import com.coloros.calvovo.scene.subjects.ChildModeSubject
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.utils.ThreadUtil
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A scene subject hides the bar while its scene lasts: child mode on makes the side bar globally
 * disabled, child mode off brings it back.
 */
@RunWith(RobolectricTestRunner::class)
class SceneSubjectTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun setChildMode(on: Boolean) {
        Settings.Global.putInt(app.contentResolver, "children_mode_on", if (on) 1 else 0)
        // The settings provider notifies observers of the key, as the system does.
        app.contentResolver.notifyChange(Settings.Global.getUriFor("children_mode_on"), null)
        // Drains the IO looper first and then the main looper, so work the IO step posts to the
        // main thread also runs before the assertions.
        shadowOf(ThreadUtil.mIOHandler.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        CalvoVoSubjectManager.getActiveInstance()?.destroy()
    }

    @Test
    fun childModeHidesTheBarAndRestoresIt() {
        val manager = CalvoVoSubjectManager.createAndGetInstance()
        manager.subscribe(ChildModeSubject(app))
        setChildMode(true)
        assertFalse(manager.isSidebarGlobalEnable())
        assertFalse(DisplayDataManager.isGlobalSideBarEnable)

        setChildMode(false)
        assertTrue(manager.isSidebarGlobalEnable())
        assertTrue(DisplayDataManager.isGlobalSideBarEnable)
    }

    @Test
    fun aSubjectSubscribedAgainStillSeesTheSetting() {
        val manager = CalvoVoSubjectManager.createAndGetInstance()
        val subject = ChildModeSubject(app)
        manager.subscribe(subject)
        manager.unsubscribe(subject)
        // The assertion below passes only if this second subscribe makes the subject react to the
        // setting again.
        manager.subscribe(subject)
        setChildMode(true)
        assertFalse(manager.isSidebarGlobalEnable())
    }
}

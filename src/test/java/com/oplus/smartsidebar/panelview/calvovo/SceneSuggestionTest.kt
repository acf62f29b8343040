/*
 * Runs the flow from scene rules held on a local rules server to the side panel's list. The test
 * registers one entry and one scene on the server and points the feature table at it. It makes a
 * reader app the focused task, then drives the launcher by touches through the notice, a first
 * panel and a second opening. The assertion keeps only the scene-group item types of the panel's
 * user list, so it checks exactly the order and count of title, item and line.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.app.OplusActivityManager
import android.content.ComponentName
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.common.utils.CommonFeatureOption
import com.oplus.app.OplusAppInfo
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserListAdapter
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.permanent.repository.datafusion.OnLineDataFusionManager
import launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import servers.SceneRulesServer

/**
 * Scene suggestions: the resident side keeps the scene rules (fetched from the rules service);
 * when the page in front matches a rule, the panel opened from the bar shows the rule's functions
 * between the entries and the user's items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SceneSuggestionTest {
    /**
     * One server per test instance; stop() shuts it down after each test.
     */
    private val server = SceneRulesServer.start("YOUR_APP_ID", "YOUR_SECRET_KEY")

    @After
    fun stop() {
        Launcher.stop()
        // Clears the faked task state so a later test does not see the reader in front.
        OplusActivityManager.setState(null, null)
        server.stop()
    }

    @Test
    fun panelShowsTheFunctionsOfTheSceneInFront() {
        val app = RuntimeEnvironment.getApplication()
        server.addEntry(2, "Translate", "translate_page", 1, "intent:#Intent;action=android.intent.action.TRANSLATE;end")
        // The scene's last list names the entry's key, linking the two, and its package is the
        // reader's, which is put in front below.
        server.addScene(10, "reading", "com.example.reader", emptyList(), listOf("translate_page"))
        AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar.scene_rules_url", server.baseUrl())
        CommonFeatureOption.sIsSceneSwitchSupport = true
        CalvoVoSettingsValueProxy.setOverlayShowDynamic(app, 1)
        val reader = ComponentName("com.example.reader", "com.example.reader.MainActivity")
        PanelTestApps.install(app, reader.packageName, "Reader")
        // Fakes the running task list and the top activity so scene matching sees the reader's
        // main activity in front.
        OplusActivityManager.setState(listOf(OplusAppInfo().apply {
            windowingMode = 1
            packageName = reader.packageName
            topActivity = reader
        }), reader)
        OnLineDataFusionManager.resetLastUpdatedTime()
        Launcher.start() // the start's poll fetches nothing before the notice is agreed
        Launcher.touch(1200f, 300f, 600f, 300f) // the user notice first
        Launcher.settle()
        Launcher.touch(616f, 2457f, 616f, 2457f) // agreeing opens the panel and fetches the rules
        Launcher.settle()
        // Polls every 50 ms for up to ten seconds until the background fetch has stored scenes.
        // After the deadline the test goes on anyway and fails at the assertion if none arrived.
        val end = System.currentTimeMillis() + 10_000
        while (!OnLineDataFusionManager.hasScenes() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        // The panel opened by agreeing is closed and the tip dismissed, so the next swipe opens a
        // fresh panel after the rules are stored.
        Launcher.touch(200f, 2400f, 200f, 2400f) // closes the panel
        Launcher.settle()
        Launcher.touch(600f, 1500f, 600f, 1500f) // dismisses the bar's tip
        Launcher.settle()

        // Same swipe as the first, from x 1200 to 600 at y 300 px. On this 411dp xxhdpi screen
        // (about 1233 px wide), that is from the right edge toward the middle.
        Launcher.touch(1200f, 300f, 600f, 300f)
        Launcher.settle()

        val list = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!.mUserList
        val adapter = list.adapter as UserListAdapter
        // judgeViewType maps each adapter position to its ViewType; filtering by the SCENE prefix
        // separates the scene group from the entries and the user's items.
        val types = (0 until adapter.itemCount).map { adapter.judgeViewType(it) }
        assertEquals(listOf(ViewType.SCENE_TITLE, ViewType.SCENE_ITEM, ViewType.SCENE_LINE),
            types.filter { it.name.startsWith("SCENE") })
    }
}

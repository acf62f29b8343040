package com.oplus.smartsidebar.permanent.repository.datafusion

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.common.utils.CommonFeatureOption
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.ToolProxy
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.permanent.repository.database.SceneRule
import com.oplus.smartsidebar.permanent.repository.database.ScopeBean
import com.oplus.smartsidebar.permanent.repository.database.ShortcutDisplayBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.content.ComponentName
import servers.SceneRulesServer
import java.util.Locale

/**
 * The scene rules poll, started with the program: signed requests to the rules service (the loopback stand-in, started with
 * the program's placeholder app id and key), the rules stored in Room, and the poll rules (not
 * again within the interval, again when the language changes, nothing stored when refused).
 */
@RunWith(RobolectricTestRunner::class)
class OnLineDataFusionManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    @Test
    fun pollFillsTheSceneTableAndFollowsThePollRules() {
        val server = SceneRulesServer.start("YOUR_APP_ID", "YOUR_SECRET_KEY")
        try {
            server.addEntry(1, "Notes", "notes_tool", 0, "intent:#Intent;action=android.intent.action.VIEW;end")
            server.addEntry(2, "Translate", "translate_page", 1, "intent:#Intent;action=android.intent.action.TRANSLATE;end")
            server.addScene(10, "reading", "com.example.reader", listOf("*"), listOf("translate_page"))
            AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar.scene_rules_url", server.baseUrl())
            CommonFeatureOption.sIsSceneSwitchSupport = true
            CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1)
            Locale.setDefault(Locale.US)
            val scenes = AppDatabase.instance.sceneRuleDao()
            OnLineDataFusionManager.resetLastUpdatedTime()

            launcher.Launcher.start() // the resident side's start polls
            // The scenes are written before the tools: wait for both tables.
            waitFor("the tables") { OnLineDataFusionManager.getStableOnLineTools().isNotEmpty() }
            assertEquals("reading", scenes.getAll().single().sceneName)
            assertEquals("com.example.reader", scenes.getAll().single().scopeDetailList!!.single().pkgName)
            assertEquals(listOf("notes_tool"), OnLineDataFusionManager.getStableOnLineTools().map { it.aliasName })
            assertEquals(1, server.requests().size)

            // Within the six hours nothing is asked; a new language asks again.
            OnLineDataFusionManager.updateIfNeeded("test")
            Thread.sleep(500)
            assertEquals(1, server.requests().size)
            Locale.setDefault(Locale.FRANCE)
            OnLineDataFusionManager.updateIfNeeded("test")
            waitFor("the second request") { server.requests().size == 2 }

            // A refused request stores nothing and keeps the last rules.
            server.setSecret("ROTATED")
            server.addScene(11, "watching", "com.example.video", listOf("*"), listOf("translate_page"))
            OnLineDataFusionManager.resetLastUpdatedTime()
            OnLineDataFusionManager.updateIfNeeded("test")
            waitFor("the refused request") { server.requests().size >= 3 }
            Thread.sleep(500)
            assertTrue(scenes.getAll().none { it.sceneName == "watching" })
        } finally {
            launcher.Launcher.stop()
            Locale.setDefault(Locale.US)
            server.stop()
        }
    }

    /** Reloading the tables tells the panel's side, which puts the stable online tools among its tools. */
    @Test
    fun reloadFromDbGivesThePanelTheStableOnlineTools() {
        EntryBeanHelper.createAndGetInstance().init(app)
        ResidentDataManager.setUiHandler(IUiProcessHandler.Stub.asInterface(ViewDataHandlerImpl.mUiProcessHandler))
        AppDatabase.instance.onlineEntryDao().insertAll(listOf(OnlineEntryBean(id = 1, name = "Notes", aliasName = "notes_tool")))

        OnLineDataFusionManager.updateFromDb()
        waitFor("the online tool") { ToolProxy.getInstance()?.getBean("Online#notes_tool") != null }
        assertNotNull(EntryBeanHelper.getActiveInstance()!!.shownTools.find { it.alias == "Online#notes_tool" })
    }

    /** Two stored rows of the same function (type and alias) count once among the page's scene entries. */
    @Test
    fun sceneEntriesOfTheSameFunctionCountOnce() {
        val scene = SceneRule(id = 10, sceneName = "reading", shortcutFunctionDisplayList = listOf(ShortcutDisplayBean(aliasName = "translate_page")),
            scopeDetailList = listOf(ScopeBean(pkgName = "com.example.reader")))
        OnLineDataFusionManager.buildSceneMap(listOf(scene), listOf(
            OnlineEntryBean(id = 1, name = "Translate", aliasName = "translate_page", functionType = 1),
            OnlineEntryBean(id = 2, name = "Translate page", aliasName = "translate_page", functionType = 1)))

        val config = OnLineDataFusionManager.buildComponentConfig(ComponentName("com.example.reader", "com.example.reader.Main"), null)
        assertEquals(1, (config[OnLineDataFusionManager.KEY_SCENE_ENTRY] as List<*>).size)
    }
}

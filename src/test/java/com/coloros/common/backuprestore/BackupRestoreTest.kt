/*
 * Finds the backup plugin service by its action through the manifest, binds it, and runs backup
 * and restore against one cache folder passed as both config paths. The first test round-trips two
 * settings through the JSON file. The second cuts the backed-up user list short and checks that
 * restore leaves the saved list whole.
 */
package com.coloros.common.backuprestore

import android.app.Service
import android.content.Intent
import android.provider.Settings
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginService
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The backup app binds the plugin service and runs the two plugins that its manifest entry
 * declares: backup writes the settings as one JSON line into
 * Setting/SmartSideBar/smartsidebar.xml of its folder, and restore reads that file back into the
 * settings.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    @Test
    fun backupThenRestoreGivesTheSettingsBack() {
        val root = File(app.cacheDir, "br").absolutePath
        val config = BREngineConfig(root, root)
        Settings.Secure.putInt(resolver, "edge_panel_overlay_show_recent", 0)
        Settings.Secure.putInt(resolver, "edge_panel_concise_mode", 1)

        val host = pluginService()
        assertEquals(1, host.backup(config)!!.getInt("completed_count"))

        val file = File(root, "Setting/SmartSideBar/smartsidebar.xml")
        val json = JSONObject(file.readText().trim()).getJSONObject("edge_panel")
        // Values are stored as strings inside the edge_panel object: 0 is written as "0".
        assertEquals("0", json.getString("edge_panel_overlay_show_recent"))

        // Both settings are flipped, so the restore's effect shows in the asserts below.
        Settings.Secure.putInt(resolver, "edge_panel_overlay_show_recent", 1)
        Settings.Secure.putInt(resolver, "edge_panel_concise_mode", 0)

        assertEquals(1, host.restore(config)!!.getInt("completed_count"))

        assertEquals(0, Settings.Secure.getInt(resolver, "edge_panel_overlay_show_recent"))
        // Both return to the backed-up 0 and 1, not the flipped 1 and 0.
        assertEquals(1, Settings.Secure.getInt(resolver, "edge_panel_concise_mode"))
    }

    @Test
    fun aUserListCutOffInTheBackupLeavesTheSavedListAlone() {
        val root = File(app.cacheDir, "br-cut").absolutePath
        val config = BREngineConfig(root, root)
        val dir = File(app.filesDir, "edge_panel").path
        val apps = listOf("com.example.mail", "com.example.maps").map {
            EntryBean.Factory.createSimpleBean(it, it, EntryBean.Type.APP, false)
        }
        // Two app entries are saved first, so the test can tell a kept list from one replaced by
        // the cut backup.
        CalvoVoFileUtil.getInstance().writeUserBeans(dir, "coloros_ep_entry_user.xml", apps, 1)

        val host = pluginService()
        host.backup(config)
        // The backup's user list stops inside its second item, as one that was not written out.
        val userList = File(root, "Setting/SmartSideBar/userlist.xml")
        val text = userList.readText()
        // The inner indexOf finds the end of the first item, and the outer one finds the next
        // item's start. Adding 10 keeps part of that item's tag: with </item> at 120 and the next
        // <item at 128, the text is cut at 138.
        userList.writeText(text.substring(0, text.indexOf("<item", text.indexOf("</item>")) + 10))

        host.restore(config)
        // The user list is restored on the IO thread; this runs after it.
        val restored = CountDownLatch(1)
        ThreadUtil.mIOHandler.post { restored.countDown() }
        // Messages on one looper run in order, so the countdown runs after the restore's queued
        // work; the wait is capped at 5 s.
        restored.await(5, TimeUnit.SECONDS)

        val saved = File(dir, "coloros_ep_entry_user.xml").readText()
        // Both apps remain, so a list that ends inside an item replaces nothing; on failure the
        // message prints the file.
        assertTrue(saved, saved.contains("com.example.mail") && saved.contains("com.example.maps"))
    }

    /** The plugin service as the backup app binds it: found by its action, through the manifest. */
    private fun pluginService(): BRPluginService.PluginBinder {
        val intent = Intent("com.oplus.br.PluginService").setPackage(app.packageName)
        // single() fails unless exactly one service in the package answers the action.
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        // create() runs the service's onCreate before onBind, as a real bind would.
        val service = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create().get()
        return service.onBind(intent) as BRPluginService.PluginBinder
    }
}

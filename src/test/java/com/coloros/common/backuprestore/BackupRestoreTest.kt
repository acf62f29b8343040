package com.coloros.common.backuprestore

import android.app.Service
import android.content.Intent
import android.provider.Settings
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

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
        assertEquals("0", json.getString("edge_panel_overlay_show_recent"))

        Settings.Secure.putInt(resolver, "edge_panel_overlay_show_recent", 1)
        Settings.Secure.putInt(resolver, "edge_panel_concise_mode", 0)

        assertEquals(1, host.restore(config)!!.getInt("completed_count"))

        assertEquals(0, Settings.Secure.getInt(resolver, "edge_panel_overlay_show_recent"))
        assertEquals(1, Settings.Secure.getInt(resolver, "edge_panel_concise_mode"))
    }

    /** The plugin service as the backup app binds it: found by its action, through the manifest. */
    private fun pluginService(): BRPluginService.PluginBinder {
        val intent = Intent("com.oplus.br.PluginService").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create().get()
        return service.onBind(intent) as BRPluginService.PluginBinder
    }
}

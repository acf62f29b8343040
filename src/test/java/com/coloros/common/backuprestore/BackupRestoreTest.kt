package com.coloros.common.backuprestore

import android.os.Bundle
import android.provider.Settings
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The backup app drives the two plugins: backup writes the settings as one JSON line into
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

        val backup = SideBarSettingsBackupPlugin()
        val backupHandler = BRPluginHandler()
        backup.onCreate(app, backupHandler, config)
        backup.onPrepare(Bundle())
        backup.onBackup(Bundle())
        backup.onDestroy(Bundle())

        val file = File(root, "Setting/SmartSideBar/smartsidebar.xml")
        val json = JSONObject(file.readText().trim()).getJSONObject("edge_panel")
        assertEquals("0", json.getString("edge_panel_overlay_show_recent"))
        assertEquals(1, backupHandler.progress.last().getInt("completed_count"))

        Settings.Secure.putInt(resolver, "edge_panel_overlay_show_recent", 1)
        Settings.Secure.putInt(resolver, "edge_panel_concise_mode", 0)

        val restore = SideBarSettingsRestorePlugin()
        restore.onCreate(app, BRPluginHandler(), config)
        assertTrue(restore.onPrepare(Bundle())!!.getInt("max_count") == 1)
        restore.onRestore(Bundle())
        restore.onDestroy(Bundle())

        assertEquals(0, Settings.Secure.getInt(resolver, "edge_panel_overlay_show_recent"))
        assertEquals(1, Settings.Secure.getInt(resolver, "edge_panel_concise_mode"))
    }
}

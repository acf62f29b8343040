/*
 * Sets three side bar settings away from their defaults, finds the recovery service by its action
 * in the manifest, binds it, calls recovery, then checks each setting against its default.
 */
package com.coloros.common.recoverysettings

import android.app.Service
import android.content.Intent
import android.provider.Settings
import com.coloros.commons.service.RecoveryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The system's "reset settings" binds the recovery service and asks it to recover: the side bar
 * settings return to their defaults.
 */
@RunWith(RobolectricTestRunner::class)
class RecoverySettingsServiceTest {

    @Test
    fun recoveryResetsTheSettings() {
        val app = RuntimeEnvironment.getApplication()
        val resolver = app.contentResolver
        Settings.Secure.putInt(resolver, "edge_panel_toggle", 0)
        Settings.Secure.putInt(resolver, "edge_panel_concise_mode", 1)
        Settings.Secure.putInt(resolver, "sidebar_declaration", 1)

        // Found by its action, as the reset service binds it.
        val intent = Intent("com.oplus.recoverysettings.RECOVERY_SETTINGS").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        // single() requires exactly one service for the action; create() runs onCreate before
        // onBind.
        val binder = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create().get()
            .onBind(intent) as RecoveryService.LocalBinder
        assertTrue(binder.recovery())

        assertEquals(1, Settings.Secure.getInt(resolver, "edge_panel_toggle"))
        assertEquals(0, Settings.Secure.getInt(resolver, "edge_panel_concise_mode"))
        // getInt without a default throws when the key is missing, so -1 here is a value recovery
        // wrote, not an absent key.
        assertEquals(-1, Settings.Secure.getInt(resolver, "sidebar_declaration"))
    }
}

/*
 * Checks that starting PriorityService in the foreground meets the platform's foreground-service
 * rules. The test requests the start and drives the queued start intent through Robolectric's
 * service controller. It then compares the type the service went foreground with against the type
 * declared for it and against the permissions the package requests.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The file bag's foreground start of PriorityService passes Android 14's checks: the type it
 * starts with is declared for the service, with the permissions that type needs.
 */
@RunWith(RobolectricTestRunner::class)
class PriorityServiceTest {
    @Test
    fun foregroundStartUsesADeclaredTypeAndPermissions() {
        val app = RuntimeEnvironment.getApplication()
        // The toggle is put in a known state before the start request, so the result does not
        // depend on a setting left by another test.
        CalvoVoSettingsValueProxy.setToggleState(app, 0)
        PriorityService.startService()
        // startService only queues an intent under Robolectric; the test takes that intent and
        // builds the service with it, so onCreate and onStartCommand run on what the app actually
        // sent.
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(PriorityService::class.java, start).create().startCommand(0, 1).get()
        val type = service.foregroundServiceType
        // A zero type means no foreground type was in effect after the start command ran.
        assertTrue(type != 0)

        val pm = app.packageManager
        val declared = pm.getServiceInfo(ComponentName(app, PriorityService::class.java), 0).foregroundServiceType
        // Every bit of the used type must also be declared: declared 0b101 and used 0b100 gives
        // 0b100, equal; used 0b110 would give 0b100, not equal.
        assertEquals(type, declared and type)
        val permissions = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        assertTrue(permissions.containsAll(listOf(Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)))
    }
}

package com.oplus.smartsidebar.panelview.calvovo.utils

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import com.coloros.common.App
import com.oplus.aiunit.core.AIUnitService
import com.oplus.aiunit.core.b_2
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The AI function check goes through the AI unit toolkit: a function counts as available only when
 * the AI unit service is on the device and has the function switched on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AIUnitUtilTest {

    @Test
    fun functionIsAvailableOnlyWithTheServiceAndTheUnitOn() {
        val app = RuntimeEnvironment.getApplication()
        App.sContext = app
        AIUnitService.setUnitEnabled("ocr", true)
        assertFalse(AIUnitUtil.isAiUnitFunctionAvailable("ocr"))

        val service = ComponentName(app, AIUnitService::class.java)
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(b_2.ACTION_AI_UNIT))
        assertTrue(AIUnitUtil.isAiUnitFunctionAvailable("ocr"))
        assertFalse(AIUnitUtil.isAiUnitFunctionAvailable("summary"))
    }
}

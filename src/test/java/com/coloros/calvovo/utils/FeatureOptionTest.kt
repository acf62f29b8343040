/*
 * Loads both option classes, changes the feature tables and loads again, since each flag keeps the
 * value read at load time. The first load shows the defaults. clearFeatures resets both app
 * entries and disables the fold feature, so later tests start from the defaults.
 */
package com.coloros.calvovo.utils

import com.coloros.common.utils.CommonFeatureOption
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Feature flags come from the device's feature tables (the app-feature provider and the framework
 * feature config) when the options load.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureOptionTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clearFeatures() {
        AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar_disable", null)
        AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar.confidential_file_dock", null)
        OplusFeatureConfigManager.getInstance().disableFeature("oplus.hardware.type.fold")
    }

    @Test
    fun optionsFollowTheFeatureTables() {
        CalvoVoFeatureOption.loadFeatureOption(app)
        CommonFeatureOption.loadFeatureOption(app)
        // With no entries set, edge panel support is on, and both the file dock shield and fold
        // are off.
        assertTrue(CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT)
        assertFalse(CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK)
        assertFalse(CommonFeatureOption.sIsFoldScreen)

        // Setting the disable entry to true turns support off; the other two entries turn their
        // flags on.
        AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar_disable", "true")
        AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar.confidential_file_dock", "true")
        OplusFeatureConfigManager.getInstance().enableFeature("oplus.hardware.type.fold")
        // Without reloading, the flags would still hold the first load's values.
        CalvoVoFeatureOption.loadFeatureOption(app)
        CommonFeatureOption.loadFeatureOption(app)
        assertFalse(CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT)
        assertTrue(CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK)
        assertTrue(CommonFeatureOption.sIsFoldScreen)
    }
}

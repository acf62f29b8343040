package com.oplus.smartsidebar.panelview.calvovo

import android.app.Application
import android.provider.Settings
import app.res.RecommendKeyParts
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecommendApiHelper
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecommendDbHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import servers.RecommendServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Recommended apps are fetched from the service (the loopback stand-in named by the setting),
 * kept in the database, and put first among the recent apps; a second fetch within two hours does
 * not reach the service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendedAppsTest {
    private val server = RecommendServer.start()

    @After
    fun stop() = server.stop()

    private fun fetch() {
        val done = CountDownLatch(1)
        RecommendApiHelper.getRecommendedRules { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun fetchedRecommendationLeadsTheRecentApps() {
        val app = RuntimeEnvironment.getApplication()
        App.sContext = app
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "panel-test-device")
        Settings.Global.putString(app.contentResolver, RecommendKeyParts.KEY_RECOMMEND_URL, server.baseUrl())
        PanelTestApps.install(app, "com.example.mail", "Mail")
        PanelTestApps.install(app, "com.example.shop", "Shop", viewScheme = "shopdemo")
        server.addApp("com.example.shop", "Shop", 1, "shopdemo://deal", 3)

        fetch()
        fetch()

        assertEquals(1, server.requests().size)
        assertEquals("panel-test-device", server.requests()[0]["duid"])
        val recent = listOf(
            AppLabelData(EntryBean.Factory.createRecentAppBean("Mail", "com.example.mail")),
            AppLabelData(EntryBean.Factory.createRecentAppBean("Shop", "com.example.shop"))
        )
        val shown = RecommendDbHelper.matchRecentApp(recent)
        assertEquals("com.example.shop", shown[0].entryBean?.pkg)
        assertEquals("shopdemo://deal", shown[0].ruleInfo?.jumpUrl)
    }
}

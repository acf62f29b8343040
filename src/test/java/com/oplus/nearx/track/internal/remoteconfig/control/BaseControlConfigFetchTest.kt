package com.oplus.nearx.track.internal.remoteconfig.control

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.heytap.nearx.tangramconfig.bean.ConfigState
import com.heytap.nearx.tangramconfig.bean.QueryParams
import com.heytap.nearx.tangramconfig.impl.QueryExecutor
import com.heytap.nearx.tangramconfig.impl.ResultAdapter
import com.heytap.nearx.tangramconfig.server.ConfigServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * The track SDK's remote-config control fetches its configs through the config SDK from the config
 * server (the loopback stand-in), stores them in its config folder and answers queries from them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseControlConfigFetchTest {
    private val server = ConfigServer()

    @After
    fun stopServer() = server.stop()

    @Test
    fun updateFetchesStoresAndQueriesTheConfig() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        server.putConfig("track_p1", "upload_rules", 3, "[{\"event\":\"app_crash\",\"upload\":true}]")
        server.start()

        val control = object : BaseControl(0L, "track_p1", "CN") {
            override fun getTagList() = listOf("upload_rules")
        }
        assertTrue(control.tangramConfigCtrl.updateNow())

        val trace = control.tangramConfigCtrl.getConfigTrace("upload_rules")
        val deadline = System.currentTimeMillis() + 10_000
        while (!ConfigState.isUpdated(trace.state()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals(3, trace.version)
        assertTrue(File(trace.filePath).isFile)

        val rows = QueryExecutor.create<Any>(control.tangramConfigCtrl, "upload_rules", false)
            .query<List<*>>(QueryParams("upload_rules", List::class.java), ResultAdapter.getAdapter())!!
        assertEquals("app_crash", (rows.single() as JSONObject).getString("event"))
    }
}

/*
 * Drives the assistant content provider through ContentResolver.call and checks both the reply
 * bundle and the settings it writes. Each test sets the side bar toggle itself. The policy value
 * is cleared after every test, so a forced mode cannot carry into the next.
 */
package com.coloros.calvovo.api

import android.net.Uri
import android.os.Bundle
import android.os.oplusdevicepolicy.OplusDevicepolicyManager
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The assistant calls content://com.coloros.sidebar.assistant: each method is gated by the policy
 * force control and the side bar toggle, and answers with the reply codes the provider builds
 * (apiproxy_biz_code 0 = done, 1 = refused, with the reason as text).
 */
@RunWith(RobolectricTestRunner::class)
class AssistantProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.coloros.sidebar.assistant")

    /**
     * The !! makes a null reply fail the test at once.
     */
    private fun call(method: String, extras: Bundle? = null): Bundle =
        app.contentResolver.call(uri, method, null, extras)!!

    private fun setToggle(on: Boolean) =
        Settings.Secure.putInt(app.contentResolver, "edge_panel_toggle", if (on) 1 else 0)

    @After
    fun clearPolicy() {
        OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", null)
    }

    @Test
    fun settingInfoIsWrittenAndTheSuccessTextReturned() {
        setToggle(true)
        // The four '#'-separated parts give the table, type, key and value, as the assertion on
        // the written setting confirms.
        val reply = call("open_recent_app_switch", Bundle().apply {
            putString("setting_info", "Secure#Int#edge_panel_overlay_show_recent#0")
            putString("success_feed_back", "done")
        })
        assertEquals(0, Settings.Secure.getInt(app.contentResolver, "edge_panel_overlay_show_recent", -1))
        assertEquals(0, reply.getInt("apiproxy_biz_code"))
        assertEquals("done", reply.getString("apiproxy_biz_text"))

        // The query reads back the value just written: status 0, with open_recent_app_switch named
        // as the call that turns it on.
        val query = call("query_sidebar_show_recent_app_settings")
        assertEquals(1, query.getInt("apiproxy_biz_ui_card_type"))
        assertEquals(0, query.getInt("apiproxy_biz_switch_status"))
        assertEquals("open_recent_app_switch", query.getString("apiproxy_biz_switch_open_api"))
    }

    @Test
    fun settingInfoWithoutFourPartsWritesNothing() {
        setToggle(true)
        call("open_recent_app_switch", Bundle().apply {
            // Only three parts and no value, so the key must stay unset; getString gives null for
            // a key never written.
            putString("setting_info", "Secure#Int#edge_panel_overlay_show_recent")
        })
        assertNull(Settings.Secure.getString(app.contentResolver, "edge_panel_overlay_show_recent"))
    }

    @Test
    fun forcedPolicyRefusesTheSwitchAndToggleOffRefusesOthers() {
        // The policy alone decides here, since the toggle is not set in this part.
        OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "2")
        val forced = call("open_sidebar_switch")
        assertEquals(1, forced.getInt("apiproxy_biz_code"))
        assertEquals("抱歉，暂不支持设置智能侧边栏开关", forced.getString("apiproxy_biz_text"))

        // Policy 0 no longer refuses, so turning the toggle off brings out the toggle's own
        // refusal text.
        OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "0")
        setToggle(false)
        val off = call("query_sidebar_show_recent_app_settings")
        assertEquals(1, off.getInt("apiproxy_biz_code"))
        assertEquals("请先开启智能侧边栏总开关。", off.getString("apiproxy_biz_text"))
    }
}

package com.oplus.smartsidebar.panelview.calvovo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.OplusPowerManager
import android.view.View
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.ovoiceskillservice.KeyFilter
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.notice.UserKnowNotice
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.utils.UiProcessPriorityUtil
import launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the program's start: the first drag on the bar shows the user notice and no panel, and
 * agreeing opens the panel; a transfer in the UI process has the resident side bind
 * PriorityService (raising the UI process) and unbind it when the transfer ends; recent apps
 * turned off while the panel shows leave it working; in edit mode a hold moves an item. The host's
 * events: the system's package broadcasts change the app list and its dismiss broadcast closes
 * the panel; the voice skill opens it and the screen turning off closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelGateTest {

    @After
    fun stop() {
        Launcher.stop()
        // The panel ends with the process, as the bar does in Launcher.stop.
        ViewDataHandlerImpl.mPanelMainView = null
    }

    private fun dragBar() {
        Launcher.touch(1200f, 300f, 600f, 300f)
        Launcher.settle()
    }

    @Test
    fun firstOpenShowsTheNoticeAndAgreeingOpensThePanel() {
        Launcher.start()
        dragBar()
        assertTrue("user notice shown", NoticeManager.isAnyNoticeShowing())
        assertNotEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)

        Launcher.touch(616f, 2457f, 616f, 2457f) // the notice's agree button
        Launcher.settle()
        assertFalse(NoticeManager.isAnyNoticeShowing())
        assertEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)
    }

    @Test
    fun noticeShownAgainAfterARefusalAnswersItsNewCaller() {
        Launcher.start()
        dragBar()
        Launcher.touch(616f, 2603f, 616f, 2603f) // the notice's disagree button
        Launcher.settle()
        Launcher.touch(777f, 1563f, 777f, 1563f) // "Exit" on the basic-functions notice
        Launcher.settle()
        assertFalse(NoticeManager.isAnyNoticeShowing())

        var result = 0
        NoticeManager.showUserKnowDialog { result = it } // as the settings' cloud sync switch asks
        Launcher.settle()
        Launcher.touch(616f, 2457f, 616f, 2457f) // agree
        Launcher.settle()
        assertEquals(UserKnowNotice.ONCLICK_AGREE_EVENT, result)
    }

    @Test
    fun transferBindsPriorityServiceUntilItEnds() {
        Launcher.start()
        dragBar() // the resident side binds UIService
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val connection = UiProcessPriorityUtil.priorityServiceConnection

        ViewDataHandlerImpl.toUpdateSingleState(SingleStateType.UI_PROCESS_PRIORITY_STATE, true)
        Launcher.settle()
        assertTrue(app.boundServiceConnections.contains(connection))

        ViewDataHandlerImpl.toUpdateSingleState(SingleStateType.UI_PROCESS_PRIORITY_STATE, false)
        Launcher.settle()
        assertTrue(app.unboundServiceConnections.contains(connection))
    }

    @Test
    fun recentAppsOffLeavesAWorkingPanel() {
        val app = RuntimeEnvironment.getApplication()
        CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1) // the notice was agreed before
        CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
        Launcher.start()
        dragBar()
        // The voice assistant turns recent apps off while the panel shows.
        app.contentResolver.call(Uri.parse("content://com.coloros.sidebar.assistant"),
            "close_recent_app_switch", null, Bundle().apply { putString("setting_info", "Secure#Int#edge_panel_overlay_show_recent#0") })
        Launcher.settle()
        val panel = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!
        val dock = panel.findViewHolder(ViewType.TRANSFER_DOCK_ENTER)!!.itemView
        assertEquals(View.VISIBLE, dock.findViewById<View>(ViewIds.transfer_dock_divider)!!.visibility)
        assertEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)
    }

    @Test
    fun systemBroadcastsReachTheApp() {
        Launcher.start()
        dragBar()
        Launcher.touch(616f, 2457f, 616f, 2457f)
        fun apps() = EntryBeanHelper.getActiveInstance()?.allAppListForApp?.map { it.pkg }.orEmpty()
        settleUntil { "com.example.maps" in apps() }
        assertEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)

        Launcher.broadcast(Intent.ACTION_PACKAGE_ADDED, "data=package:com.example.music")
        Launcher.broadcast(Intent.ACTION_PACKAGE_REMOVED, "data=package:com.example.maps")
        settleUntil { "com.example.maps" !in apps() && "com.example.music" in apps() }
        assertTrue(apps().toString(), "com.example.music" in apps() && "com.example.maps" !in apps())

        Launcher.broadcast("com.oplus.smartsidebar.action.DismissExpandingPanel", "")
        Launcher.settle()
        assertNotEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)
    }

    /** In edit mode a long press and drag moves a tool: the first goes below the third. */
    @Test
    fun holdInTheEditPanelMovesAnItem() {
        Launcher.start()
        dragBar()
        Launcher.touch(616f, 2457f, 616f, 2457f) // the notice's agree button
        Launcher.settle()
        Launcher.touch(860f, 960f, 860f, 960f) // Edit; the list beside the panel narrows
        Launcher.settle()
        val main = ViewDataHandlerImpl.mPanelMainView!!
        // The screen shows the panel, so what the press changes asks for a frame.
        main.draw(Canvas(Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)))
        Launcher.touch(860f, 486f, 860f, 880f, true)
        Launcher.settle()
        val list = main.mPanel!!.mUserList
        val tools = (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
            .mapNotNull { it.getTag(ViewIds.text_label) as? String }
        assertEquals(listOf("screen_record", "quick_notes", "screen_shot"), tools.take(3))
    }

    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        do Launcher.settle() while (!condition() && System.currentTimeMillis() < end)
    }

    @Test
    fun voiceSkillOpensAndScreenOffClosesThePanel() {
        Launcher.start()
        KeyFilter.startDeclaredSession(RuntimeEnvironment.getApplication())
        Launcher.settle()
        assertEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)
        OplusPowerManager.setScreenOn(false)
        Launcher.settle()
        assertNotEquals(PanelMainView.State.EDGE_PANEL_SHOWING, ViewDataHandlerImpl.mPanelMainView?.mState)
    }
}

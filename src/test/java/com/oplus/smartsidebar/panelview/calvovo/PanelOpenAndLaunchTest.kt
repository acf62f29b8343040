package com.oplus.smartsidebar.panelview.calvovo

import app.res.ViewIds
import android.content.ComponentName
import android.content.Intent
import android.content.ClipDescription
import android.graphics.Rect
import android.view.DragEvent
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.app.usage.UsageStatsManager
import android.provider.Settings
import app.res.RecommendKeyParts
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import servers.RecommendServer
import com.coloros.common.App
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.utils.getCommonAnimator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import com.oplus.zoomwindow.OplusZoomWindowManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The resident side binds UIService and asks it (IUiProcessHandler.showScalePanelFromRect) to
 * open the panel from the bar's rect: the panel's window shows the user's tools and apps, and a tap
 * on an app or a tool starts it.
 */
@RunWith(RobolectricTestRunner::class)
class PanelOpenAndLaunchTest {

    /** The panel ends with the process: a panel left open would take the next test's open as a repeat. */
    @After
    fun stop() {
        ViewDataHandlerImpl.mPanelMainView = null
    }

    private fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    /** Settles until the condition holds (steps are posted; a busy machine takes longer). */
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        do settle() while (!condition() && System.currentTimeMillis() < end)
    }

    /** The resident side binds UIService and opens the panel from the bar's rect. */
    private fun openPanel(): PanelMainView {
        val app = RuntimeEnvironment.getApplication()
        PanelTestApps.installToolPackages(app)
        PanelTestApps.install(app, "com.example.mail", "Mail")
        val service = Robolectric.buildService(UIService::class.java).create().get()
        val handler = IUiProcessHandler.Stub.asInterface(service.onBind(Intent()))
        settleUntil { ViewDataHandlerImpl.mPanelMainView?.isAttachedToWindow == true }
        val main = ViewDataHandlerImpl.mPanelMainView
        assertNotNull("panel window created", main)
        assertTrue(main!!.isAttachedToWindow)

        handler.showScalePanelFromRect(1f, SingleStateType.PANEL_SHOW_STATE, true, Rect(0, 800, 24, 1000), 300)
        settleUntil { (main.mPanel?.mUserList?.childCount ?: 0) > 0 }
        return main
    }

    /**
     * The user opens the given apps in order (the last most recently; an app paired with a scheme
     * also opens links of it), then the panel is opened through the UI service. Gives a reader of
     * the recent row's two labels.
     */
    private fun openPanelAfterUsing(labels: List<String>, linkScheme: Pair<String, String>? = null): () -> List<String>? {
        val app = RuntimeEnvironment.getApplication()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        labels.forEachIndexed { i, label ->
            val pkg = "com.example." + label.lowercase()
            PanelTestApps.install(app, pkg, label, viewScheme = linkScheme?.takeIf { it.first == label }?.second)
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 10 + i).setLastTimeUsed(now - 10 + i)
                .setLastTimeVisible(now - 10 + i).build())
        }
        val service = Robolectric.buildService(UIService::class.java).create().get()
        val handler = IUiProcessHandler.Stub.asInterface(service.onBind(Intent()))
        settleUntil { ViewDataHandlerImpl.mPanelMainView?.isAttachedToWindow == true }
        handler.showScalePanelFromRect(1f, SingleStateType.PANEL_SHOW_STATE, true, Rect(0, 800, 24, 1000), 300)
        val list = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!.mUserList
        return {
            (0 until list.childCount).mapNotNull { list.getChildViewHolder(list.getChildAt(it)) as? RecentAppViewHolder }
                .map { listOf(it.mainRecentLabel1.text.toString(), it.mainRecentLabel2.text.toString()) }.firstOrNull()
        }
    }

    @Test
    fun barOpensPanelWithUserItemsAndTapStartsApp() {
        val app = RuntimeEnvironment.getApplication()
        val main = openPanel()

        val panel = main.mPanel!!
        val types = (0 until panel.mUserList.adapter!!.itemCount).map {
            (panel.mUserList.adapter as com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserListAdapter)
                .judgeViewType(it)
        }
        assertTrue("user items shown: $types", types.count { it == ViewType.USER_APP } > 0)
        assertTrue(types.contains(ViewType.ALL_ICON))

        // Apps that the zoom-window service refuses start as a normal activity.
        OplusZoomWindowManager.getInstance().setUnsupportedPackages(setOf("com.example.mail"))
        val bean = com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
            .getActiveInstance()!!.shownApps.first { it.pkg == "com.example.mail" }
        ViewDataHandlerImpl.mUserDataHandler!!.onItemClick(AppLabelData(bean))
        settle()
        val started = shadowOf(app).nextStartedActivity
        println("started: $started")
        assertEquals(ComponentName("com.example.mail", "com.example.mail.MainActivity"), started?.component)

        // A tap on a tool's item in the user list starts its own screen (here the screen recorder).
        val list = panel.mUserList
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.getTag(ViewIds.text_label) == "screen_record" }
            .performClick()
        settle()
        val tool = shadowOf(app).nextStartedActivity
        println("started: $tool")
        assertEquals("com.oplus.screenrecorder", tool?.component?.packageName)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A tool's cell draws its icon into a rectangle of the size the cell lays its icon out at. */
    @Test
    fun toolCellDrawsItsIcon() {
        val list = openPanel().mPanel!!.mUserList
        val icon = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.getTag(ViewIds.text_label) == "screen_shot" }
            .requireViewById<CombinedImageView>(ViewIds.img_icon)
        assertEquals(Rect(0, 0, icon.width, icon.height), icon.mShowImageRect)
        assertTrue(!icon.mShowImageRect.isEmpty)
    }

    /**
     * A long press on an item of the panel's list starts a system drag of it (to split the screen);
     * when the drag reaches the panel, the list stops scrolling and the panel narrows for the drag.
     */
    @Test
    fun dragOfAPanelItemStopsTheListScrollAndNarrowsThePanel() {
        val main = openPanel()
        val list = main.mPanel!!.mUserList
        list.smoothScrollBy(0, 400)
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, list.scrollState)

        val item = list.getChildAt(0)
        val started = DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 10f, 10f, 0f, 0f, 0, item,
            ClipDescription("smart_split", arrayOf(ClipDescription.MIMETYPE_TEXT_INTENT)), null, null, null, false)
        main.dispatchDragEvent(started)
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.scrollState)
        assertEquals(2, main.mDragAndDropState)
    }

    /**
     * The recent row shows the used apps; once the recommended apps have come from the service,
     * the recommended one leads it (the second list replaces the first, with its animation).
     */
    @Test
    fun recentRowShowsTheRecommendedAppFirst() {
        val app = RuntimeEnvironment.getApplication()
        val server = RecommendServer.start()
        try {
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "panel-test-device")
            Settings.Global.putString(app.contentResolver, RecommendKeyParts.KEY_RECOMMEND_URL, server.baseUrl())
            CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
            server.addApp("com.example.shop", "Shop", 1, "shopdemo://deal", 3)
            val recent = openPanelAfterUsing(listOf("Mail", "Maps", "Shop", "News", "Music"), "Shop" to "shopdemo")
            settleUntil { recent() == listOf("Shop", "Music") }

            assertEquals(listOf("Shop", "Music"), recent())
            assertEquals(1, server.requests().size)
        } finally {
            server.stop()
        }
    }

    /** With only two used apps (no default recents installed), the recent row still shows both. */
    @Test
    fun recentRowShowsTwoUsedApps() {
        val recent = openPanelAfterUsing(listOf("Mail", "Maps"))
        settleUntil { recent() == listOf("Maps", "Mail") }

        assertEquals(listOf("Maps", "Mail"), recent())
    }

    /**
     * A rebuild of the panel (a theme or language change) ends the animation that the old panel's
     * list was running and keeps no animator for its views.
     */
    @Test
    fun rebuildEndsTheOldPanelsListAnimation() {
        val listPanel = openPanel().mPanel!!.mUserListPanel
        val animator = getCommonAnimator(listPanel)!!.apply { setIntValues(0, 100); duration = 10_000; start() }
        ViewDataHandlerImpl.rebuildView()
        assertFalse(animator.isRunning)
        assertNotSame(animator, getCommonAnimator(listPanel))
    }
}

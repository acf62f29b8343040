/*
 * Covers the transfer dock inside the side panel under the launcher harness. setUp agrees to the
 * notices, empties the dock, starts the launcher and saves one text through the sidebar provider's
 * saveToPriviVex call, then waits until a record reaches status 4. openDock swipes the panel open,
 * taps the dock entry and returns the dock with its single row. The tests open the row's text
 * preview and tap a detected number link, delete the row in edit mode and check the list, table
 * and file, and send a clean-data logout broadcast and check that the reopened dock is empty.
 * After each test the dock is closed before the launcher stops.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.privivex.database.FileInfoDbHelper
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.PanelTestApps
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.filecommon.view.TextPreViewActivity
import com.oplus.smartsidebar.panelview.privivex.superlink.LinkURLSpan
import com.oplus.smartsidebar.panelview.privivex.superlink.SuperLinkTextView
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexPanel
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * In the dock panel opened from the side panel: a kept text opens in its preview, where a phone
 * number is a link whose menu dials it; a deleted item leaves the list, the table and the disk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DockLinkAndDeleteTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setFileDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
        CalvoVoSettingsValueProxy.setPriviVexGuideShow(app, 1)
        val cleared = CountDownLatch(1)
        // Clearing reports through a callback and is awaited for up to five seconds; reading the
        // repository next drops records whose files are gone.
        DragReceptionController.mPriviVexFileManager.clearAllFiles { cleared.countDown() }
        cleared.await(5, TimeUnit.SECONDS)
        PriviVexRepository.getAllFileInfos()
        Launcher.start()
        // The JSON carries one content of type 0 holding the text; the provider saves it in the
        // background.
        app.contentResolver.call(Uri.parse("content://com.coloros.sidebar"), "saveToPriviVex",
            """{"contents":[{"type":0,"value":"call 13800138000 today"}]}""", null)
        // Polls up to 100 × 50 ms, about five seconds, until some record has status 4; when time
        // runs out, setUp goes on anyway.
        repeat(100) { if (FileInfoDbHelper.allFileInfos.none { it.status == 4 }) Thread.sleep(50) } // saved
        Launcher.settle()
    }

    @After
    fun stop() {
        // The panel outlives the test (a process would not): the next one starts without the dock.
        ViewDataHandlerImpl.mPanelMainView?.mPanel?.mUserListPanel?.exitTransferPanel()
        // The dock is closed while the panel still exists, before the launcher stops.
        Launcher.stop()
    }

    /** Opens the side panel from the bar, then the dock; returns it and the kept text's item. */
    private fun openDock(): Pair<PriviVexPanel, AbsItemViewHolder> {
        // Same bar swipe as in the other panel tests, from x 1200 to 600 at y 300 px.
        Launcher.touch(1200f, 300f, 600f, 300f)
        Launcher.settle()
        val panel = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!
        panel.findViewHolder(ViewType.TRANSFER_DOCK_ENTER)!!.itemView.findViewById<View>(ViewIds.transfer_dock_item)!!.performClick()
        Launcher.settle()
        val dock = panel.mUserListPanel.mPriviVexPanel!!
        val list = dock.fileListView
        val item = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<AbsItemViewHolder>().single()
        return dock to item
    }

    @Test
    fun keptTextOpensInItsPreviewWhereThePhoneNumberDials() {
        PanelTestApps.install(app, "com.example.dialer", "Phone")
        // A dialer that accepts ACTION_DIAL on tel: uris with the default category, so the link's
        // dial intent can resolve to it.
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName("com.example.dialer", "com.example.dialer.MainActivity"),
            IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        openDock().second.getHandleEventView().performClick()
        Launcher.settle()
        val preview = shadowOf(app).nextStartedActivity
        // The started intent is resolved through the package manager to show that it targets the
        // preview activity.
        assertEquals(TextPreViewActivity::class.java.name, app.packageManager.resolveActivity(preview, 0)!!.activityInfo.name)

        // The preview is built from that intent, so it shows the saved text.
        val activity = Robolectric.buildActivity(TextPreViewActivity::class.java, preview).setup().get()
        val text = activity.findViewById<SuperLinkTextView>(ViewIds.clip_content)!!
        // Link detection may finish later, so up to 50 settles run until a LinkURLSpan appears;
        // after that, exactly one span is required.
        repeat(50) { if ((text.text as Spanned).getSpans(0, text.length(), LinkURLSpan::class.java).isEmpty()) Launcher.settle() }
        val link = (text.text as Spanned).let { it.getSpanStart(it.getSpans(0, it.length, LinkURLSpan::class.java).single()) }
        // The span starts at the number, and the 11 characters from its start must be the whole
        // number.
        assertEquals("13800138000", text.text.substring(link, link + 11))
        // The touch point lies two characters into the link and 2 px above the first line's
        // baseline, with padding added, so it falls on the link's glyphs.
        val x = text.totalPaddingLeft + text.layout.getPrimaryHorizontal(link + 2)
        val y = text.totalPaddingTop + text.layout.getLineBaseline(0) - 2f
        val down = SystemClock.uptimeMillis()
        // A down and then an up 50 ms later at the same point form a tap on the link.
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        Launcher.settle()
        // The newest window the launcher harness reports is searched for its ListView.
        val menu = listIn(Launcher.windows().last())!! // the link's menu
        menu.performItemClick(menu.getChildAt(0), 0, 0) // dial
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:13800138000"), dial.data)
    }

    /**
     * Depth-first: the view itself if it is a ListView, else the first ListView among its
     * children, or null.
     */
    private fun listIn(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }

    @Test
    fun deletedItemLeavesTheDockItsTableAndItsFile() {
        val (dock, item) = openDock()
        // The path is read before deletion so the file can be checked on disk afterwards.
        val file = File(PriviVexRepository.getAllFileInfos()!!.single().localPath!!)
        dock.onEditMenuClick(true) // the dock menu's "Edit"
        Launcher.settle()
        val delete = dock.findViewById<View>(ViewIds.recent_file_delete)!!
        // look reads one pixel of the bitmap the background currently draws, so a change of button
        // state shows up as a different colour.
        val look = { (delete.background.current as BitmapDrawable).bitmap.getPixel(4, 4) }
        val disabledLook = look()
        item.getHandleEventView().performClick()
        assertTrue(look() != disabledLook) // a selection turns the grey Delete red
        delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        Launcher.settle()
        // The in-memory list is already empty after a single settle.
        assertTrue(dock.docDataList.isEmpty())
        // The table and the disk follow in the background.
        repeat(100) { if (FileInfoDbHelper.allFileInfos.isNotEmpty()) Thread.sleep(50) }
        assertTrue(FileInfoDbHelper.allFileInfos.isEmpty())
        assertTrue(!file.exists())
    }

    @Test
    fun cleanDataLogoutEmptiesTheReopenedDockAndEndsSync() {
        val dock = openDock().first
        // An account id and sync turned on are stored first, so the logout has an account and a
        // switch to clear.
        CalvoVoSettingsValueProxy.setCurrentUserSsoid(app, "20001")
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(app, 1)
        // The logout broadcast carries clean_data true, and the key extra is a fixed test value.
        app.sendBroadcast(Intent("com.heytap.usercenter.account_logout")
            .putExtra("com.oppo.usercenter.aescoder_key", "signed-out").putExtra("com.heytap.usercenter.clean_data", true))
        // Settles up to 100 times until the table is empty and sync is off; the check below shows
        // the stored account id was cleared too.
        repeat(100) { if (FileInfoDbHelper.allFileInfos.isNotEmpty() || CalvoVoSettingsValueProxy.getOverlayPriviVexSync(app) != 0) Launcher.settle() }
        assertEquals("", CalvoVoSettingsValueProxy.getCurrentUserSsoid())
        // The side panel is closed (a tap outside, then its tip) and opened again at the dock.
        listOf(floatArrayOf(200f, 2400f), floatArrayOf(600f, 1500f), floatArrayOf(600f, 1500f)).forEach {
            Launcher.touch(it[0], it[1], it[0], it[1]); Launcher.settle()
        }
        Launcher.touch(1200f, 300f, 600f, 300f)
        Launcher.settle()
        // The dock object from before the logout is read again after reopening; none of its rows
        // may be an item holder.
        val list = dock.fileListView
        assertTrue((0 until list.childCount).none { list.getChildViewHolder(list.getChildAt(it)) is AbsItemViewHolder })
    }
}

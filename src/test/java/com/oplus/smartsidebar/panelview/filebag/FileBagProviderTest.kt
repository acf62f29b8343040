/*
 * Robolectric tests drive the file panel only through content-provider calls on the provider's
 * URI, then inspect the panel that FileBagController holds. Each test seeds the in-process media
 * provider with addMedia, asks for the panel with launcherExtras, and idles the main looper so the
 * posted show runs before panelView is read. settle then lays the window out and waits for the
 * background queries to fill the tab adapters. The file declaration setting must be written before
 * the show request, since a value of -1 leaves the panel unopened. tearDown closes any panel left
 * open so the controller's shared state starts empty in the next test.
 */
package com.oplus.smartsidebar.panelview.filebag

import android.content.ClipDescription
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.res.ViewIds
import com.garberex.appcompat.checkbox.COUICheckBox
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.provider.FileBagProvider
import com.oplus.smartsidebar.panelview.filebag.view.FileBagPanelView
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import app.panelview.model.FileViewData
import media.MediaProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * content://com.oplus.sidebar.filebag opens and closes the file panel window, which lists the
 * recent files of the media store.
 */
@RunWith(RobolectricTestRunner::class)
class FileBagProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every call in these tests goes to this single URI, and the method name picks the action.
     */
    private val uri = Uri.parse(FileBagProvider.SIDEBAR_FILEBAG_PROVIDER_URI)

    @Before
    fun setUp() {
        // Registers the media provider under MediaStore's "media" authority, so addMedia's inserts
        // and the panel's queries reach one in-process provider.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
    }

    @After
    fun tearDown() {
        // The controller is a shared object, so a panel left open would carry into the next test;
        // idling runs the posted close before the next test starts.
        FileBagController.closeFileBagPanel(false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Replies are read with !!, so a null reply ends the test with an exception.
     */
    private fun call(method: String, extras: Bundle? = null): Bundle? =
        app.contentResolver.call(uri, method, null, extras)

    /**
     * The first test expects launchedFromLauncher to be true after a request carrying these
     * extras.
     */
    private fun launcherExtras() = Bundle().apply {
        putString("launchPackage", Consts.PKG_LAUNCHER)
        putInt("launchX", 300)
        putInt("launchY", 1500)
    }

    /**
     * Each row is a 2048-byte file under Download/, so every added name appears as a recent file.
     */
    private fun addMedia(name: String, mime: String) {
        app.contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, "/storage/emulated/0/Download/$name")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/")
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.SIZE, 2048)
            // DATE_MODIFIED is in seconds, hence the division; at 120000 ms this writes 120 - 60 =
            // 60, one minute in the past.
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 60)
        })
    }

    /** Lays the window out as the window manager would, and lets the background queries answer. */
    private fun settle(panel: View) {
        // Twenty passes with a 50 ms sleep give background queries at least a second. Each pass
        // first drains results they posted to the main looper, then measures at the exact size in
        // the window's layout params and lays the view out at the origin, so the lists can bind
        // their rows.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            panel.measure(
                View.MeasureSpec.makeMeasureSpec(panel.layoutParams.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(panel.layoutParams.height, View.MeasureSpec.EXACTLY)
            )
            panel.layout(0, 0, panel.measuredWidth, panel.measuredHeight)
            Thread.sleep(50)
        }
    }

    @Test
    fun toggleShowsRecentFilesAndTogglesThePanelAway() {
        CalvoVoSettingsValueProxy.setFileDeclaration(app, 1)
        addMedia("holiday.jpg", "image/jpeg")
        addMedia("report.pdf", "application/pdf")

        // A toggle while closed opens the panel and replies true.
        assertTrue(call(FileBagProvider.METHOD_REQUEST_TOGGLE_FILE_PANEL, launcherExtras())!!.getBoolean(FileBagProvider.RESULT))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(call(FileBagProvider.METHOD_GET_FILE_PANEL_VISIBLE_STATE)!!.getBoolean(FileBagProvider.RESULT))
        val panel = FileBagController.panelView!!
        assertTrue(FileBagController.launchedFromLauncher)
        settle(panel)
        // Only FileViewData entries are counted, so other kinds of list items are left out. The
        // PDF added above must not appear on the picture tab.
        val images = panel.getPageOf(PageType.IMAGE_PAGE)!!.fileAdapter.currentList
            .filterIsInstance<FileViewData>().map { it.fileBean.displayName }
        assertEquals(listOf("holiday.jpg"), images)

        // The same toggle while open closes the panel and replies false; after idling the
        // controller holds no panel.
        assertFalse(call(FileBagProvider.METHOD_REQUEST_TOGGLE_FILE_PANEL, launcherExtras())!!.getBoolean(FileBagProvider.RESULT))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(call(FileBagProvider.METHOD_GET_FILE_PANEL_VISIBLE_STATE)!!.getBoolean(FileBagProvider.RESULT))
        assertNull(FileBagController.panelView)
    }

    @Test
    fun showWithoutFileDeclarationWaitsForTheNotice() {
        // With the declaration at -1 the show request's reply is ignored; only the absence of a
        // panel is checked.
        CalvoVoSettingsValueProxy.setFileDeclaration(app, -1)
        call(FileBagProvider.METHOD_REQUEST_SHOW_FILE_PANEL, launcherExtras())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(FileBagController.panelView)
        assertFalse(call(FileBagProvider.METHOD_GET_FILE_PANEL_VISIBLE_STATE)!!.getBoolean(FileBagProvider.RESULT))
    }

    /** The launcher shows the panel, its picture tab holding one image. */
    private fun showWithAnImage(): FileBagPanelView {
        CalvoVoSettingsValueProxy.setFileDeclaration(app, 1)
        addMedia("holiday.jpg", "image/jpeg")
        call(FileBagProvider.METHOD_REQUEST_SHOW_FILE_PANEL, launcherExtras())
        shadowOf(Looper.getMainLooper()).idle()
        val panel = FileBagController.panelView!!
        settle(panel)
        return panel
    }

    @Test
    fun moreMenuEditsTheTabWhereAllFilesAreSelectedForSharing() {
        val panel = showWithAnImage()
        // The more button opens a popup window, which the shadow application records as its
        // latest.
        panel.moreButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fun listIn(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
        // listIn searches the popup's views depth first and returns the first ListView it meets.
        val menu = listIn(shadowOf(app).latestPopupWindow.contentView)!!
        menu.performItemClick(menu.getChildAt(0), 0, 0) // "Edit"
        settle(panel)
        // Edit mode shows the select-all bar on the current picture tab.
        assertEquals(View.VISIBLE, panel.allSelectPanelView.visibility)

        // With one image on the tab, selecting all gives exactly one selected position.
        panel.findViewById<COUICheckBox>(ViewIds.multi_select_all_check_box)!!.performClick()
        val page = panel.getPageOf(PageType.IMAGE_PAGE)!!
        assertEquals(1, page.selectedPosList.size)
        // The share control is taken as the select-all bar's second child, which must be enabled
        // once something is selected.
        val share = (panel.allSelectPanelView as ViewGroup).getChildAt(1)
        assertTrue(share.isEnabled)
    }

    /** A file dragged out and taken by another app slides the panel away. */
    @Test
    fun aFileDraggedOutSlidesThePanelAway() {
        val panel = showWithAnImage()
        val list = panel.getPageOf(PageType.IMAGE_PAGE)!!.getPageRecycler()
        // single() requires exactly one bound file row on the tab.
        val item = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<AbsItemViewHolder>().single { it.data is FileViewData }.itemView
        // The long click must report that it was handled before the drag events are sent.
        assertTrue(item.performLongClick())
        val desc = ClipDescription("", arrayOf("image/jpeg"))
        // The item view travels as the drag's local state, and the final true is the result an
        // ended event reports, here a drop another app accepted.
        fun drag(action: Int, y: Float) =
            panel.dispatchDragEvent(DragEvent.obtain(action, 10f, y, 0f, 0f, 0, item, desc, null, null, null, true))
        drag(DragEvent.ACTION_DRAG_STARTED, 10f)
        drag(DragEvent.ACTION_DRAG_LOCATION, 300f)
        shadowOf(Looper.getMainLooper()).idle()
        // While the drag is still moving the panel stays in place.
        assertEquals(0f, panel.translationY)

        // Frames as time passes, so the slide can be seen halfway.
        ShadowChoreographer.setPaused(true)
        drag(DragEvent.ACTION_DRAG_ENDED, 0f)
        // Five steps of 35 ms advance the clock 175 ms, so the slide has begun and translationY is
        // above zero.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35)) }
        assertTrue(panel.translationY > 0f)
    }
}

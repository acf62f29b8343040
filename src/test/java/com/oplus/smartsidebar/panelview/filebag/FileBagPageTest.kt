/*
 * Drives the recent-file page end to end under the launcher harness. Settings and a feature flag
 * enable the entry, a PDF is written to Downloads and registered in the media store, and a fake
 * reader app declares it can view PDFs. openDocumentPage swipes the panel open, taps the file
 * entry and the documents tab, and returns the page with its single file row. The test taps that
 * row to check the viewer intent, then reopens the page, enters edit mode, selects the row and
 * shares it. Launcher.settle after each UI step lets posted work and layout finish before the next
 * lookup.
 */
package com.oplus.smartsidebar.panelview.filebag

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import app.panelview.model.FileViewData
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.PanelTestApps
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The recent-file page inside the side panel lists the media store's documents; a tap opens a file
 * with its viewer, and a file selected in edit mode is shared through the system's chooser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FileBagPageTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // The panel outlives the test (a process would not): the next one starts without the page.
        ViewDataHandlerImpl.mPanelMainView?.mPanel?.mUserListPanel?.exitRecentPanel()
        // The launcher stops only after the page is closed, while the panel it belongs to still
        // exists.
        Launcher.stop()
    }

    /** Opens the side panel from the bar and its recent-file page at the documents tab. */
    private fun openDocumentPage(): Pair<AbsPage, AbsItemViewHolder> {
        // Swipe from the right edge toward the middle at y 300 px, the gesture that opens the
        // panel from the bar.
        Launcher.touch(1200f, 300f, 600f, 300f)
        Launcher.settle()
        val panel = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!
        // Clicks the file_bag_item view inside the RECENT_FILE_ENTER row. Either !! fails the test
        // at once if the entry is not shown, e.g. while the shield flag is still set.
        panel.findViewHolder(ViewType.RECENT_FILE_ENTER)!!.itemView.findViewById<View>(ViewIds.file_bag_item)!!.performClick()
        Launcher.settle()
        val recent = panel.mUserListPanel.mRecentFilePanel!!
        // Switches the page to the documents tab, where the PDF is listed.
        recent.findViewById<View>(ViewIds.doc_menu)!!.performClick()
        Launcher.settle()
        val page = recent.getPageOf(PageType.DOC_PAGE)!!
        val list = page.getPageRecycler()
        // Only laid-out children are inspected, so the row must be on screen. single() fails
        // unless exactly one FileViewData row is among them.
        val item = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<AbsItemViewHolder>().single { it.data is FileViewData }
        return page to item
    }

    @Test
    fun pageListsDocumentsOpensAndSharesThem() {
        // The user has agreed to the notice (it writes both declarations).
        CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setFileDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
        CalvoVoSettingsValueProxy.setOverlayShowFileBag(app, 1)
        // The feature table of this version shields the panel's file entry; a device without the
        // shield shows it.
        CalvoVoFeatureOption.IS_SHIELD_FILE_BAG = false
        // The launcher starts only after the settings and the feature flag are written, so the
        // start sees their final values.
        Launcher.start()
        PanelTestApps.install(app, "com.example.reader", "Reader")
        // Gives the reader an ACTION_VIEW filter for application/pdf with the default category,
        // which an implicit view intent needs in order to resolve to it.
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName("com.example.reader", "com.example.reader.MainActivity"),
            IntentFilter(Intent.ACTION_VIEW, "application/pdf").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")
        file.parentFile!!.mkdirs()
        // A few bytes of PDF header make the file non-empty; SIZE below is taken from its length.
        file.writeText("%PDF-1.4")
        val uri = app.contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            put(MediaStore.MediaColumns.SIZE, file.length())
            // DATE_MODIFIED is in seconds: milliseconds / 1000 minus 60 dates the file one minute
            // back, e.g. a clock at 1,000,000 ms gives 940.
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 60)
        })

        val (page, item) = openDocumentPage()
        // The adapter's list also holds rows that are not files, so only the FileViewData names
        // are compared.
        assertEquals(listOf("report.pdf"), page.fileAdapter.currentList.filterIsInstance<FileViewData>().map { it.name })
        item.itemView.performClick()
        Launcher.settle()
        // The tap must start a view intent that carries the uri returned by insert and the PDF
        // mime type, which the reader's filter matches.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(uri, opened.data)
        assertEquals("application/pdf", opened.type)

        Launcher.touch(600f, 1500f, 600f, 1500f) // the bar's tip
        Launcher.settle()
        // Edit (the page's menu), select the file, share.
        val again = openDocumentPage().second
        val recent = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!.mUserListPanel.mRecentFilePanel!!
        // Calls the edit handler directly with true, the state the page's menu would set.
        recent.onEditMenuClick(true)
        Launcher.settle()
        // In edit mode the tap selects the row instead of opening it, so the next started activity
        // must be the chooser.
        again.itemView.performClick()
        recent.findViewById<View>(ViewIds.recent_file_share)!!.performClick()
        Launcher.settle()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT; its EXTRA_STREAM must be the
        // same media-store uri.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java))
    }
}

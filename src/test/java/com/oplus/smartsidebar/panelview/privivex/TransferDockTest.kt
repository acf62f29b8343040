/*
 * Robolectric tests put text and files into the transfer dock through the sidebar provider's call,
 * the share activity, and a test provider, then read the stored records through
 * PriviVexRepository. setUp writes the settings and the permission first, empties the dock,
 * registers SharedFileProvider and starts the program, so the UI binder exists before any test.
 * Saves finish off the main thread, so awaitDock and the share test poll with main-looper idles
 * and short sleeps rather than checking once. The last test calls PriviVexFileManager's storage
 * reservation directly, with no dock records involved.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.provider.OpenableColumns
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filecommon.util.FileActionHelper
import com.oplus.smartsidebar.panelview.filecommon.util.UriHelper
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFileManager
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_CACHE_FOLDER_PATH
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_FOLDER_PATH
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexReceiveActivity
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The transfer dock keeps text and files handed to it by other apps: through the side bar
 * provider's saveToPriviVex and through the share sheet (PriviVexReceiveActivity).
 */
@RunWith(RobolectricTestRunner::class)
class TransferDockTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Serves one file to the share sheet, as a sending app would. */
    class SharedFileProvider : ContentProvider() {
        override fun onCreate() = true
        // One row with name and length; for a missing file File.length() gives 0, so query still
        // answers with size 0.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val file = File(context!!.cacheDir, uri.lastPathSegment!!)
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(file.name, file.length()))
            }
        }
        /** A file it does not have gets no descriptor, as a provider may answer. */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
            File(context!!.cacheDir, uri.lastPathSegment!!).takeIf { it.exists() }
                ?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }
        // Every URI reports text/markdown, whatever its name.
        override fun getType(uri: Uri) = "text/markdown"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
        // The user has given the app all-files access and has seen the dock's first-use guide.
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        CalvoVoSettingsValueProxy.setPriviVexGuideShow(app, 1)
        // Nothing is left in the dock from an earlier test.
        val cleared = CountDownLatch(1)
        // The clear reports through its callback; the wait gives up after five seconds and ignores
        // the await result.
        DragReceptionController.mPriviVexFileManager.clearAllFiles { cleared.countDown() }
        cleared.await(5, TimeUnit.SECONDS)
        // Reading the dock drops the records whose files are gone.
        PriviVexRepository.getAllFileInfos()
        Robolectric.setupContentProvider(SharedFileProvider::class.java, "shared.files")
        // The program as the system starts it, so that the dock's window process is bound.
        launcher.Launcher.start()
    }

    /**
     * Up to 100 rounds of 50 ms, about five seconds. Only records with status 4 count. Once enough
     * are found those are returned; otherwise the full list of any status is returned, so
     * awaitDock(1) on an empty dock waits the whole time and then gives an empty list.
     */
    private fun awaitDock(count: Int): List<PriviVexFileInfo> {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // orEmpty turns a null answer into an empty list.
            val saved = PriviVexRepository.getAllFileInfos().orEmpty().filter { it.status == 4 }
            if (saved.size >= count) return saved
            Thread.sleep(50)
        }
        return PriviVexRepository.getAllFileInfos().orEmpty()
    }

    /**
     * Reads the stored copy from the record's local path, which must be set.
     */
    private fun savedText(info: PriviVexFileInfo) = File(info.localPath!!).readText()

    /** The resident side tells the panel over its binder that a drag towards the dock started. */
    @Test
    fun draggingStartOverTheUiBinderOpensTheReceptionWindow() {
        // Going through Stub.Proxy sends the call through the binder's transact and onTransact
        // rather than calling the handler directly, so the arguments are parcelled as across
        // processes.
        IUiProcessHandler.Stub.Proxy(ViewDataHandlerImpl.mUiProcessHandler).onTransferDraggingStart("transfer")
        launcher.Launcher.settle()
        assertTrue(DragReceptionController.isReceptionWindowShowing())
    }

    @Test
    fun saveToPriviVexKeepsTheTextInTheDock() {
        // The JSON argument holds a contents array, and an entry of type 0 carries plain text in
        // value.
        val reply = app.contentResolver.call(
            Uri.parse("content://com.coloros.sidebar"), "saveToPriviVex",
            """{"contents":[{"type":0,"value":"meeting at ten"}]}""", null
        )!!
        assertEquals("success", reply.getString("result"))
        val saved = awaitDock(1)
        assertEquals(1, saved.size)
        // A text sent as type 0 is stored as a record of fileType 1.
        assertEquals(1, saved[0].fileType)
        assertTrue(saved[0].localPath!!.startsWith(TRANSFER_DOCK_FOLDER_PATH))
        assertEquals("meeting at ten", savedText(saved[0]))
    }

    @Test
    fun sharedTextAndFilesLandInTheDock() {
        // setup() runs the activity through create, start and resume, which handles the share
        // intent.
        Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "buy milk")
        }).setup()
        assertEquals("buy milk", savedText(awaitDock(1).single()))

        // SharedFileProvider serves this cache file under the name used in the URI below.
        File(app.cacheDir, "notes.md").writeText("# notes")
        Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "*/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(Uri.parse("content://shared.files/notes.md")))
        }).setup()
        // The dock now holds the earlier text and this file, so the file is picked by name.
        val file = awaitDock(2).single { it.fileName == "notes.md" }
        assertEquals("# notes", savedText(file))
    }

    /** Two kept texts, no file, shared together: both texts go to the share sheet. */
    @Test
    fun twoKeptTextsAreSharedTogether() {
        // Each save is awaited before the next, so the second awaitDock counts both texts.
        listOf("meeting at ten", "buy milk").forEachIndexed { i, text ->
            app.contentResolver.call(Uri.parse("content://com.coloros.sidebar"), "saveToPriviVex",
                """{"contents":[{"type":0,"value":"$text"}]}""", null)
            awaitDock(i + 1)
        }
        val texts = awaitDock(2).map { TransferTextData(it) }
        var result: Int? = null
        FileActionHelper.shareFiles(texts) { result = it }
        // The callback may arrive later, so the loop idles and sleeps until a result is set, up to
        // about five seconds.
        repeat(100) { if (result == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertEquals(0, result)
        // The started activity is a chooser; the send intent itself sits in its EXTRA_INTENT.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // Compared as a set, so the order of the two texts does not matter.
        assertEquals(setOf("meeting at ten", "buy milk"), send.getStringArrayListExtra(Intent.EXTRA_TEXT)!!.toSet())
    }

    @Test
    fun aKeptFileGetsAContentUriOfTheApp() {
        // mkdirs creates the dock folder, which may not exist on a fresh run.
        val file = File(TRANSFER_DOCK_FOLDER_PATH, "report.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF") }
        val uri = UriHelper.getTransferUri(file.path)!!
        assertEquals("content://com.coloros.smartsidebar", "${uri.scheme}://${uri.authority}")
        // Opening through the resolver shows the app's own provider serves the file's bytes at
        // that URI.
        assertEquals("%PDF", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    /** Another app shares a file of the app's own provider, claiming to be the app: not kept. */
    @Test
    fun anOwnProviderFileSharedByAnotherAppIsNotKept() {
        val file = File(TRANSFER_DOCK_CACHE_FOLDER_PATH, "secret.md").apply { parentFile!!.mkdirs(); writeText("# secret") }
        Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND).apply {
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, UriHelper.getTransferUri(file.path))
            // from_package names the app itself while the sender is another app.
            putExtra("from_package", app.packageName)
        }).setup()
        assertTrue(awaitDock(1).isEmpty())
    }

    /** The sending app lists a file but gives no stream for it: the save ends, with nothing kept. */
    @Test
    fun aSharedFileWithoutAStreamEndsTheSave() {
        // gone.md was never written, so openFile returns no descriptor while query still lists it
        // with size 0.
        Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND).apply {
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared.files/gone.md"))
        }).setup()
        // Waits up to about five seconds for the saving flag to drop before checking the dock.
        repeat(100) { if (DragReceptionController.isPriviVexFileSaving) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertFalse(DragReceptionController.isPriviVexFileSaving)
        assertTrue(dockNow().isEmpty())
    }

    @Test
    fun folderSharesAndSharesWithoutFileAccessAreNotKept() {
        val folder = Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "a folder")
            putExtra("is_folder", true)
        }).setup().get()
        assertTrue(folder.isFinishing)

        // Setting this app-op to errored for the app's own uid stands for all-files access
        // withdrawn, even though setUp granted the permission.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        Robolectric.buildActivity(PriviVexReceiveActivity::class.java, Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "no access")
        }).setup()
        // A fixed 300 ms pause with no polling gives any background save time to write before the
        // dock is read.
        Thread.sleep(300)
        assertTrue(dockNow().isEmpty())
    }

    /**
     * Drains the main looper once and returns every record of any status, without waiting.
     */
    private fun dockNow(): List<PriviVexFileInfo> {
        shadowOf(Looper.getMainLooper()).idle()
        return PriviVexRepository.getAllFileInfos().orEmpty()
    }

    @Test
    fun downloadsAreReservedOldestFirstWithinTwoGigabytes() {
        // 1 GiB in bytes; the pool these reservations draw on is two of these.
        val gb = 1024L * 1024 * 1024
        val manager = PriviVexFileManager(app, null)
        fun file(name: String, size: Long, time: Long) = PriviVexFileInfo(fileName = name, fileSize = size, updateTime = time)
        // Sorted oldest first: old, 1 GiB at time 1, brings the total to 1 GiB; mid, 1.5 GiB at
        // time 2, would make 2.5 GiB.
        val first = manager.allocatedDownloadStorage(
            listOf(file("new", gb / 2, 3), file("old", gb, 1), file("mid", gb * 3 / 2, 2))
        )
        // The oldest fits, the next one overflows and ends the pass, so the newest is not taken
        // even though it would fit.
        assertEquals(listOf("old"), first.map { it.fileName })
        // The reservation holds until released.
        assertEquals(emptyList<String>(), manager.allocatedDownloadStorage(listOf(file("more", gb + 1, 4))).map { it.fileName })
        // Releasing old's reservation returns its 1 GiB, so the same request then fits.
        manager.releaseCacheCapacity(first[0])
        assertEquals(listOf("more"), manager.allocatedDownloadStorage(listOf(file("more", gb + 1, 4))).map { it.fileName })
    }
}

/*
 * Opens the text preview screen on a dock record whose JSON preview holds only the first 100
 * characters of a longer note, while the whole note sits in the file at localPath. The test waits
 * until the screen's text view shows the whole file, then taps copy and reads the clipboard back.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.res.ViewIds
import com.google.gson.Gson
import com.oplus.smartsidebar.panelview.filecommon.view.TextPreViewActivity
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A dock text whose stored preview is cut short is shown in full from its file, and can be copied.
 */
@RunWith(RobolectricTestRunner::class)
class TextPreviewTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun cutDockTextIsReadInFullFromItsFileAndCopied() {
        // Twenty copies of a 12-character phrase make 240 characters; trim drops the last space,
        // leaving 239, well past the 100 kept in fileContent.
        val text = "a long note ".repeat(20).trim()
        val file = File(app.filesDir, "note.txt").apply { writeText(text) }
        val info = PriviVexFileInfo(
            fileType = 1, fileName = file.name, localPath = file.path,
            fileContent = Gson().toJson(TransferContentInfo(false, text.take(100)))
        )
        val activity = Robolectric.buildActivity(
            TextPreViewActivity::class.java,
            Intent().putExtra("dataType", 1).putExtra("fileInfo", info)
        ).setup().get()
        val shown = activity.findViewById<TextView>(ViewIds.clip_content)!!
        var tries = 0
        // The full text may arrive after setup returns, so this polls: up to 100 rounds of a 20 ms
        // sleep plus a main-looper idle, about two seconds, stopping as soon as the whole note
        // shows.
        while (shown.text.toString() != text && tries++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(text, shown.text.toString())

        activity.findViewById<android.view.View>(ViewIds.clip_copy)!!.performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // The clipboard must get the whole file text, not the cut preview.
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}

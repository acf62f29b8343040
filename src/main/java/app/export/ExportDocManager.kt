/*
 * Checks for and writes one export. isExportSupported and hasEnoughSpace both find the share
 * folder by resolving a probe name, taking its parent and creating it if missing. exportDocFile
 * builds the whole HTML text in memory, writes it to the file StorageUtils creates and returns the
 * transfer Uri for that file. Any exception during export is logged and gives a null result.
 */
package app.export

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.StatFs
import android.util.Base64
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filecommon.storage.ShareFileHelper
import com.oplus.smartsidebar.panelview.filecommon.storage.ShareFileType
import com.oplus.smartsidebar.panelview.filecommon.storage.StorageUtils
import com.oplus.smartsidebar.panelview.filecommon.util.UriHelper
import richdata.RichDataItem
import java.io.ByteArrayOutputStream

/**
 * Exports shared items (texts and pictures) as one document file in the share folder: a web page
 * saved with the .doc extension, which document editors open.
 */
object ExportDocManager {
    private const val TAG = "ExportDocManager"

    /** The export is written by this app itself, so it works wherever the share folder does. */
    @JvmStatic
    fun isExportSupported(context: Context): Boolean {
        val dir = ShareFileHelper.resolveShareFile(context, ShareFileType.DOC, "probe").parentFile
        return dir != null && (dir.exists() || dir.mkdirs())
    }

    @JvmStatic
    fun hasEnoughSpace(context: Context, items: List<RichDataItem>): Boolean {
        val dir = ShareFileHelper.resolveShareFile(context, ShareFileType.DOC, "probe").parentFile ?: return false
        if (!dir.exists() && !dir.mkdirs()) {
            return false
        }
        var needed = 0L
        // A rough estimate: up to four bytes per text character plus each bitmap's in-memory size.
        // For example, 100 characters and a 200x100 ARGB_8888 bitmap need 400 + 80000 = 80400
        // bytes.
        items.forEach { item ->
            needed += (item.text?.length ?: 0) * 4L
            item.bitmap?.let { needed += it.byteCount.toLong() }
        }
        // The test is strictly greater, so free space exactly equal to the estimate counts as too
        // little.
        return StatFs(dir.path).availableBytes > needed
    }

    @JvmStatic
    fun exportDocFile(context: Context, items: List<RichDataItem>): Uri? {
        return runCatching {
            val file = StorageUtils.createDocFile(items)
            val html = StringBuilder("<html><body>")
            items.forEach { item ->
                val bitmap = item.bitmap
                // A usable bitmap wins over text. An item with neither a live bitmap nor type 1
                // adds nothing.
                if (bitmap != null && !bitmap.isRecycled) {
                    val out = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    html.append("<p><img src=\"data:image/png;base64,")
                        .append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
                        .append("\"/></p>")
                } else if (item.type == 1) {
                    html.append("<p>").append(escape(item.text ?: "")).append("</p>")
                }
            }
            html.append("</body></html>")
            file.writeText(html.toString())
            UriHelper.getTransferUri(file.path)
        }.onFailure { DebugLog.e(TAG, "exportDocFile failed $it") }.getOrNull()
    }

    /**
     * Ampersands are replaced first so the entities added afterwards are not escaped again: "a<b"
     * becomes "a&lt;b", not "a&amp;lt;b".
     */
    private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;").replace("\n", "<br/>")
}

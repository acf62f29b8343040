/*
 * Receives a parsed uri and a thumbnail, ignores the uri, and stores the thumbnail on the shared
 * helper. It then passes the file given at construction to the optional end callback. With no end
 * callback, only the store happens.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.graphics.drawable.Drawable
import android.net.Uri
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFile

internal class ParseFileInfoCallback(
    private val type: Int,
    private val helper: DragReceptionViewHelper,
    private val endCallback: ((PriviVexFile) -> Unit)?,
    private val pair: PriviVexFile
) : (Uri?, Drawable?) -> Unit {

    override fun invoke(uri: Uri?, drawable: Drawable?) {
        // This is logged before the assignment below, so it prints the helper's previous thumbnail
        // rather than the new one.
        DebugLog.d(
            "DragReceptionViewHelper",
            "setOnDragListener: IMAGE/VIDEO type:$type thumbnailDrawable:${helper.thumbnailDrawable}"
        )
        helper.thumbnailDrawable = drawable
        // Runs after the store so the callback can read the new helper.thumbnailDrawable, which
        // may be null.
        endCallback?.invoke(pair)
    }
}

/*
 * Holds one shared item with an optional bitmap. getText returns the text unchanged and logs a
 * warning under the caller's tag when it is null.
 */
package richdata

import android.graphics.Bitmap

/**
 * One piece of shared content: text (type 1), an image (2), a file (4 or 8), or a content uri
 * (flag 16). text holds the words, or the path or uri of the item.
 */
class RichDataItem(val type: Int, val text: String?, val bitmap: Bitmap? = null) {

    /** The item's text; tag names the caller in the log. */
    fun getText(tag: String): String? {
        if (text == null) {
            android.util.Log.w(tag, "RichDataItem type $type has no text")
        }
        return text
    }

    /**
     * Prints the length rather than the text, so content stays out of logs; null and empty text
     * both show 0.
     */
    override fun toString(): String = "RichDataItem(type=$type, length=${text?.length ?: 0}, bitmap=${bitmap != null})"
}

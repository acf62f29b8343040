/*
 * Holds the metadata of one media file: location, size, duration, thumbnail, type and times. Name
 * and modification time are fixed at construction, and the open time starts equal to the
 * modification time. Equality and hashing use the same seven fields.
 */
package app.model2

import android.graphics.Bitmap
import android.net.Uri

class MediaItem(displayName: String, dateModified: Long) {
    var uri: Uri? = null
    var absolutePath: String? = null
        set
    var size: Long = 0
    var duration: Long = 0
    var thumbnail: Bitmap? = null
    var dateModified: Long
        private set

    var openTime: Long

    var displayName: String
        private set
    var description: String? = ""

    var mimeType: String? = ""

    //媒体类型
    var mediaType: Int

    /**
     * Thumbnail, MIME type, open time and media type are ignored, so two items that differ only in
     * those count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MediaItem) {
            return false
        }
        if (dateModified != other.dateModified) {
            return false
        }
        if (displayName != other.displayName) {
            return false
        }
        if (uri != other.uri) {
            return false
        }
        if (description != other.description) {
            return false
        }
        if (absolutePath != other.absolutePath) {
            return false
        }
        return if (size != other.size) {
            false
        } else duration == other.duration
    }

    override fun hashCode(): Int {
        var result = dateModified.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + if (uri != null) uri.hashCode() else 0
        // description may be null; Kotlin's nullable hashCode gives 0 for null, matching the
        // explicit null checks on uri and absolutePath.
        result = 31 * result + description.hashCode()
        result = 31 * result + if (absolutePath != null) absolutePath.hashCode() else 0
        result = 31 * result + size.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }

    fun toDebugString(): String {
        return "mDisplayName " + displayName + " mAbsolutePath " + absolutePath + " mMimeType " + mimeType + " mSize " + size + " mDateModified " + dateModified + " mOpenTime " + openTime
    }

    override fun toString(): String {
        return toDebugString()
    }

    /**
     * openTime begins as the constructor's dateModified until a caller sets it.
     */
    init {
        openTime = dateModified
        mediaType = 1
        this.dateModified = dateModified
        this.displayName = displayName
    }
}

/*
 * Turns a file path into a content URI, either by looking the path up in MediaStore or by wrapping
 * it with the app's FileProvider. Both public methods take an optional Intent. When the path is
 * non-empty, they add read and write grant flags to it before trying, so the flags are set even if
 * no URI is found. getFileUri goes through getMediaUri to getFileMediaUri, which picks a
 * MediaStore table from the file flag and queries it by path.
 */
package com.oplus.smartsidebar.panelview.filecommon.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import java.io.File

object UriHelper {

    private val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    private val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val filesUri = MediaStore.Files.getContentUri("external")

    @JvmStatic
    fun getFileUri(path: String?, intent: Intent? = null): Uri? {
        var result: Uri? = null
        if (!path.isNullOrEmpty()) {
            intent?.apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            result = getMediaUri(path)
            if (result == null) {
                DebugLog.d("UriHelper", "getFileUri failed:path=$path")
            }
        } else {
            Log.d("UriHelper", "getFileUri: file path or context is null")
        }
        return result
    }

    @JvmStatic
    fun getTransferUri(path: String?, intent: Intent? = null): Uri? {
        var result: Uri? = null
        if (!path.isNullOrEmpty()) {
            intent?.apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            try {
                // The provider authority is the package name, so a FileProvider must be declared
                // under that authority. A file outside its configured paths throws
                // IllegalArgumentException, which is logged and leaves the result null.
                result = FileProvider.getUriForFile(
                    App.sContext,
                    App.sContext.packageName,
                    File(path)
                )
                if (result == null) {
                    DebugLog.d("UriHelper", "getTransferUri failed:path=$path")
                }
            } catch (ie: IllegalArgumentException) {
                Log.e("UriHelper", ie.message ?: "innerGetFileUri error")
            }
        } else {
            Log.d("UriHelper", "getTransferUri: file path or context is null")
        }
        return result
    }

    private fun getMediaUri(path: String): Uri? {
        return getFileMediaUri(path)
    }

    private fun getFileMediaUri(path: String): Uri? {
        Log.d("UriHelper", "getFileMediaUri()")
        var result: Uri? = null
        val resolver: ContentResolver = App.sContext.contentResolver
        val projection = arrayOf(MediaStore.MediaColumns._ID)

        val type = MimeTypeHelper.getFileFlag(path)
        // file flags: 4 = image, 8 = audio, 16 = video
        val uri = when (type) {
            4 -> imageUri
            8 -> audioUri
            16 -> videoUri
            else -> filesUri
        }
        //content://media/external/audio/media/714
        var cursor: Cursor? = null
        try {
            // Matches rows whose _data column equals the path exactly, so a path MediaStore has
            // not indexed gives an empty cursor and a null result.
            cursor = resolver.query(uri, projection, "_data = ?", arrayOf(path), null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val itemId = cursor.getLong(0)
                result = ContentUris.withAppendedId(uri, itemId)
            }
        } catch (e: Exception) {
            Log.e("UriHelper", e.message ?: "innerGetFileUri error")
        } finally {
            cursor?.close()
        }
        return result
    }
}

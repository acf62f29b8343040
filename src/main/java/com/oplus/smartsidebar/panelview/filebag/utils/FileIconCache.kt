/*
 * Maps integer file-type codes to icon drawables and keeps each loaded drawable behind a soft
 * reference, so repeated lookups for the same code reuse one instance while memory allows.
 * getFileIcon first checks the sparse array keyed by the code. Only on a miss does it resolve the
 * drawable through ContextCompat and store it; a miss means the code was never loaded or the
 * garbage collector cleared its reference. clearCache empties the array, so the next lookup for
 * any code loads from resources again. The cache is a single shared object, so every caller reads
 * and fills the same array.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.core.content.ContextCompat
import app.res.DrawableIds
import java.lang.ref.SoftReference

/**
 * 文件图标缓存类，用于获取和缓存不同类型文件的图标。
 * 该类通过软引用维护一个图标缓存，以提高性能并避免重复加载
 * 相同类型文件的图标。
 */
object FileIconCache {
    /**
     * Keyed by the file-type code after null has been turned into 1. Each value is a
     * SoftReference, so an entry can exist and still return null from get() once its drawable has
     * been collected.
     */
    private val iconCache : SparseArray<SoftReference<Drawable>> = SparseArray()

    /**
     * Returns null when context is null. Otherwise it returns the cached or freshly loaded icon.
     * While the reference survives, every caller asking for the same code gets the same Drawable
     * instance, so changes one caller makes to it are seen by the others.
     */
    fun getFileIcon(context: Context?, fileType : Int?): Drawable?{
        if (context == null) return null
        // A null type is treated as 1, which also selects ic_file_other_icon. Null and unmatched
        // codes therefore show the same drawable, but they are cached under different keys.
        val type = fileType ?: 1
        // This is a two-stage lookup. get(type) is null when nothing was stored, and the inner
        // get() is null when the soft reference was cleared. Both count as a miss and lead to a
        // reload below.
        var fileIcon = iconCache.get(type)?.get()
        if (fileIcon == null) {
            // File type flags mapped to their icons
            when(type){
                1 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_other_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                4 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_image)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                8 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_audio)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                16 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_video)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                // When a branch lists several codes, each code is still stored under its own key.
                // So 2097152 and 4194304 each load ic_file_excl once and each holds a separate
                // reference.
                2097152, 4194304 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_excl)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                8388608, 16777216 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_ppt)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                32768, 1048576 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_doc)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                536870912 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_compress_zip)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                1073741824 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_compress_rar)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                1342177280 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_compress_7z)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                805306368 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_compress_jar)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                32 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_theme_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                64 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_apk)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                7 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_sms_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                33554432 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_pdf)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                5, 6, 524288 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_ebook_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                512 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_txt)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                8192, 16384 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_calendar_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                2048, 4096 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_vcard_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                256 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_html_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                1024 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_lrc_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                // Int.MIN_VALUE is a valid negative key for SparseArray and is cached like any
                // other code.
                Int.MIN_VALUE -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_torrent_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }

                // The consecutive codes from 1879048192 to 1879048211 are spread across the
                // keynote, pages, numbers, markdown, dwg, xmind, photoshop, ai and visio branches.
                // Before adding a code here, check that no other branch already lists it, because
                // Kotlin runs only the first matching branch.
                1879048193 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_pages)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048194 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_numbers)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048192 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_keynote)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048195 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_markdown)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048200 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_photoshop)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048201 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_ai)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048202, 1879048203, 1879048204, 1879048205,
                1879048206, 1879048207, 1879048208, 1879048209,
                1879048210, 1879048211 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_visio)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048199 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_xmind)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1879048196, 1879048197, 1879048198 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_dwg)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1895825408 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_js)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1895825409 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_exe)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                1895825410 -> {
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_dmg)
                    iconCache.put(type, SoftReference(fileIcon))
                }

                else -> {
                    // Any code without its own branch, such as 2 or 3, gets the generic icon and
                    // is cached under that code. Each distinct unmatched code therefore adds one
                    // more entry to the array.
                    fileIcon = ContextCompat.getDrawable(context, DrawableIds.ic_file_other_icon)
                    iconCache.put(type, SoftReference<Drawable>(fileIcon))
                }
            }
        }
        // Can be null if ContextCompat resolved no drawable. In that case a SoftReference to null
        // was stored, which reads as a miss on the next call, so the load is tried again.
        return fileIcon
    }

    /**
     * Icons already handed out stay usable by whoever holds them. Only later getFileIcon calls are
     * affected, each reloading its code from resources.
     */
    fun clearCache() {
        this.iconCache.clear()
    }
}

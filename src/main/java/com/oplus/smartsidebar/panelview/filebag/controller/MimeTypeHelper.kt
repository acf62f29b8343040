package com.oplus.smartsidebar.panelview.filebag.controller

import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.coloros.calvovo.utils.DebugLog
import com.oplus.media.MediaFile
import java.util.Locale
import java.util.regex.Pattern

object MimeTypeHelper {
    /**
     * Matches names that carry a numeric suffix after ".apk", ignoring case, such as "base.APK.1".
     * A plain "app.apk" does not match, but it still yields "apk" through the ordinary last-dot
     * rule in getExtension.
     */
    private val APK_PATTERN =
        Pattern.compile(".+(\\.apk)(\\.[0-9]+[0-9]*)$", Pattern.CASE_INSENSITIVE)

    /**
     * Extension-to-MIME overrides that are checked before MimeTypeMap. Keys are lowercase and the
     * lookup is exact, so a caller must lowercase the extension first, as getMimeTypeFromPath
     * does.
     */
    private val mimeTypes: MutableMap<String, String> = LinkedHashMap()
    /**
     * Lowercase extension-to-flag table. Several extensions share one value (html/htm, zip/ozip,
     * fl/dm/dcf), and wav/amr reuse MEDIA_TYPE_AUDIO (8) while ico reuses MEDIA_TYPE_IMAGE (4).
     */
    private val extensionFlags: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Holds the flags of txt (512), doc (32_768), docx through pdf, and the consecutive run given
     * to key through vdw. The set is not built from extensionFlags, so a value newly assigned in
     * init is a member only if it is also listed here.
     */
    val fileFlags = hashSetOf(512, 32_768, 0x100000, 0x200000, 0x400000, 0x800000, 0x1000000, 0x2000000, 0x70000000, 0x70000001, 0x70000002, 0x70000003, 0x70000004, 0x70000005, 0x70000006, 0x70000007, 0x70000008, 0x70000009, 0x7000000A, 0x7000000B, 0x7000000C, 0x7000000D, 0x7000000E, 0x7000000F, 0x70000010, 0x70000011, 0x70000012, 0x70000013)

    // Miscellaneous types
    const val FILE_TYPE_TXT = 0x200         // 512

    private const val FILE_TYPE_DWG = 0x70000004   // 1879048196
    private const val FILE_TYPE_PSD = 0x70000008   // 1879048200

    const val MEDIA_TYPE_AUDIO = 8
    const val MEDIA_TYPE_IMAGE = 0x4          // 4
    const val MEDIA_TYPE_VIDEO = 0x10         // 16

    /**
     * Returned for null, empty or unclassified input; in getFileFlag this value triggers the
     * MediaFile fallback.
     */
    const val MEDIA_TYPE_UNKNOWN = 0x1

    init {
        // Compressed types
        mimeTypes["rar"] = "application/x-rar-compressed"
        mimeTypes["zip"] = "application/zip"
        mimeTypes["ozip"] = "application/zip"
        mimeTypes["jar"] = "application/java-archive"
        mimeTypes["7z"] = "application/x-7z-compressed"

        // Audio types
        mimeTypes["ogg"] = "audio/ogg"
        mimeTypes["ape"] = "audio/ape"

        // Text type
        mimeTypes["lrc"] = "text/txt"
        mimeTypes["ebk2"] = "text/plain"
        mimeTypes["ebk3"] = "text/plain"

        // DRM types
        mimeTypes["dm"] = "application/x-android-drm-fl"
        mimeTypes["dcf"] = "application/x-android-drm-fl"

        // Video type
        mimeTypes["rm"] = "*/*"
        extensionFlags["doc"] = 0x8000
        extensionFlags["html"] = 0x100
        extensionFlags["htm"] = 0x100
        extensionFlags["epub"] = 0x80000
        extensionFlags["lrc"] = 0x400
        extensionFlags["dat"] = 0x40000
        extensionFlags["csv"] = 0x800
        extensionFlags["vcf"] = 0x1000
        extensionFlags["ics"] = 0x2000
        extensionFlags["vcs"] = 0x4000
        extensionFlags["apk"] = 0x40
        extensionFlags["theme"] = 0x20
        extensionFlags["db"] = 0x20000

        // Miscellaneous types
        extensionFlags["docx"] = 0x100000
        extensionFlags["xls"] = 0x200000
        extensionFlags["xlsx"] = 0x400000
        extensionFlags["ppt"] = 0x800000
        extensionFlags["pptx"] = 0x1000000
        extensionFlags["pdf"] = 0x2000000
        extensionFlags["txt"] = 0x200

        // Audio type
        extensionFlags["wav"] = 0x8
        extensionFlags["amr"] = 0x8
        extensionFlags["vmsg"] = 0x7
        // 0x80000000 is larger than Int.MAX_VALUE, so toInt() wraps it to Int.MIN_VALUE,
        // -2147483648.
        extensionFlags["torrent"] = 0x80000000.toInt()
        extensionFlags["chm"] = 0x6
        extensionFlags["p12"] = 0x60
        extensionFlags["cer"] = 0x70
        extensionFlags["ebk2"] = 0x5
        extensionFlags["ebk3"] = 0x5
        extensionFlags["ico"] = 0x4

        // Compressed types
        extensionFlags["rar"] = 0x40000000
        extensionFlags["zip"] = 0x20000000
        extensionFlags["ozip"] = 0x20000000
        extensionFlags["jar"] = 0x30000000
        extensionFlags["7z"] = 0x50000000

        // DRM types
        extensionFlags["fl"] = 0x60000000
        extensionFlags["dm"] = 0x60000000
        extensionFlags["dcf"] = 0x60000000

        // Inst flag start
        extensionFlags["key"] = 0x70000000
        extensionFlags["pages"] = 0x70000001
        extensionFlags["numbers"] = 0x70000002
        extensionFlags["md"] = 0x70000003
        extensionFlags["dwg"] = 0x70000004
        extensionFlags["dwt"] = 0x70000005
        extensionFlags["dxf"] = 0x70000006
        extensionFlags["xmind"] = 0x70000007
        extensionFlags["psd"] = 0x70000008
        extensionFlags["ai"] = 0x70000009
        extensionFlags["vsdx"] = 0x7000000A
        extensionFlags["vsdm"] = 0x7000000B
        extensionFlags["vstx"] = 0x7000000C
        extensionFlags["vstm"] = 0x7000000D
        extensionFlags["vssx"] = 0x7000000E
        extensionFlags["vssm"] = 0x7000000F
        extensionFlags["vsd"] = 0x70000010
        extensionFlags["vss"] = 0x70000011
        extensionFlags["vst"] = 0x70000012
        extensionFlags["vdw"] = 0x70000013

        //app
        extensionFlags["js"] = 0x71000000
        extensionFlags["exe"] = 0x71000001
        extensionFlags["dmg"] = 0x71000002
    }

    /**
     * Returns null only for null input. It returns "" when the last path segment has no dot, and
     * otherwise the text after the last dot with its case kept. For example, "/a.b/c" gives ""
     * because the slash at index 4 follows the dot at 2, "/x/Doc.PDF" gives "PDF", and "x." gives
     * "".
     */
    @JvmStatic
    fun getExtension(absolutePath: String?): String? {
        if (absolutePath == null) {
            return null
        }
        if (isApkPath(absolutePath)) {
            return "apk"
        }
        val extensionSeparatorIndex = indexOfExtensionSeparator(absolutePath)
        return if (extensionSeparatorIndex == -1) "" else absolutePath.substring(
            extensionSeparatorIndex + 1
        )
    }

    /**
     * Works on the full path, not an extension, and maps MediaFile's audio, image and video checks
     * onto the MEDIA_TYPE constants. A null file type, or any other kind, gives
     * MEDIA_TYPE_UNKNOWN.
     */
    private fun getMediaTypeFlag(absolutePath: String?): Int {
        if (TextUtils.isEmpty(absolutePath)) {
            return MEDIA_TYPE_UNKNOWN
        }
        val fileType = MediaFile.getFileType(absolutePath)
        return if (fileType == null) {
            MEDIA_TYPE_UNKNOWN
        } else if (MediaFile.isAudioFileType(fileType.fileType)) {
            MEDIA_TYPE_AUDIO
        } else if (MediaFile.isImageFileType(fileType.fileType)) {
            MEDIA_TYPE_IMAGE
        } else if (MediaFile.isVideoFileType(fileType.fileType)) {
            MEDIA_TYPE_VIDEO
        } else MEDIA_TYPE_UNKNOWN
    }

    @JvmStatic
    fun getMimeType(extension: String?): String? {
        if (TextUtils.isEmpty(extension)) {
            return "*/*"
        }
        if (mimeTypes.containsKey(extension)) {
            return mimeTypes[extension]
        }
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.lowercase(Locale.US))
        return if (!TextUtils.isEmpty(mimeType)) mimeType else "*/*"
    }

    fun getMimeTypeFromPath(absPath: String?): String? {
        if (absPath == null) {
            return "*/*"
        }
        var extension = getExtension(absPath)
        if (!TextUtils.isEmpty(extension)) {
            extension = extension?.lowercase(Locale.US)
        }
        return getMimeType(extension)
    }

    fun getFlagFromMimeType(mimeType: String): Int {
        return when {
            mimeType.contains("photoshop") -> {
                FILE_TYPE_PSD
            }

            mimeType.endsWith(".dwg") || mimeType.endsWith(".dwt") || mimeType.endsWith(".dxf") -> {
                FILE_TYPE_DWG
            }

            mimeType.startsWith("image/") -> {
                MEDIA_TYPE_IMAGE
            }

            mimeType.startsWith("video/") -> {
                MEDIA_TYPE_VIDEO
            }

            mimeType.startsWith("audio/") -> {
                MEDIA_TYPE_AUDIO
            }

            mimeType.startsWith("text/") -> {
                FILE_TYPE_TXT
            }

            else -> MEDIA_TYPE_UNKNOWN
        }
    }

    /**
     * Example: "OGG" becomes "ogg", which is not in extensionFlags. getMimeType then returns
     * "audio/ogg" from the overrides, which maps to MEDIA_TYPE_AUDIO (8). By contrast, "PDF" is
     * found directly and gives 0x2000000.
     */
    private fun getFlagFromExtension(extension: String?): Int? {
        if (TextUtils.isEmpty(extension)) {
            return MEDIA_TYPE_UNKNOWN
        }
        val lowercaseExtension = extension?.lowercase(Locale.US)
        if (extensionFlags.containsKey(lowercaseExtension)) {
            return extensionFlags[lowercaseExtension]
        }
        val mimeType = getMimeType(lowercaseExtension)
        DebugLog.d("MimeTypeHelper", "getTypeFromExtension mimeType == $mimeType")
        if (mimeType != null) return getFlagFromMimeType(mimeType)

        return MEDIA_TYPE_UNKNOWN
    }

    /**
     * Example: "/x/song" has no extension, so the flag lookup returns MEDIA_TYPE_UNKNOWN and the
     * result comes from getMediaTypeFlag on the full name.
     */
    fun getFileFlag(filename: String?): Int {
        if (filename == null) {
            return MEDIA_TYPE_UNKNOWN
        }

        var type: Int? = getFlagFromExtension(getExtension(filename))
        if (type == null || type == MEDIA_TYPE_UNKNOWN) {
            type = getMediaTypeFlag(filename)
        }
        return type
    }

    /**
     * Returns -1 when a separator follows the last dot, so a dot inside a directory name is never
     * read as an extension.
     */
    private fun indexOfExtensionSeparator(filename: String?): Int {
        if (filename == null) {
            return -1
        }
        val extensionPos = filename.lastIndexOf('.')
        val lastSeparator = lastPathSeparatorIndex(filename)
        return if (lastSeparator > extensionPos) -1 else extensionPos
    }

    private fun lastPathSeparatorIndex(filename: String?): Int {
        if (filename == null) {
            return -1
        }
        // Checks both separators so that backslash-style paths also split correctly. Math.max
        // picks whichever comes later, or -1 if neither is present.
        val lastUnixPos = filename.lastIndexOf('/')
        val lastWindowsPos = filename.lastIndexOf('\\')
        return Math.max(lastUnixPos, lastWindowsPos)
    }

    @JvmStatic
    fun isApkPath(absPath: String): Boolean {
        return APK_PATTERN.matcher(absPath).matches()
    }
}

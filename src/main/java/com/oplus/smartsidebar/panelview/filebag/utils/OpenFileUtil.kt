/*
 * Builds Intents that open file-bag items in other apps. buildIntentForType maps an integer file
 * type code to an action and MIME type, with special handling for archives, themes, vCard,
 * calendar and CSV files, while buildAudioIntent, buildVideoIntent and buildImageIntent cover
 * media with wildcard types. Every builder fills in and returns the caller's Intent instead of
 * making a new one, so anything the caller set earlier survives unless a branch overwrites it.
 * processIntent narrows an image MIME type from the file extension, and fileManagerPackage picks
 * which file manager package receives archive previews.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.os.OplusBuild
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.utils.OnePlusUtil
import app.res.StringIds
import java.io.File

object OpenFileUtil {
    const val FILEMANAGER_PACKAGE_OPLUS_OP = "com.oneplus.filemanager"
    const val FILEMANAGER_PACKAGE = "com.coloros.filemanager"
    const val AUDIO_MIME_TYPE = "audio/*"
    const val IMAGE_MIME_TYPE = "image/*"
    const val VIDEO_MIME_TYPE = "video/*"

    private const val TAG = "OpenFileUtil"

    /**
     * The app's own package name, used as the FileProvider authority in the vCard and CSV
     * branches; being lazy, App.sContext is read on first use rather than when the object loads.
     */
    val AUTHORITIES: String by lazy { App.sContext.packageName }

    private val AUTHORITIES_FILE: String by lazy { "$AUTHORITIES.fileprovider" }

    /**
     * 根据文件类型生成打开文件的Intent
     * @param context 上下文
     * @param type 文件包含的类型
     * @param path 文件路径
     * @param uri URI
     * @param intent 传入的intent
     * @return Intent
     */
    fun buildIntentForType(
        context: Context,
        type: Int,
        path: String?,
        uri: Uri?,
        intent: Intent
    ): Intent {
        // Codes not listed fall into the empty else branch and the intent comes back with no
        // action or data set, so the caller must cope with that case. Several codes share a
        // branch: 3, 512 and 1024 all produce ACTION_VIEW with text/plain.
        when (type) {
            3,
            512,
            1024 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "text/plain")
            }
            33554432 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/pdf")
            }
            32768 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/msword")
            }
            2097152 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vnd.ms-excel")
            }
            8388608 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
            }
            536870912,
            805306368,
            1073741824,
            1342177280 -> {
                // 压缩文件交给文件管理预览
                intent.action = "oppo.intent.action.ACTION_COMPRESS_PREVIEW"
                // The archive MIME type is taken from the path through MimeTypeHelper instead of a
                // fixed string, and setPackage limits resolution to the chosen file manager so
                // only that app can handle the custom preview action.
                val mimeType = MimeTypeHelper.getMimeType(path)
                intent.setPackage(fileManagerPackage)
                intent.setDataAndType(uri, mimeType)
            }
            16777216 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(
                    uri, "application/vnd.openxmlformats-officedocument" + ".presentationml.presentation"
                )
            }
            1048576 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(
                    uri,
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                )
            }
            4194304 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(
                    uri,
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                )
            }
            256 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "text/html")
            }
            32 -> {
                // Themes are passed as the raw path in an extra and the uri argument is not used.
                // Three checks choose the action and extra key: when isAtLeastR() is false the
                // first fallback pair is used; when it is true but the OS version is below 23 the
                // second pair is used; at 23 or above, sIsVersionExp chooses between the pair with
                // the oplus_preview_theme_path key and that same second pair.
                run {
                    if (CalvoVoUtils.isAtLeastR()) {
                        if (OplusBuild.getOplusOSVERSION() >= 23) {
                            // Theme Preview
                            if (CommonFeatureOption.sIsVersionExp) {
                                intent.action = "com.oplus.themestore.action.PREVIEW_THEME"
                                intent.putExtra("oplus_preview_theme_path", path)
                            } else {
                                intent.action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                                intent.putExtra("oppo_preview_theme_path", path)
                            }
                        } else {
                            intent.action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                            intent.putExtra("oppo_preview_theme_path", path)
                        }
                    } else {
                        intent.action = "android.intent.action.OPPO_PREVIEW_THEME"
                        intent.putExtra("oppo_preview_theme_path", path)
                    }
                }
            }
            64 -> {
                run {
                    // APK
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                }
            }
            96 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/x-pkcs12")
            }
            112 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/pkix-cert")
            }
            524288 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/epub+zip")
            }
            Int.MIN_VALUE -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/x-bittorrent")
            }
            5 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/x-expandedbook")
            }
            4096 -> {
                run {
                    // VCARD, VCF
                    intent.action = Intent.ACTION_VIEW
                    intent.type = "text/x-vcard"
                    // With isAtLeastR() true and a non-empty path, a FileProvider content URI is
                    // built for File(path) and replaces the uri argument, and read permission is
                    // granted so the receiving app can open it. Otherwise only the path travels in
                    // EXTRA_STREAM and no data is set. FileProvider.getUriForFile throws
                    // IllegalArgumentException when the file lies outside the provider's
                    // configured paths.
                    if (CalvoVoUtils.isAtLeastR() && !path.isNullOrEmpty()) {
                        val fileUri = FileProvider.getUriForFile(
                            context, AUTHORITIES,
                            File(path)
                        )
                        intent.data = fileUri
                        // EXTRA_STREAM is put as a String rather than a Uri, falling back to the
                        // raw path if no URI string is available.
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri?.toString() ?: path)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, path)
                    }
                }
            }
            8192,
            16384 -> {
                // VCS, ICS
                Log.d("OpenFileUtil", "VCS_TYPE")
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "text/calendar")
                // Calendar files carry the raw path in EXTRA_STREAM alongside the data uri.
                intent.putExtra(Intent.EXTRA_STREAM, path)
            }
            6 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/x-chm")
            }
            2048 -> {
                run {
                    // CSV
                    intent.action = Intent.ACTION_VIEW
                    // On this branch an empty path leaves only the action set and logs the
                    // problem, so the returned intent has no data; a non-empty path gets a
                    // FileProvider content URI with read permission granted, as in the vCard
                    // branch.
                    if (CalvoVoUtils.isAtLeastR()) {
                        if (!path.isNullOrEmpty()) {
                            intent.type = "text/x-vcard"
                            val fileUri = FileProvider.getUriForFile(
                                context, AUTHORITIES, File(path)
                            )
                            intent.data = fileUri
                            intent.putExtra(
                                Intent.EXTRA_STREAM,
                                fileUri?.toString() ?: path
                            )
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            Log.d(TAG, "CSV_TYPE open error, path is null!")
                        }
                    } else {
                        // Otherwise the caller's uri is used with a CSV MIME type and the path is
                        // added as a stream extra.
                        intent.setDataAndType(uri, "text/comma-separated-values")
                        intent.putExtra(Intent.EXTRA_STREAM, path)
                    }
                }
            }
            1879048192 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vnd.apple.keynote")
            }
            1879048194 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vnd.apple.numbers")
            }
            1879048193 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vnd.apple.pages")
            }
            1879048200 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/photoshop")
            }
            // Ten consecutive codes all map to the same vsdx MIME type.
            1879048202,
            1879048203,
            1879048204,
            1879048205,
            1879048206,
            1879048207,
            1879048208,
            1879048209,
            1879048210,
            1879048211 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/vsdx")
            }
            // Three codes share the AutoCAD MIME type.
            1879048196,
            1879048197,
            1879048198 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/x-autocad")
            }
            1879048201 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/postscript")
            }
            1879048199 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "application/xmind")
            }
            1879048195 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "text/markdown")
            }
            else -> {
            }
        }
        return intent
    }

    fun buildAudioIntent(context: Context, uri: Uri?, intent: Intent): Intent {
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, AUDIO_MIME_TYPE)
        return intent
    }

    fun buildVideoIntent(uri: Uri?, intent: Intent): Intent {
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, VIDEO_MIME_TYPE)
        return intent
    }

    fun buildImageIntent(path: String?, uri: Uri?, intent: Intent): Intent {
        intent.action = Intent.ACTION_VIEW
        if (CommonFeatureOption.sIsVersionExp) {
            processIntent(
                intent, uri,
                path, IMAGE_MIME_TYPE
            )
        } else {
            intent.setDataAndType(uri, IMAGE_MIME_TYPE)
        }
        intent.putExtra(
            "navigate_parent_package",
            App.sContext.packageName
        )
        intent.putExtra("navigate_title_id", StringIds.coloros_ep_edit_button_back)
        return intent
    }

    fun processIntent(
        intent: Intent,
        uri: Uri?,
        path: String?,
        defaultType: String?
    ) {
        if (uri == null || TextUtils.isEmpty(path)) {
            intent.setDataAndType(uri, defaultType)
            return
        }
        val extension = MimeTypeHelper.getExtension(path)
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (TextUtils.isEmpty(mimeType)) {
            intent.setDataAndType(uri, defaultType)
            return
        }
        DebugLog.d(TAG, "processIntent mimetype = $mimeType")
        intent.setDataAndType(uri, mimeType)
    }

    /**
     * Computed on every read, so it reflects the current flags; the alternate package is returned
     * only when isOnePlus() and sIsVersionExp are both true.
     */
    val fileManagerPackage: String
        get() = if (OnePlusUtil.isOnePlus() && CommonFeatureOption.sIsVersionExp) {
            FILEMANAGER_PACKAGE_OPLUS_OP
        } else {
            FILEMANAGER_PACKAGE
        }
}

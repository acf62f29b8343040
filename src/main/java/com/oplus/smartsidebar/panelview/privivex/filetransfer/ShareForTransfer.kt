/*
 * Collects shared text, file or link entries plus an optional source; the share counts as usable
 * when entries exist or the source has a non-empty deeplink.
 */
package com.oplus.smartsidebar.panelview.privivex.filetransfer

import android.text.TextUtils

class ShareForTransfer {
    data class ContentInfo(
        var type: Int,
        var value: String
    )

    data class SourceInfo(
        var title: String = "",
        var subTitle: String = "",
        var deeplink: String = "",
        var url: String = ""
    )

    var fromPackage: String? = null
    var contents: MutableList<ContentInfo> = mutableListOf()
    var source: SourceInfo? = null

    companion object {
        const val CONTENT_TEXT = 0
        const val CONTENT_FILE_URI = 1
        const val CONTENT_LINK_URI = 2
    }

    fun isHaveContentInfo() = contents.isNotEmpty()
    /**
     * False when source is null, since source?.deeplink then yields null and TextUtils.isEmpty
     * treats null as empty.
     */
    fun isHaveSource() = TextUtils.isEmpty(source?.deeplink).not()
    fun isAvailable() = isHaveContentInfo() || isHaveSource()
    fun isDeepLinkWithoutContent(): Boolean {
        return isHaveSource() && !isHaveContentInfo()
    }
}

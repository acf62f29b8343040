/*
 * Holds one deleted-file record as a mutable data class whose twenty fields, apart from id, are
 * nullable and default to null. The secondary constructor builds a record from a PriviVexFileInfo
 * by copying its file fields and stamping the supplied status.
 */
package com.oplus.smartsidebar.permanent.repository.database.privivex

import androidx.annotation.Keep

@Keep
data class PriviVexDeletedFileInfo(
    var id: Long = 0L,
    var userId: String? = null,
    var fileType: Int? = null,
    var mimeType: String? = null,
    var fileContent: String? = null,
    var fileName: String? = null,
    var fileOName: String? = null,
    var linkType: Int? = null,
    var linkSource: String? = null,
    var fileSize: Long? = null,
    var createTime: Long? = null,
    var updateTime: Long? = null,
    var status: Int? = null,
    var groupId: Long? = null,
    var md5: String? = null,
    var webFileId: String? = null,
    var localFileId: String? = null,
    var groupUUId: String? = null,
    var locationType: Int? = null,
    var mediaStoreUri: String? = null,
) {
    /**
     * Copies each listed field from info unchanged except two: id is fixed at 0L and status comes
     * from the parameter, so passing status 3 yields a record with status 3 and id 0 whatever info
     * holds.
     */
    constructor(info: PriviVexFileInfo, status: Int) : this(
        id = 0L,
        userId = info.userId,
        fileType = info.fileType,
        mimeType = info.mimeType,
        fileContent = info.fileContent,
        fileName = info.fileName,
        fileOName = info.fileOName,
        linkType = info.linkType,
        linkSource = info.linkSource,
        fileSize = info.fileSize,
        createTime = info.createTime,
        updateTime = info.updateTime,
        status = status,
        groupId = info.groupId,
        md5 = info.md5,
        webFileId = info.webFileId,
        localFileId = info.localFileId,
        groupUUId = info.groupUUId,
        locationType = info.locationType,
        mediaStoreUri = info.mediaStoreUri,
    )

    // Builder carries no state; constructing from it always fails.
    constructor(builder: Builder) : this() {
        throw NullPointerException()
    }

    class Builder
}

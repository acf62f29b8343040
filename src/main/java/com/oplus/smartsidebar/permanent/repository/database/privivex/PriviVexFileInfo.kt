/*
 * A Parcelable row holder for transfer dock items, written field by field into a Parcel.
 * writeToParcel and CREATOR.createFromParcel are a pair that must list the 24 constructor fields
 * in one order: if only one side is shifted, every later field is read as the wrong type. The
 * nested Builder fills a private instance through setters, several of which alias one column, and
 * hands out a copy. appIcon and uuId sit outside the constructor, so copy, equals and the parcel
 * never carry them.
 */
package com.oplus.smartsidebar.permanent.repository.database.privivex

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One item kept in the transfer dock: a row of the transfer_dock_file_info table. The column order
 * is the one the DAO binds and reads (app/privivex/database/PriviVexFileInfoDaoImpl).
 */
@Keep
data class PriviVexFileInfo(
    var id: Long = 0L,
    var userId: String? = null,
    var fileType: Int? = null,
    var mimeType: String? = null,
    var fileContent: String? = null,
    var fileName: String? = null,
    var fileOName: String? = null,
    var ocsUrl: String? = null,
    var linkType: Int? = null,
    var linkSource: String? = null,
    var fileSize: Long? = null,
    var thumb: String? = null,
    var md5: String? = null,
    var createTime: Long? = null,
    var updateTime: Long? = null,
    var status: Int? = null,
    var groupId: Long? = null,
    var localPath: String? = null,
    var arrangeNum: Long? = null,
    var webFileId: String? = null,
    var localFileId: String? = null,
    var groupUUId: String? = null,
    var locationType: Int? = null,
    var mediaStoreUri: String? = null,
) : Parcelable {

    /** Icon of an app package file, kept once loaded (not stored). */
    @Transient
    var appIcon: Bitmap? = null

    /** The item's own id, under which its sync request runs. */
    val uuId: String
        get() = localFileId ?: ""

    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    override fun describeContents(): Int = 0

    /** Every column in table order; createFromParcel reads them back in the same order. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // id is a non-null Long, so it goes out as a plain long and comes back through readLong in
        // first position.
        out.writeLong(id)
        out.writeString(userId)
        // Nullable numbers use writeValue, which writes a type tag ahead of the value, so a null
        // fileType is read back as null rather than 0. Nullable strings go through writeString,
        // which handles null itself.
        out.writeValue(fileType)
        out.writeString(mimeType)
        out.writeString(fileContent)
        out.writeString(fileName)
        out.writeString(fileOName)
        out.writeString(ocsUrl)
        out.writeValue(linkType)
        out.writeString(linkSource)
        out.writeValue(fileSize)
        out.writeString(thumb)
        out.writeString(md5)
        out.writeValue(createTime)
        out.writeValue(updateTime)
        out.writeValue(status)
        out.writeValue(groupId)
        out.writeString(localPath)
        out.writeValue(arrangeNum)
        out.writeString(webFileId)
        out.writeString(localFileId)
        out.writeString(groupUUId)
        out.writeValue(locationType)
        out.writeString(mediaStoreUri)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a public static field, the form the platform's Parcelable
         * lookup expects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PriviVexFileInfo> = object : Parcelable.Creator<PriviVexFileInfo> {
            override fun createFromParcel(parcel: Parcel): PriviVexFileInfo {
                // The same class loader is handed to every readValue call that reads back a boxed
                // Int or Long.
                val loader = PriviVexFileInfo::class.java.classLoader
                // Arguments are positional and follow the constructor order, which is also the
                // write order. For example, the third read is the readValue that matches
                // writeValue(fileType). A new column has to go into the constructor, writeToParcel
                // and this call at the same position.
                return PriviVexFileInfo(
                    parcel.readLong(), parcel.readString(), parcel.readValue(loader) as Int?,
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readValue(loader) as Int?, parcel.readString(),
                    parcel.readValue(loader) as Long?, parcel.readString(), parcel.readString(),
                    parcel.readValue(loader) as Long?, parcel.readValue(loader) as Long?,
                    parcel.readValue(loader) as Int?, parcel.readValue(loader) as Long?,
                    parcel.readString(), parcel.readValue(loader) as Long?, parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readValue(loader) as Int?,
                    parcel.readString()
                )
            }

            // Used when a whole array of items is read from a parcel.
            override fun newArray(size: Int): Array<PriviVexFileInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Builds an item from the dock (transferId is the group, id the item's own local id) or from a
     * cloud list entry (cloudFileId is the server's id, cloudStatus the sync status).
     */
    class Builder {
        /**
         * Every setter writes into this one instance. Columns without a setter here (id, userId,
         * thumb, md5, groupId, localPath, arrangeNum, mediaStoreUri) keep their defaults, so id
         * stays 0L.
         */
        private val info = PriviVexFileInfo()

        fun fileType(value: Int?) = apply { info.fileType = value }
        fun mimeType(value: String?) = apply { info.mimeType = value }
        fun fileContent(value: String?) = apply { info.fileContent = value }
        fun fileName(value: String?) = apply { info.fileName = value }
        fun fileOName(value: String?) = apply { info.fileOName = value }
        /**
         * displayName writes fileOName as well, so whichever of fileOName and displayName is
         * called last decides the value.
         */
        fun displayName(value: String?) = apply { info.fileOName = value }
        fun ocsUrl(value: String?) = apply { info.ocsUrl = value }
        /**
         * sourceType and originType both set linkType; the later call wins.
         */
        fun sourceType(value: Int?) = apply { info.linkType = value }
        fun originType(value: Int?) = apply { info.linkType = value }
        fun linkSource(value: String?) = apply { info.linkSource = value }
        /**
         * Same column as linkSource.
         */
        fun linkInfo(value: String?) = apply { info.linkSource = value }
        fun fileSize(value: Long?) = apply { info.fileSize = value }
        fun createTime(value: Long?) = apply { info.createTime = value }
        fun updateTime(value: Long?) = apply { info.updateTime = value }
        fun status(value: Int?) = apply { info.status = value }
        /**
         * Same column as status.
         */
        fun cloudStatus(value: Int?) = apply { info.status = value }
        fun cloudFileId(value: String?) = apply { info.webFileId = value }
        /**
         * id takes a String and sets localFileId, not the Long id column, so the built item's uuId
         * is this value.
         */
        fun id(value: String?) = apply { info.localFileId = value }
        fun localFileId(value: String?) = apply { info.localFileId = value }
        /**
         * transferId and groupUUId both end in groupUUId.
         */
        fun transferId(value: String?) = apply { info.groupUUId = value }
        fun groupUUId(value: String?) = apply { info.groupUUId = value }
        fun locationType(value: Int?) = apply { info.locationType = value }
        /**
         * copy returns a new object, so setters called on the builder afterwards do not change an
         * item already built, and the builder can produce several items.
         */
        fun build(): PriviVexFileInfo = info.copy()
    }
}

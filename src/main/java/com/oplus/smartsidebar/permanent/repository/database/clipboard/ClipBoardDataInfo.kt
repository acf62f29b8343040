/*
 * Holds one clipboard record (id, creation time, text) and makes it Parcelable so it can travel
 * inside a Parcel. Equality and hashing use only createTime and content, so two records with
 * different ids but the same text and timestamp match in sets and maps. The write and read sides
 * of the Parcel must agree on field order: a presence flag and value for each nullable Long, then
 * the string.
 */
package com.oplus.smartsidebar.permanent.repository.database.clipboard

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/*
 * Clipboard entry as stored in the database; equality ignores the id.
 */
@Keep
data class ClipBoardDataInfo(
    var id: Long? = 0,
    var createTime: Long? = 0,
    var content: String? = "") : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (other is ClipBoardDataInfo) {
            return other.content == content && other.createTime == createTime
        }
        return false
    }

    override fun hashCode(): Int {
        // Mixes the same two fields equals compares, so equal records hash alike; a null field
        // contributes 0.
        return 31 * (createTime?.hashCode() ?: 0) + (content?.hashCode() ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, fags: Int) {
        // Each nullable Long is written as an int flag (0 for null, 1 for present), followed by
        // the value only when present; createFromParcel reads in exactly this order, so reordering
        // one side shifts every later field.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            id?.let { parcel.writeLong(it) }
        }

        if (createTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            createTime?.let { parcel.writeLong(it) }
        }

        parcel.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClipBoardDataInfo> = object : Parcelable.Creator<ClipBoardDataInfo> {
            override fun createFromParcel(parcel: Parcel): ClipBoardDataInfo {
                // Arguments are read positionally, in the order they were written: the id flag and
                // value, then createTime, then content.
                return ClipBoardDataInfo(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ClipBoardDataInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}

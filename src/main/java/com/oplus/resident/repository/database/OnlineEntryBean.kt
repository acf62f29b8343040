/*
 * Describes one shortcut entry and lets it cross process or component boundaries as a Parcelable.
 * Only the function type and the alias name decide whether two entries are equal. writeToParcel
 * and createFromParcel must keep exactly the same field order and null markers, because the parcel
 * holds no field names.
 */
package com.oplus.resident.repository.database

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class OnlineEntryBean(
    var id: Long? = 0,
    var name: String? = "",
    var language: String? = "",
    var nameTranslated: String? = "",
    var aliasName: String? = "",
    var functionType: Int? = 0,
    var pictureLink: String? = "",
    val actionLink: String? = "",
    val actionExtraMap: Map<String, String>? = null,
    var recommend: Boolean? = false,
    var recommendOrder: Int? = -1,
    val business: String? = "",
    var businessPkgName: String? = "",
    val businessPkgVersionLimit: String? = "",
    val businessPkgVersionLimitMax: String? = "",
    val businessMetaData: String? = "",
    var extra: String? = "",
    var availableBusinessPkgName: String? = "",
    var screenSplitActionLink: String? = "",
    val screenSplitActionExtraMap: Map<String, String>? = null
) : Parcelable {
    /**
     * Only functionType and aliasName are compared, so two entries that differ in id, name or
     * links still count as equal, and sets or distinct() keep just one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (other is OnlineEntryBean) {
            return other.functionType == functionType && other.aliasName == aliasName
        }
        return false
    }

    /**
     * Hashes the same two fields that equals uses, so equal entries always share a hash; a null
     * field adds 0, so null type and alias give 0.
     */
    override fun hashCode(): Int {
        return 31 * (functionType?.hashCode() ?: 0) + (aliasName?.hashCode() ?: 0)
    }

    /**
     * Each nullable number, flag or map is written as a marker int, 0 for null and 1 for present,
     * followed by its value when present. Strings rely on Parcel.writeString, which can store null
     * itself.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(id!!)
        }
        out.writeString(name)
        out.writeString(language)
        out.writeString(nameTranslated)
        out.writeString(aliasName)
        if (functionType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(functionType!!)
        }
        out.writeString(pictureLink)
        out.writeString(actionLink)
        // A present map is written as its marker, then its size, then each key and value in
        // iteration order. An empty map gives 1, 0 and no pairs.
        if (actionExtraMap == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(actionExtraMap.size)
            for (entry in actionExtraMap.entries) {
                out.writeString(entry.key)
                out.writeString(entry.value)
            }
        }
        if (recommend == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The flag goes out as an int because it follows the same marker scheme; for example,
            // false is written as 1 then 0.
            out.writeInt(if (recommend!!) 1 else 0)
        }
        if (recommendOrder == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(recommendOrder!!)
        }
        out.writeString(business)
        out.writeString(businessPkgName)
        out.writeString(businessPkgVersionLimit)
        out.writeString(businessPkgVersionLimitMax)
        out.writeString(businessMetaData)
        out.writeString(extra)
        out.writeString(availableBusinessPkgName)
        out.writeString(screenSplitActionLink)
        if (screenSplitActionExtraMap == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(screenSplitActionExtraMap.size)
            for (entry in screenSplitActionExtraMap.entries) {
                out.writeString(entry.key)
                out.writeString(entry.value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    private class OnlineEntryBeanCreator : Parcelable.Creator<OnlineEntryBean> {
        override fun createFromParcel(parcel: Parcel): OnlineEntryBean {
            // Kotlin evaluates the constructor arguments left to right, so the reads happen in
            // parameter order, which matches the write order in writeToParcel.
            val id = if (parcel.readInt() == 0) null else parcel.readLong()
            return OnlineEntryBean(
                id,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    // A LinkedHashMap keeps the pairs in the order they were written.
                    val map: MutableMap<String?, String?> = LinkedHashMap(size)
                    for (i in 0 until size) {
                        // If the parcel held the same key twice, the later value would replace the
                        // earlier one.
                        map[parcel.readString()] = parcel.readString()
                    }
                    // keys and values are taken as read, nulls included
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, String>
                },
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val map: MutableMap<String?, String?> = LinkedHashMap(size)
                    for (i in 0 until size) {
                        map[parcel.readString()] = parcel.readString()
                    }
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, String>
                }
            )
        }

        /**
         * Used when an array of entries is read from a parcel; every slot starts as null.
         */
        override fun newArray(size: Int): Array<OnlineEntryBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnlineEntryBean> = OnlineEntryBeanCreator()
    }
}

/*
 * Describes one shortcut entry as a data class that can travel in a Parcel, with CREATOR handing
 * the reading back to OnlineEntryBeanCreator. writeToParcel writes the fields in a fixed order,
 * and the creator must read them back in that same order, so adding or moving a field means
 * changing both files together. Nullable numbers, the boolean and the two maps each get a 0/1
 * presence flag first, while strings rely on Parcel's own null handling. Equality and hashing look
 * only at functionType and aliasName, so entries that differ only in other fields count as
 * duplicates in sets and maps.
 */
package com.oplus.smartsidebar.permanent.repository.database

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
    val actionExtraMap: MutableMap<String, String>? = null,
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
    val screenSplitActionExtraMap: MutableMap<String, String>? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // A leading int of 0 marks id as null and nothing more is written for it; 1 is followed by
        // the long value.
        writeInt(if (id == null) 0 else 1)
        id?.let { writeLong(it) }
        writeString(name)
        writeString(language)
        writeString(nameTranslated)
        writeString(aliasName)
        writeInt(if (functionType == null) 0 else 1)
        functionType?.let { writeInt(it) }
        writeString(pictureLink)
        writeString(actionLink)
        // A map is written as its presence flag, then its entry count, then key and value strings
        // in iteration order; for example {a=1} gives 1, 1, "a", "1".
        writeInt(if (actionExtraMap == null) 0 else 1)
        if (actionExtraMap != null) {
            actionExtraMap?.let {
                writeInt(it.size)
                for ((key, value) in it) {
                    writeString(key)
                    writeString(value)
                }
            }

        }
        writeInt(if (recommend == null) 0 else 1)
        // The boolean is stored as an int after its presence flag, so true gives 1, 1 and false
        // gives 1, 0.
        recommend?.let { writeInt(if (it) 1 else 0) }
        writeInt(if (recommendOrder == null) 0 else 1)
        recommendOrder?.let { writeInt(it) }
        writeString(business)
        writeString(businessPkgName)
        writeString(businessPkgVersionLimit)
        writeString(businessPkgVersionLimitMax)
        writeString(businessMetaData)
        writeString(extra)
        writeString(availableBusinessPkgName)
        writeString(screenSplitActionLink)
        // This uses the same flag, size and pairs layout as actionExtraMap, and it is the last
        // value written, matching the creator's final read.
        writeInt(if (screenSplitActionExtraMap == null) 0 else 1)
        if (screenSplitActionExtraMap != null) {
            screenSplitActionExtraMap?.let {
                writeInt(it.size)
                for ((key, value) in it) {
                    writeString(key)
                    writeString(value)
                }
            }

        }
    }

    /**
     * Nothing written here is a file descriptor, so the content flags are zero.
     */
    override fun describeContents() = 0

    // Entries are identified by their function type and alias name only.
    override fun equals(other: Any?): Boolean {
        return other is OnlineEntryBean && other.functionType == functionType && other.aliasName == aliasName
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, treating null as 0, so equal entries
        // hash alike; for example functionType 2 with a null aliasName hashes to 31*2+0 = 62.
        return 31 * (functionType ?: 0) + (aliasName?.hashCode() ?: 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for a Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OnlineEntryBean> = OnlineEntryBeanCreator()
    }
}

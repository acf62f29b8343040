/*
 * Rebuilds an OnlineEntryBean from a Parcel by reading values in exactly the order writeToParcel
 * wrote them, then passing them by position to the constructor. A presence flag read as 0 yields
 * null and consumes nothing further, while any nonzero flag means the value follows. Maps are
 * rebuilt as LinkedHashMap, so their entries keep the order in which they were written.
 */
package com.oplus.smartsidebar.permanent.repository.database

import android.os.Parcel
import android.os.Parcelable

class OnlineEntryBeanCreator : Parcelable.Creator<OnlineEntryBean> {
    override fun createFromParcel(parcel: Parcel): OnlineEntryBean {
        // Flag 0 means id was null; otherwise the next long is the id.
        val id = if (parcel.readInt() == 0) null else parcel.readLong()
        val name = parcel.readString()
        val language = parcel.readString()
        val nameTranslated = parcel.readString()
        val aliasName = parcel.readString()
        // The flag and payload are two separate ints, so a written functionType of 5 arrives as 1
        // then 5.
        val functionType = if (parcel.readInt() == 0) null else parcel.readInt()
        val pictureLink = parcel.readString()
        val actionLink = parcel.readString()
        // takeIf turns a 0 flag into null so the map block is skipped; any other flag reads the
        // size and then that many key and value pairs.
        val actionExtraMap = parcel.readInt().takeIf { it != 0 }?.let {
            val size = parcel.readInt()
            val map = LinkedHashMap<String, String>(size)
            repeat(size) {
                val key = parcel.readString()
                val value = parcel.readString()
                // readString can return null, so the map is viewed with nullable types to store
                // each pair exactly as read.
                @Suppress("UNCHECKED_CAST")
                (map as MutableMap<String?, String?>)[key] = value
            }
            map
        }
        // The second int is the boolean payload, and any nonzero value reads as true.
        val recommend = if (parcel.readInt() == 0) null else parcel.readInt() != 0
        val recommendOrder = if (parcel.readInt() == 0) null else parcel.readInt()
        val business = parcel.readString()
        val businessPkgName = parcel.readString()
        val businessPkgVersionLimit = parcel.readString()
        val businessPkgVersionLimitMax = parcel.readString()
        val businessMetaData = parcel.readString()
        val extra = parcel.readString()
        val availableBusinessPkgName = parcel.readString()
        val screenSplitActionLink = parcel.readString()
        // This reads the same flag, size and pairs form as actionExtraMap; put receives the key
        // before the value because Kotlin evaluates arguments left to right.
        val screenSplitActionExtraMap = if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            LinkedHashMap<String, String>(size).apply {
                repeat(size) {
                    @Suppress("UNCHECKED_CAST")
                    (this as MutableMap<String?, String?>).put(parcel.readString(), parcel.readString())
                }
            }
        } else {
            null
        }

        // Arguments are positional, so they must stay in the constructor's parameter order.
        return OnlineEntryBean(
            id,
            name,
            language,
            nameTranslated,
            aliasName,
            functionType,
            pictureLink,
            actionLink,
            actionExtraMap,
            recommend,
            recommendOrder,
            business,
            businessPkgName,
            businessPkgVersionLimit,
            businessPkgVersionLimitMax,
            businessMetaData,
            extra,
            availableBusinessPkgName,
            screenSplitActionLink,
            screenSplitActionExtraMap
        )
    }

    /**
     * Every slot starts as null for the caller to fill.
     */
    override fun newArray(size: Int): Array<OnlineEntryBean?> {
        return arrayOfNulls<OnlineEntryBean>(size)
    }
}

/*
 * Carries a sync status code, an error code and counts of items not yet uploaded or downloaded,
 * and crosses process boundaries as a Parcelable. The static helpers compare a possibly null
 * instance against SyncCode and SyncError values and return false for null.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.bean

import android.os.Parcel
import android.os.Parcelable

data class SyncData(
    var syncCode: Int,
    var syncError: Int,
    var noUploadSize: Int = 0,
    var noDownloadSize: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel, which reads four ints and passes them to the
     * constructor by position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(syncCode)
        out.writeInt(syncError)
        out.writeInt(noUploadSize)
        out.writeInt(noDownloadSize)

    }

    class Creator : Parcelable.Creator<SyncData> {
        override fun createFromParcel(parcel: Parcel): SyncData {
            return SyncData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SyncData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncData> = Creator()

        //错误类型，是否网络断开
        fun isNetDisconnectError(syncData: SyncData?): Boolean {
            // True only when the status is failed and the error is one of the two disconnect
            // codes. For example, SyncData(SYNC_FAILED, NETWORK_DISCONNECT) gives true, while
            // SyncData(SYNC_DATA, NETWORK_DISCONNECT) gives false.
            return syncData != null && syncData?.syncCode == SyncCode.SYNC_FAILED && (syncData?.syncError == SyncError.NETWORK_DISCONNECT || syncData?.syncError == SyncError.WIFI_DISCONNECT_DISABLE_CELLULAR)
        }

        //是否云空间错误
        fun isStorageError(syncData: SyncData?): Boolean {
            return syncData != null && syncData?.syncCode == SyncCode.SYNC_FAILED && syncData?.syncError == SyncError.STORAGE_NOT_ENOUGH
        }

        //is cloud sync done
        fun isCloudCompleted(syncData: SyncData?): Boolean {
            return syncData != null && syncData?.syncCode == SyncCode.SYNC_DATA_DONE
        }

        //is status cloud sync failed
        fun isCloudFail(syncData: SyncData?): Boolean {
            return syncData != null && syncData?.syncCode == SyncCode.SYNC_FAILED
        }

        //is cloud sync
        fun isCloudSyncIng(syncData: SyncData?): Boolean {
            return syncData != null && syncData?.syncCode == SyncCode.SYNC_DATA
        }
    }
}

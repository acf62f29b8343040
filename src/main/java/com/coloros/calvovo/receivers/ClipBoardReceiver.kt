/*
 * Wraps a private ClipBoardCacheHelper and passes deletion, listing and save calls straight to it;
 * register and unregister do nothing.
 */
package com.coloros.calvovo.receivers

import android.os.Bundle

import com.coloros.calvovo.helpers.ClipBoardCacheHelper

class ClipBoardReceiver {
    private val mClipBoardCacheHelper = ClipBoardCacheHelper()

    fun register() {
    }

    fun unregister() {
        //do nothing
    }

    fun deleteClipBoardCaches(isDeleteAll: Boolean, list: List<Bundle>?): Boolean {
        return mClipBoardCacheHelper.deleteClipBoardCaches(isDeleteAll, list)
    }

    fun getClipBoardCacheList(): ArrayList<Bundle> {
        return mClipBoardCacheHelper.getClipBoardDataList()
    }

    fun saveClipBoardCachesIfNeeded(){
        // Passing false keeps the three-minute interval check, so nothing is written if the
        // previous addition was recent.
        mClipBoardCacheHelper.saveToRoomIfNeeded(false)
    }

    companion object {
        private const val TAG = "ClipBoardReceiver"
    }
}

/*
 * Keeps an in-memory list of recent clipboard texts and mirrors it to a Room table through
 * AppDatabase.clipBoardDao. mCacheList is the list that callers read and search. mNewDataList
 * holds only the entries added since the last database write. addToCacheList appends to both
 * lists. saveToRoomIfNeeded flushes the pending list either on demand or once more than three
 * minutes have passed since the previous addition. init should run first so the cache starts from
 * the stored rows, and deletions update both lists and the table together.
 */
package com.coloros.calvovo.helpers

import android.os.Bundle

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.clipboard.ClipBoardDataInfo

import java.util.LinkedList

class ClipBoardCacheHelper {
    companion object {
        private const val TAG = "ClipBoardCacheHelper"
        /**
         * Upper bound for the cache and for the number of rows kept in the table.
         */
        private const val MAX_CACHE_SIZE = 10
        /**
         * Three minutes in milliseconds (1000 * 60 * 3 = 180000).
         */
        private const val MAX_SAVE_TIME = 1000 * 60 * 3
    }

    /**
     * Time of the most recent addToCacheList call; saveToRoomIfNeeded measures its interval from
     * here.
     */
    private var mLastUpdateTime = 0L

    /**
     * Bytes of the newest known content; init sets it from the last stored row, and it is cleared
     * when that content is deleted.
     */
    var mLastClipContent: ByteArray? = null

    private val mCacheList = LinkedList<ClipBoardDataInfo>()

    /**
     * Entries not yet written to the database; emptied after each flush.
     */
    private val mNewDataList = LinkedList<ClipBoardDataInfo>()

    fun init() {
        // Loads only when the cache is empty, so calling init again does not duplicate rows; the
        // pending list is reset because the loaded rows are already stored.
        if (mCacheList.isEmpty()) {
            AppDatabase.getInstance().clipBoardDao()?.getAll()?.let {
                if (it.isNotEmpty()) {
                    mCacheList.addAll(it)
                    mLastClipContent = it.last().content?.toByteArray()
                }
                DebugLog.d(TAG, "initDataFormRoom ${it.size}")
            }
            mNewDataList.clear()
        }
    }

    fun addToCacheList(clipContent: String?) {
        if (clipContent.isNullOrEmpty()) {
            return
        }
        // Once the limit is reached, removes one oldest entry before each append; the pending list
        // is not trimmed here.
        if (mCacheList.size >= MAX_CACHE_SIZE) {
            mCacheList.removeFirst()
        }
        DebugLog.d(TAG, "add clipData:${CalvoVoUtils.formatStringContent(clipContent)}")
        val now = System.currentTimeMillis()
        ClipBoardDataInfo(createTime = now, content = clipContent).run {
            mCacheList.addLast(this)
            mNewDataList.addLast(this)
        }
        // Runs before mLastUpdateTime is refreshed, so the interval checked is the gap since the
        // previous addition: if that was over three minutes ago, all pending entries, including
        // this one, are written now.
        saveToRoomIfNeeded()
        mLastUpdateTime = now
    }

    /**
     * 判断剪切版数据是否已存在
     */
    fun isExistInCache(content: String): Boolean {
        return mCacheList.any {
            it.content == content
        }
    }

    /**
     * 删除剪切版数据
     */
    fun deleteClipBoardCaches(
        isDeleteAll: Boolean, list: List<Bundle>?
    ): Boolean {
        DebugLog.d(TAG, "deleteClipBoardCaches isDeleteAll:${isDeleteAll} listSize:${list?.size}")
        // Delete-all clears memory, the pending list and the table, and returns true without
        // looking at list.
        if (isDeleteAll) {
            mCacheList.clear()
            mNewDataList.clear()
            mLastClipContent = null
            AppDatabase.getInstance().clipBoardDao().deleteAll()
            DebugLog.d(TAG, "deleteClipBoardAll")
            return true
        }
        if (list.isNullOrEmpty()) {
            return false
        }
        // Rebuilds entries from the same time and content keys that getClipBoardDataList writes,
        // so matching relies on ClipBoardDataInfo equality with the cached items.
        val tempList = ArrayList<ClipBoardDataInfo>(list.size).apply {
            list.forEach {
                add(
                    ClipBoardDataInfo(
                        createTime = it.getLong("time"),
                        content = it.getString("content")
                    )
                )
            }
        }
        mCacheList.iterator().run {
            while (hasNext()) {
                if (tempList.contains(next())) {
                    remove()
                }
            }
        }
        mNewDataList.iterator().run {
            while (hasNext()) {
                if (tempList.contains(next())) {
                    remove()
                }
            }
        }
        // Clears the newest-content marker if any deleted entry has the same text, decoding the
        // bytes with the default charset that toByteArray used to encode them.
        mLastClipContent?.let {
            if (tempList.map { temp -> temp.content }.contains(String(it))) {
                mLastClipContent = null
            }
        }
        val isSuccess = AppDatabase.getInstance().clipBoardDao().delete(tempList)
        DebugLog.d(TAG, "deleteClipBoardCaches: listSize:${list.size} deletedSuccess:$isSuccess")
        return true
    }

    /**
     * 检查并保存剪切版数据[mNewDataList]到room数据库中并清空list
     * 仅保留[MAX_CACHE_SIZE]条数据
     * @param isDirect 是否直接保存到数据库 默认按照时间间隔保存
     */
    fun saveToRoomIfNeeded(isDirect: Boolean = false) {
        // Nothing happens when no entries are pending; otherwise isDirect skips the three-minute
        // wait.
        if (mNewDataList.size > 0 && (isDirect || System.currentTimeMillis() - mLastUpdateTime > MAX_SAVE_TIME)) {
            AppDatabase.getInstance().run {
                var deleteSuccess = 0
                // When more entries are pending than the limit, the table is emptied and replaced
                // by all of them.
                if (mNewDataList.size > MAX_CACHE_SIZE) {
                    clipBoardDao().deleteAll()
                    clipBoardDao().insert(mNewDataList)
                    return@run
                }

                val lastRoomList = clipBoardDao().getAll() ?: emptyList()
                // Counts how many stored rows must go to stay at the limit: with 8 stored and 4
                // pending, 8 + 4 - 10 = 2, so the first two rows returned by getAll are deleted.
                val willDeleteLastSize = lastRoomList.size + mNewDataList.size - MAX_CACHE_SIZE
                if (willDeleteLastSize > 0 && willDeleteLastSize <= lastRoomList.size) {
                    deleteSuccess = clipBoardDao().delete(lastRoomList.subList(0, willDeleteLastSize))
                }
                val insertData = clipBoardDao().insert(mNewDataList)
                DebugLog.d(TAG, "saveToRoomIfNeeded:lastRoomCount:${lastRoomList.size} toInsertSize:${mNewDataList.size} deleteSuccess:${deleteSuccess} insertSuccess:${insertData.size}")
            }
            // Runs after either branch, because return@run leaves only the run block.
            mNewDataList.clear()
        }
    }

    /**
     * 实时获取剪切版列表
     */
    fun getClipBoardDataList(): ArrayList<Bundle> {
        // Copies the cache first, then builds one Bundle per entry; a missing createTime becomes
        // 0.
        val list = ArrayList(mCacheList)
        return ArrayList<Bundle>(list.size).also {
            list.forEach { item ->
                Bundle().run {
                    putString("content", item.content)
                    putLong("time", item.createTime ?: 0L)
                    it.add(this)
                }
            }
        }
    }

}

/*
 * Declares the entrance_info queries and updates; callers work with OnlineEntryBean lists and
 * never with SQL.
 */
package com.oplus.smartsidebar.permanent.repository.database

/**
 * Data access for entrance_info, the online entries of the scene rules. Stable entries (the
 * panel's own online tools) have functionType 0, scene function entries 1. OnlineEntryDaoImpl runs
 * the statements.
 */
interface OnlineEntryDao {
    /**
     * Every row, in no guaranteed order.
     */
    fun getAll(): List<OnlineEntryBean>

    /** All entries, or only the stable ones, by recommendOrder then id. */
    fun getAllOrdered(stableOnly: Boolean): List<OnlineEntryBean>

    /** Removes the stable entries before a new set is stored. */
    fun deleteStable()

    /** Inserts the entries, replacing those with the same id. */
    fun insertAll(entries: List<OnlineEntryBean>?)

    /** Sets the recommend flag of every entry whose aliasName is listed. */
    fun resetRecommend(aliasList: List<String?>, recommend: Boolean)
}

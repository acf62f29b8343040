/*
 * Exposes a single shared Room database, stored in the file smartSidebar.db, that hands out the
 * scene rule DAO and the shortcut entry DAO.
 */
package com.oplus.resident.repository.database

import androidx.room.Room
import androidx.room.RoomDatabase
import com.coloros.common.App
import dao.EntranceDao
import dao.SceneRuleDao

/**
 * Defines the database for the smart sidebar.
 */
abstract class AppDatabase : RoomDatabase() {
    companion object {
        @JvmStatic
        val instance = SingletonHolder.database
    }

    object SingletonHolder {
        /**
         * The builder reads App.sContext when this holder is first initialized, so that context
         * must already be set before instance is first read.
         */
        val database = Room
            .databaseBuilder<AppDatabase>(
                App.sContext, AppDatabase::class.java, "smartSidebar.db"
            )
            .a().c().e().d().build()
    }

    abstract fun getSceneDao(): SceneRuleDao

    abstract fun getShortcutFunctionDao(): EntranceDao
}

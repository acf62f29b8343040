/*
 * Declares the Room database kept in smartSidebar.db, which hands out the entrance-info and
 * scene-rule DAOs from one shared instance that is built on first use with one registered schema
 * migration.
 */
package com.oplus.repository.database

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.coloros.common.App

abstract class AppDatabase : RoomDatabase() {
    abstract fun entranceInfoDao(): EntranceInfoDao
    abstract fun sceneRuleDao(): SceneRuleDao

    companion object {
        /**
         * Built when this companion initializes, so App.sContext must already be set by then.
         */
        val instance: AppDatabase = DatabaseHolder.database
    }

    private object DatabaseHolder {
        // Schema version 2 adds the upper version limit column to entrance_info
        val mMigration_1_2: Migration by lazy {
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.c("ALTER TABLE entrance_info ADD COLUMN businessPkgVersionLimitMax TEXT")
                }

            }
        }

        /**
         * Passing mMigration_1_2 here is what resolves the lazy migration during construction.
         */
        val database: AppDatabase = Room.databaseBuilder(App.sContext, AppDatabase::class.java, "smartSidebar.db")
                .a()
                .b()
                .addMigrations(mMigration_1_2)
                .build()
    }
}

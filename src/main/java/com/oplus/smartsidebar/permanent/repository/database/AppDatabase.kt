/*
 * Defines the Room database stored in smartSidebar.db, with five DAO getters and hand-written
 * migrations covering schema versions 6 through 12. The migrations rebuild the two transfer-dock
 * tables, add columns, backfill generated UUIDs, and replace a clipboard table with a
 * recommended-rule table. One instance is created by a private holder the first time the companion
 * is touched. Room applies the migrations in sequence; a version jump with no path, or a
 * downgrade, drops and recreates the tables instead, and the callback logs that event.
 */
package com.oplus.smartsidebar.permanent.repository.database

import android.content.ContentValues

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.privivex.database.DeletedFileDao as PriviVexDeletedFileDao
import app.privivex.database.FileInfoDao as PriviVexFileInfoDao
import app.recommend.dao.RecommendedRuleDao

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.IdGenerator
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

/**
 * Room generates the concrete subclass and the body of each abstract DAO getter. Callers get the
 * DAOs from AppDatabase.instance instead of building this class themselves.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun getRecommendedRuleDao(): RecommendedRuleDao

    abstract fun getPriviVexFileInfoDao(): PriviVexFileInfoDao

    abstract fun getPriviVexDeletedFileDao(): PriviVexDeletedFileDao

    abstract fun onlineEntryDao(): OnlineEntryDao

    abstract fun sceneRuleDao(): SceneRuleDao

    companion object {

        /**
         * Registered on the builder below. Room invokes it only when it wipes the database because
         * no migration path applied, and it logs db.version at that point.
         */
        val DESTRUCTIVE_MIGRATION_CALLBACK = object : RoomDatabase.Callback() {
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                DebugLog.d("destructiveMigration", "onDestructiveMigration ${db.version}")
            }
        }

        /**
         * Rebuilds both transfer-dock tables into the column layout used from version 7 on. The
         * steps are: create a temp table, copy rows with their ids, drop the old table, then
         * rename the temp. The copies must come before the drops, or the rows are lost. The
         * renames must come last, or the names collide. Each INSERT names its columns, so the old
         * tables must already have every one of them, or the statement throws and the upgrade
         * fails.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `transfer_dock_file_info_temp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `fileType` INTEGER, " +
                            "`mimeType` TEXT, `fileContent` TEXT, `fileName` TEXT, `fileOName` TEXT, `ocsUrl` TEXT, `linkType` INTEGER, `linkSource` TEXT, `fileSize` INTEGER, `thumb` TEXT, `md5` TEXT, `createTime` INTEGER, `updateTime` INTEGER, " +
                            "`status` INTEGER, `groupId` INTEGER, `localPath` TEXT, `arrangeNum` INTEGER, `webFileId` TEXT)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `transfer_dock_deleted_file_info_temp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `fileType` INTEGER, " +
                            "`mimeType` TEXT, `fileContent` TEXT, `fileName` TEXT, `fileOName` TEXT, `linkType` INTEGER, `linkSource` TEXT, `fileSize` INTEGER, `createTime` INTEGER, `updateTime` INTEGER, " +
                            "`status` INTEGER, `groupId` INTEGER, `md5` TEXT, `webFileId` TEXT)"
                )
                database.execSQL("INSERT INTO transfer_dock_file_info_temp " +
                        "(id,userId,fileType,mimeType,fileContent,fileName,fileOName,ocsUrl,linkType,linkSource,fileSize,thumb,md5,createTime,updateTime,status,groupId,localPath,arrangeNum,webFileId)" +
                        "SELECT id,userId,fileType,mimeType,fileContent,fileName,fileOName,ocsUrl,linkType,linkSource,fileSize,thumb,md5,createTime,updateTime,status,groupId,localPath,arrangeNum,webFileId FROM transfer_dock_file_info")
                database.execSQL("INSERT INTO transfer_dock_deleted_file_info_temp" +
                        " (id,userId,fileType,mimeType,fileContent,fileName,fileOName,linkType,linkSource,fileSize,createTime,updateTime,status,groupId,md5,webFileId)" +
                        "SELECT id,userId,fileType,mimeType,fileContent,fileName,fileOName,linkType,linkSource,fileSize,createTime,updateTime,status,groupId,md5,webFileId FROM transfer_dock_deleted_file_info")

                database.execSQL("DROP TABLE transfer_dock_file_info")
                database.execSQL("DROP TABLE transfer_dock_deleted_file_info")
                database.execSQL("ALTER TABLE transfer_dock_file_info_temp RENAME to transfer_dock_file_info")
                database.execSQL("ALTER TABLE transfer_dock_deleted_file_info_temp RENAME to transfer_dock_deleted_file_info")

            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get null in the new columns, except locationType, which is filled
                // with 0 through DEFAULT. Only transfer_dock_file_info is backfilled below, so the
                // deleted-file table keeps these nulls.
                database.execSQL("ALTER TABLE transfer_dock_file_info " + " ADD COLUMN localFileId TEXT")
                database.execSQL("ALTER TABLE transfer_dock_file_info " + " ADD COLUMN groupUUId TEXT")
                database.execSQL("ALTER TABLE transfer_dock_file_info " + " ADD COLUMN locationType INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE transfer_dock_deleted_file_info " + " ADD COLUMN localFileId TEXT")
                database.execSQL("ALTER TABLE transfer_dock_deleted_file_info " + " ADD COLUMN groupUUId TEXT")
                database.execSQL("ALTER TABLE transfer_dock_deleted_file_info " + " ADD COLUMN locationType INTEGER DEFAULT 0")

                //查询旧数据，查找groupId的分组
                val dataList = arrayListOf<PriviVexFileInfo>()
                // Reads only id and groupId. Any read error is logged and swallowed, so the rows
                // collected before the error are still backfilled and the upgrade carries on.
                val cursor = database.query("SELECT id, groupId FROM transfer_dock_file_info")
                if (cursor != null) {
                    try {
                        val idIndex = cursor.getColumnIndex("id")
                        val groupIdIndex = cursor.getColumnIndex("groupId")

                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(idIndex)
                            val groupId = if (cursor.isNull(groupIdIndex)) null else cursor.getLong(groupIdIndex)
                            val info = PriviVexFileInfo().apply {
                                this.id = id
                                this.groupId = groupId
                            }
                            dataList.add(info)
                        }
                    } catch (e: Exception) {
                        DebugLog.e("migrate", e.toString() + " ")
                    } finally {
                        cursor.close()
                    }
                }

                // Gives each distinct non-null groupId one generated UUID, so rows in the same
                // group share a groupUUId. Each row without a group gets its own. For example,
                // rows with groupId 5, 5 and null get uuidA, uuidA and uuidB. Every row also gets
                // a new localFileId.
                val groupUUIDs = hashMapOf<Long, String>()
                dataList.forEach {
                    val groupId = it.groupId
                    if (groupId != null) {
                        if (groupUUIDs.containsKey(groupId).not()) {
                            val uuid = IdGenerator.getUUId()
                            groupUUIDs[groupId] = uuid
                            it.groupUUId = uuid
                        } else {
                            val uuid = groupUUIDs[groupId]
                            it.groupUUId = uuid
                        }
                    } else {
                        val uuid = IdGenerator.getUUId()
                        it.groupUUId = uuid
                    }
                    it.localFileId = IdGenerator.getUUId()
                }

                // 更新旧数据
                dataList.forEach {
                    val oldTableName = "transfer_dock_file_info"
                    val oldId = it.id
                    val oldGroupUUId = it.groupUUId
                    val oldLocalFileId = it.localFileId
                    val values = ContentValues().apply {
                        put("groupUUId", oldGroupUUId)
                        put("localFileId", oldLocalFileId)
                    }
                    // Writes the two values back by primary key, one UPDATE per row. Conflict
                    // algorithm 0 is SQLiteDatabase.CONFLICT_NONE.
                    database.update(oldTableName, 0, values, "id = ?", arrayOf(oldId))
                }

            }
        }

        /**
         * Adds a nullable mediaStoreUri column to both transfer-dock tables. Existing rows get
         * null.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE transfer_dock_file_info " + " ADD COLUMN mediaStoreUri TEXT")
                database.execSQL("ALTER TABLE transfer_dock_deleted_file_info " + " ADD COLUMN mediaStoreUri TEXT")
            }
        }

        /**
         * Adds five nullable text columns to scene_rule. Nothing is backfilled.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN titleTranslated TEXT")
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN subtitleTranslated TEXT")
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN pictureLink TEXT")
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN sceneTitle TEXT")
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN sceneSubtitle TEXT")
            }
        }

        /**
         * DROP TABLE is used without IF EXISTS, so this step needs clip_board_info to be present
         * or it throws. The new table's primary key is appPackage, so it holds at most one row per
         * package.
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("drop table clip_board_info")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `recommended_rule_info` (`strategyId` INTEGER NOT NULL, `userGroupId` INTEGER NOT NULL, `appName` TEXT, `appPackage` TEXT NOT " +
                            "NULL, `appIcon` TEXT NOT NULL, `effectFrequency` TEXT NOT NULL, `orderNo` INTEGER NOT NULL, `jumpUrl` TEXT, `count` INTEGER NOT NULL, " +
                            "`updateTime` INTEGER NOT NULL, PRIMARY KEY(`appPackage`))"
                )
            }
        }

        /**
         * Existing scene_rule rows get 0 for guidance and null for extraInfo.
         */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN guidance INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE scene_rule " + " ADD COLUMN extraInfo TEXT")
            }
        }

        // 必须在所有迁移之后初始化，构建数据库时会用到它们
        val instance: AppDatabase = DatabaseHolder.instance

    }

    /**
     * Kotlin creates this holder's instance once, on its first reference. Room.databaseBuilder
     * needs App.sContext to be set by that moment.
     */
    private object DatabaseHolder {
        /**
         * allowMainThreadQueries lets DAO calls run on the UI thread too.
         * enableMultiInstanceInvalidation passes table changes on to other instances opened on the
         * same file. Because of fallbackToDestructiveMigration, a file older than version 6, which
         * has no path, is wiped rather than failing to open. Migrations chain in sequence: a
         * version-8 file runs 8_9, 9_10, 10_11 and 11_12 in turn.
         */
        val instance: AppDatabase = Room.databaseBuilder(
                App.sContext,
                AppDatabase::class.java,
                "smartSidebar.db"
            )
                .allowMainThreadQueries()
                .enableMultiInstanceInvalidation()
                .fallbackToDestructiveMigrationOnDowngrade()
                .fallbackToDestructiveMigration()
                .addCallback(DESTRUCTIVE_MIGRATION_CALLBACK)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .addMigrations(MIGRATION_11_12)
                .build()
    }
}

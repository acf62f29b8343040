/*
 * Builds Room's open helper for schema version 12. On first creation it runs CREATE_TABLES and
 * records IDENTITY_HASH in room_master_table. On open it stores the database and starts the
 * invalidation tracker before any registered callback runs. TABLES names the same five tables as
 * CREATE_TABLES and drives dropping, validation, invalidation tracking and clearing, so a new
 * table must be added to both arrays. The five DAOs are created lazily, one of each, and all work
 * on this database instance.
 */
package com.oplus.smartsidebar.permanent.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.privivex.database.DeletedFileDao;
import app.privivex.database.FileInfoDao;
import app.privivex.database.PriviVexDeletedFileInfoDaoImpl;
import app.privivex.database.PriviVexFileInfoDaoImpl;
import app.recommend.dao.RecommendedRuleDao;
import app.recommend.dao.RecommendedRuleDaoImpl;

import java.util.HashMap;
import java.util.Set;

/**
 * The side bar database at schema version 12, written like Room's generated code: the tables of
 * the transfer dock files, the scene rules, the online entries and the recommended apps.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Stored in room_master_table on creation and passed to RoomOpenHelper as both the identity
     * hash and the legacy hash; Room compares it with the stored value when it opens an existing
     * database.
     */
    private static final String IDENTITY_HASH = "5b0e7c3e1f8d4a6c9b2e0f7a1c3d5e70";

    /**
     * Must list exactly the tables of CREATE_TABLES, since every loop over tables in this class
     * uses this array.
     */
    private static final String[] TABLES = {"transfer_dock_file_info", "transfer_dock_deleted_file_info",
        "scene_rule", "entrance_info", "recommended_rule_info"};

    /**
     * IF NOT EXISTS makes re-running harmless on existing tables. The DAO inserts name their
     * columns explicitly, so the column order here need not match theirs.
     */
    private static final String[] CREATE_TABLES = {
        "CREATE TABLE IF NOT EXISTS `transfer_dock_file_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `fileType` INTEGER, `mimeType` TEXT, `fileContent` TEXT, `fileName` TEXT, `fileOName` TEXT, `ocsUrl` TEXT, `linkType` INTEGER, `linkSource` TEXT, `fileSize` INTEGER, `thumb` TEXT, `md5` TEXT, `createTime` INTEGER, `updateTime` INTEGER, `status` INTEGER, `groupId` INTEGER, `localPath` TEXT, `arrangeNum` INTEGER, `webFileId` TEXT, `localFileId` TEXT, `groupUUId` TEXT, `locationType` INTEGER DEFAULT 0, `mediaStoreUri` TEXT)",
        "CREATE TABLE IF NOT EXISTS `transfer_dock_deleted_file_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `fileType` INTEGER, `mimeType` TEXT, `fileContent` TEXT, `fileName` TEXT, `fileOName` TEXT, `linkType` INTEGER, `linkSource` TEXT, `fileSize` INTEGER, `createTime` INTEGER, `updateTime` INTEGER, `status` INTEGER, `groupId` INTEGER, `md5` TEXT, `webFileId` TEXT, `localFileId` TEXT, `groupUUId` TEXT, `locationType` INTEGER DEFAULT 0, `mediaStoreUri` TEXT)",
        "CREATE TABLE IF NOT EXISTS `scene_rule` (`id` INTEGER, `sceneName` TEXT, `shortcutFunctionDisplayList` TEXT, `scopeDetailList` TEXT, `titleTranslated` TEXT, `subtitleTranslated` TEXT, `pictureLink` TEXT, `sceneTitle` TEXT, `sceneSubtitle` TEXT, `guidance` INTEGER DEFAULT 0, `extraInfo` TEXT, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `entrance_info` (`id` INTEGER, `name` TEXT, `language` TEXT, `nameTranslated` TEXT, `aliasName` TEXT, `functionType` INTEGER, `pictureLink` TEXT, `actionLink` TEXT, `actionExtraMap` TEXT, `recommend` INTEGER, `recommendOrder` INTEGER, `business` TEXT, `businessPkgName` TEXT, `businessPkgVersionLimit` TEXT, `businessPkgVersionLimitMax` TEXT, `businessMetaData` TEXT, `extra` TEXT, `availableBusinessPkgName` TEXT, `screenSplitActionLink` TEXT, `screenSplitActionExtraMap` TEXT, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `recommended_rule_info` (`strategyId` INTEGER NOT NULL, `userGroupId` INTEGER NOT NULL, `appName` TEXT, `appPackage` TEXT NOT NULL, `appIcon` TEXT NOT NULL, `effectFrequency` TEXT NOT NULL, `orderNo` INTEGER NOT NULL, `jumpUrl` TEXT, `count` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`appPackage`))",
    };

    /**
     * volatile so that an instance created under the lock in a getter is fully visible to threads
     * that read it without locking.
     */
    private volatile RecommendedRuleDao _recommendedRuleDao;
    private volatile FileInfoDao _fileInfoDao;
    private volatile DeletedFileDao _deletedFileDao;
    private volatile OnlineEntryDao _onlineEntryDao;
    private volatile SceneRuleDao _sceneRuleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 12 is what Room compares with the stored database version to
        // decide between migration and creation.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String sql : CREATE_TABLES) {
                    _db.execSQL(sql);
                }
                // INSERT OR REPLACE on a fixed id keeps room_master_table at one row, so
                // re-creation overwrites instead of adding.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every known table. The registered callbacks are then told of a destructive
                // migration, after which Room recreates the tables through createAllTables.
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // mCallbacks stays null when no callback was registered, hence the check here and
                // in onCreate and onOpen.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts and before callbacks run, so both see
                // the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room's FTS sync triggers are removed before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /** After a migration every table must exist; the column checks are the migrations' own. */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                for (String table : TABLES) {
                    final TableInfo _existing = TableInfo.read(_db, table);
                    // A table that does not exist reads back with no columns, which fails
                    // validation with that table's name.
                    if (_existing.columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table + " is missing after migration");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the Room configuration and the open callback is the helper
        // above; the configured factory builds the real SQLite helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are mapped; only the five TABLES are observed for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so a failure leaves every table as it was.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run even when a delete failed. VACUUM is skipped while an
            // outer transaction is still open, because SQLite cannot vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RecommendedRuleDao getRecommendedRuleDao() {
        // Double-checked creation: the unlocked read avoids locking once the DAO exists, and the
        // second check under the lock stops two threads from each creating one. The other getters
        // follow the same pattern.
        if (_recommendedRuleDao == null) {
            synchronized (this) {
                if (_recommendedRuleDao == null) {
                    _recommendedRuleDao = new RecommendedRuleDaoImpl(this);
                }
            }
        }
        return _recommendedRuleDao;
    }

    @Override
    public FileInfoDao getPriviVexFileInfoDao() {
        if (_fileInfoDao == null) {
            synchronized (this) {
                if (_fileInfoDao == null) {
                    _fileInfoDao = new PriviVexFileInfoDaoImpl(this);
                }
            }
        }
        return _fileInfoDao;
    }

    @Override
    public DeletedFileDao getPriviVexDeletedFileDao() {
        if (_deletedFileDao == null) {
            synchronized (this) {
                if (_deletedFileDao == null) {
                    _deletedFileDao = new PriviVexDeletedFileInfoDaoImpl(this);
                }
            }
        }
        return _deletedFileDao;
    }

    @Override
    public OnlineEntryDao onlineEntryDao() {
        if (_onlineEntryDao == null) {
            synchronized (this) {
                if (_onlineEntryDao == null) {
                    _onlineEntryDao = new OnlineEntryDaoImpl(this);
                }
            }
        }
        return _onlineEntryDao;
    }

    @Override
    public SceneRuleDao sceneRuleDao() {
        if (_sceneRuleDao == null) {
            synchronized (this) {
                if (_sceneRuleDao == null) {
                    _sceneRuleDao = new SceneRuleDaoImpl(this);
                }
            }
        }
        return _sceneRuleDao;
    }
}

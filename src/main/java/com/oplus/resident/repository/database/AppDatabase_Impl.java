/*
 * Defines the two-table SQLite schema behind AppDatabase and connects it to Room's open, migration
 * and change-tracking steps. createOpenHelper wraps a delegate in a RoomOpenHelper. On first open
 * that helper runs createAllTables and onCreate. On later opens it checks the stored identity hash
 * and runs onValidateSchema. On every open it runs onOpen, which stores the database handle and
 * starts the invalidation tracker built by createInvalidationTracker for entrance_info and
 * scene_rule. The DAO getters lazily build one DAO of each kind per database instance, shared
 * across threads through volatile fields.
 */
package com.oplus.resident.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.EntranceDao;
import dao.EntranceDaoImpl;
import dao.SceneRuleDao;
import dao.SceneRuleDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until the first getShortcutFunctionDao call; volatile so the unlocked null check in
     * that getter sees a fully published instance.
     */
    public volatile EntranceDao entranceDao;
    /**
     * Null until the first getSceneDao call; volatile for the same unlocked check as entranceDao.
     */
    public volatile SceneRuleDao sceneRuleDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 is the schema version that RoomOpenHelper compares with the on-disk version to
        // choose between create, migrate or plain open. The two hash strings passed at the end are
        // the current and legacy identity hashes it checks against room_master_table.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is nullable, including the INTEGER primary key id. onValidateSchema
                // expects exactly these names and types, so a change here must be matched there
                // and by a migration.
                db.execSQL("CREATE TABLE IF NOT EXISTS `entrance_info` (`id` INTEGER, `name` TEXT, `language` TEXT, `nameTranslated` TEXT, `aliasName` TEXT, `functionType` INTEGER, `pictureLink` TEXT, `actionLink` TEXT, `actionExtraMap` TEXT, `recommend` INTEGER, `recommendOrder` INTEGER, `business` TEXT, `businessPkgName` TEXT, `businessPkgVersionLimit` TEXT, `businessPkgVersionLimitMax` TEXT, `businessMetaData` TEXT, `extra` TEXT, `availableBusinessPkgName` TEXT, `screenSplitActionLink` TEXT, `screenSplitActionExtraMap` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `scene_rule` (`id` INTEGER, `sceneName` TEXT, `shortcutFunctionDisplayList` TEXT, `scopeDetailList` TEXT, PRIMARY KEY(`id`))");
                // Room's bookkeeping table holds one row whose identity_hash is compared with the
                // expected hash on each later open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed key Room reads back. The hash written here must equal the
                // first hash passed to RoomOpenHelper, or the next open is rejected as a schema
                // mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19f3a05d9bce4acaba5b25daa3f6391e')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two app tables are dropped. Room calls this during a destructive
                // migration and then calls createAllTables, so each registered callback hears
                // onDestructiveMigration before the tables are recreated.
                db.execSQL("DROP TABLE IF EXISTS `entrance_info`");
                db.execSQL("DROP TABLE IF EXISTS `scene_rule`");
                // mCallbacks may be null when no callbacks were added, so each notification loop
                // is guarded.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and the tracker initialized before callbacks run, so
                // callbacks can already use the open database through this instance.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes leftover full-text-search sync triggers before any migration step runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected shape of entrance_info: 20 columns, with id at primary-key position 1
                // and every other column at 0, all nullable, with no default, no foreign keys and
                // no indices.
                HashMap hashMap = new HashMap(20);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, 1));
                hashMap.put("nameTranslated", new TableInfo.Column("nameTranslated", "TEXT", false, 0, null, 1));
                hashMap.put("aliasName", new TableInfo.Column("aliasName", "TEXT", false, 0, null, 1));
                hashMap.put("functionType", new TableInfo.Column("functionType", "INTEGER", false, 0, null, 1));
                hashMap.put("pictureLink", new TableInfo.Column("pictureLink", "TEXT", false, 0, null, 1));
                hashMap.put("actionLink", new TableInfo.Column("actionLink", "TEXT", false, 0, null, 1));
                hashMap.put("actionExtraMap", new TableInfo.Column("actionExtraMap", "TEXT", false, 0, null, 1));
                hashMap.put("recommend", new TableInfo.Column("recommend", "INTEGER", false, 0, null, 1));
                hashMap.put("recommendOrder", new TableInfo.Column("recommendOrder", "INTEGER", false, 0, null, 1));
                hashMap.put("business", new TableInfo.Column("business", "TEXT", false, 0, null, 1));
                hashMap.put("businessPkgName", new TableInfo.Column("businessPkgName", "TEXT", false, 0, null, 1));
                hashMap.put("businessPkgVersionLimit", new TableInfo.Column("businessPkgVersionLimit", "TEXT", false, 0, null, 1));
                hashMap.put("businessPkgVersionLimitMax", new TableInfo.Column("businessPkgVersionLimitMax", "TEXT", false, 0, null, 1));
                hashMap.put("businessMetaData", new TableInfo.Column("businessMetaData", "TEXT", false, 0, null, 1));
                hashMap.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                hashMap.put("availableBusinessPkgName", new TableInfo.Column("availableBusinessPkgName", "TEXT", false, 0, null, 1));
                hashMap.put("screenSplitActionLink", new TableInfo.Column("screenSplitActionLink", "TEXT", false, 0, null, 1));
                hashMap.put("screenSplitActionExtraMap", new TableInfo.Column("screenSplitActionExtraMap", "TEXT", false, 0, null, 1));
                TableInfo entranceInfo = new TableInfo("entrance_info", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the live table definition. equals compares columns, foreign keys and
                // indices, so any extra, missing or retyped column fails.
                TableInfo existingEntranceInfo = TableInfo.read(db, "entrance_info");
                if (!entranceInfo.equals(existingEntranceInfo)) {
                    // Room turns a false result into an exception carrying this text, so the
                    // message includes both the expected and the found schema.
                    return new RoomOpenHelper.ValidationResult(false, "entrance_info(com.oplus.resident.repository.database.OnlineEntryBean).\n Expected:\n" + entranceInfo + "\n Found:\n" + existingEntranceInfo);
                }
                // scene_rule is checked only after entrance_info passes, so a failure report names
                // only the first mismatching table.
                HashMap hashMap2 = new HashMap(4);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                hashMap2.put("sceneName", new TableInfo.Column("sceneName", "TEXT", false, 0, null, 1));
                hashMap2.put("shortcutFunctionDisplayList", new TableInfo.Column("shortcutFunctionDisplayList", "TEXT", false, 0, null, 1));
                hashMap2.put("scopeDetailList", new TableInfo.Column("scopeDetailList", "TEXT", false, 0, null, 1));
                TableInfo sceneRule = new TableInfo("scene_rule", hashMap2, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingSceneRule = TableInfo.read(db, "scene_rule");
                if (!sceneRule.equals(existingSceneRule)) {
                    return new RoomOpenHelper.ValidationResult(false, "scene_rule(com.oplus.resident.repository.database.SceneRule).\n Expected:\n" + sceneRule + "\n Found:\n" + existingSceneRule);
                }
                // Both tables matched, so the open proceeds and onOpen follows.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "19f3a05d9bce4acaba5b25daa3f6391e", "1bd57768d0d33f0c35c45d1619691341");
        // The configuration's database name and this callback go to the configured factory, which
        // creates the actual helper. The database is opened only when it is first accessed through
        // that helper.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The empty shadow-table and view maps mean writes are tracked directly on the two listed
        // tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "entrance_info", "scene_rule");
    }

    @Override
    public EntranceDao getShortcutFunctionDao() {
        EntranceDao entranceDao2;
        // Fast path without locking once the DAO exists.
        if (this.entranceDao != null) {
            return this.entranceDao;
        }
        // Double-checked locking on the database instance means concurrent first calls create only
        // one EntranceDaoImpl.
        synchronized (this) {
            if (this.entranceDao == null) {
                this.entranceDao = new EntranceDaoImpl(this);
            }
            entranceDao2 = this.entranceDao;
        }
        return entranceDao2;
    }

    @Override
    public SceneRuleDao getSceneDao() {
        SceneRuleDao sceneRuleDao2;
        if (this.sceneRuleDao != null) {
            return this.sceneRuleDao;
        }
        // Same lazy pattern as getShortcutFunctionDao, and it locks on the same monitor, this.
        synchronized (this) {
            if (this.sceneRuleDao == null) {
                this.sceneRuleDao = new SceneRuleDaoImpl(this);
            }
            sceneRuleDao2 = this.sceneRuleDao;
        }
        return sceneRuleDao2;
    }
}

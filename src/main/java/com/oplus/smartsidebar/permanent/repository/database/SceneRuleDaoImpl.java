/*
 * Maps SceneRule objects to scene_rule rows and back. Inserts bind eleven columns by position, and
 * getAll reads them by name and fills each rule through its setters. The two lists travel through
 * Gson as JSON text, using TypeTokens for their element types. Each write runs in its own
 * transaction. The package-level bindLong, bindString and getLong helpers are shared with
 * OnlineEntryDaoImpl.
 */
package com.oplus.smartsidebar.permanent.repository.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.oplus.smartsidebar.permanent.repository.network.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for scene_rule, written like Room's generated code. The two lists are stored as
 * JSON text.
 */
public final class SceneRuleDaoImpl implements SceneRuleDao {
    /**
     * Without these element types, Gson would fill the lists with generic maps instead of
     * ShortcutDisplayBean and ScopeBean objects.
     */
    private static final Type DISPLAY_LIST = new TypeToken<List<ShortcutDisplayBean>>() { }.getType();
    private static final Type SCOPE_LIST = new TypeToken<List<ScopeBean>>() { }.getType();

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SceneRule> __insertionAdapterOfSceneRule;

    /**
     * Compiled once per DAO and reused through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SceneRuleDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSceneRule = new EntityInsertionAdapter<SceneRule>(__db) {
            @Override
            public String createQuery() {
                // The two list columns come last here, unlike in CREATE TABLE, so bind index 10 is
                // shortcutFunctionDisplayList. A rule with an existing id replaces the old row.
                return "INSERT OR REPLACE INTO `scene_rule` (`id`,`sceneName`,`titleTranslated`,`subtitleTranslated`,`pictureLink`,`sceneTitle`,`sceneSubtitle`,`guidance`,`extraInfo`,`shortcutFunctionDisplayList`,`scopeDetailList`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SceneRule value) {
                bindLong(stmt, 1, value.getId());
                bindString(stmt, 2, value.getSceneName());
                bindString(stmt, 3, value.getTitleTranslated());
                bindString(stmt, 4, value.getSubtitleTranslated());
                bindString(stmt, 5, value.getPictureLink());
                bindString(stmt, 6, value.getSceneTitle());
                bindString(stmt, 7, value.getSceneSubtitle());
                // A null guidance is bound as an explicit NULL, which overrides the column's
                // DEFAULT 0.
                bindLong(stmt, 8, value.getGuidance() == null ? null : value.getGuidance().longValue());
                bindString(stmt, 9, value.getExtraInfo());
                // A null list is stored as NULL and an empty list as "[]", so getAll can tell an
                // absent list from an empty one.
                bindString(stmt, 10, value.getShortcutFunctionDisplayList() == null ? null
                        : GsonUtil.instance.getGson().toJson(value.getShortcutFunctionDisplayList()));
                bindString(stmt, 11, value.getScopeDetailList() == null ? null
                        : GsonUtil.instance.getGson().toJson(value.getScopeDetailList()));
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM scene_rule";
            }
        };
    }

    /**
     * The statement's bindLong takes a primitive long, so a null value is routed to bindNull
     * instead of being unboxed.
     */
    static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value);
        }
    }

    /**
     * The statement's bindString is only ever called with a non-null value; null goes to bindNull.
     */
    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * isNull is checked first so a NULL column gives null instead of being read as a number.
     */
    static Long getLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public List<SceneRule> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scene_rule", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are found by name, so the order of SELECT * does not matter, and a missing
            // column throws.
            final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _sceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneName");
            final int _titleTranslated = CursorUtil.getColumnIndexOrThrow(_cursor, "titleTranslated");
            final int _subtitleTranslated = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleTranslated");
            final int _pictureLink = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureLink");
            final int _sceneTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneTitle");
            final int _sceneSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneSubtitle");
            final int _guidance = CursorUtil.getColumnIndexOrThrow(_cursor, "guidance");
            final int _extraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo");
            final int _display = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcutFunctionDisplayList");
            final int _scope = CursorUtil.getColumnIndexOrThrow(_cursor, "scopeDetailList");
            final List<SceneRule> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SceneRule _item = new SceneRule();
                _item.setId(getLong(_cursor, _id));
                _item.setSceneName(_cursor.getString(_sceneName));
                _item.setTitleTranslated(_cursor.getString(_titleTranslated));
                _item.setSubtitleTranslated(_cursor.getString(_subtitleTranslated));
                _item.setPictureLink(_cursor.getString(_pictureLink));
                _item.setSceneTitle(_cursor.getString(_sceneTitle));
                _item.setSceneSubtitle(_cursor.getString(_sceneSubtitle));
                _item.setGuidance(_cursor.isNull(_guidance) ? null : _cursor.getInt(_guidance));
                _item.setExtraInfo(_cursor.getString(_extraInfo));
                // A NULL column gives a null list and "[]" gives an empty one.
                final String _displayJson = _cursor.getString(_display);
                _item.setShortcutFunctionDisplayList(_displayJson == null ? null
                        : GsonUtil.instance.getGson().fromJson(_displayJson, DISPLAY_LIST));
                final String _scopeJson = _cursor.getString(_scope);
                _item.setScopeDetailList(_scopeJson == null ? null
                        : GsonUtil.instance.getGson().fromJson(_scopeJson, SCOPE_LIST));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query returned even when reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<SceneRule> rules) {
        // A null list does nothing and opens no transaction.
        if (rules == null) {
            return;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSceneRule.insert(rules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}

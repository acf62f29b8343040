/*
 * Maps OnlineEntryBean objects to and from entrance_info rows. The insertion adapter binds the
 * twenty columns by position, and read turns any SELECT * cursor back into beans; both convert the
 * two string maps through Gson. Each write runs in its own transaction, and the shared delete
 * statement is acquired before use and released afterwards. The null-aware bind and read helpers
 * are imported from SceneRuleDaoImpl.
 */
package com.oplus.smartsidebar.permanent.repository.database;

import static com.oplus.smartsidebar.permanent.repository.database.SceneRuleDaoImpl.bindLong;
import static com.oplus.smartsidebar.permanent.repository.database.SceneRuleDaoImpl.bindString;
import static com.oplus.smartsidebar.permanent.repository.database.SceneRuleDaoImpl.getLong;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.oplus.smartsidebar.permanent.repository.network.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access for entrance_info, written like Room's generated code. The two extra maps are
 * stored as JSON text.
 */
public final class OnlineEntryDaoImpl implements OnlineEntryDao {
    /**
     * The TypeToken keeps the full Map<String, String> type for Gson, which a plain Map.class
     * cannot express.
     */
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() { }.getType();

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<OnlineEntryBean> __insertionAdapterOfOnlineEntryBean;

    /**
     * Compiled once per DAO and reused through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteStable;

    public OnlineEntryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOnlineEntryBean = new EntityInsertionAdapter<OnlineEntryBean>(__db) {
            @Override
            public String createQuery() {
                // An entry whose id already exists replaces the whole old row; since id is the
                // INTEGER PRIMARY KEY, a null id makes SQLite assign one.
                return "INSERT OR REPLACE INTO `entrance_info` (`id`,`name`,`language`,`nameTranslated`,`aliasName`,`functionType`,`pictureLink`,`actionLink`,`actionExtraMap`,`recommend`,`recommendOrder`,`business`,`businessPkgName`,`businessPkgVersionLimit`,`businessPkgVersionLimitMax`,`businessMetaData`,`extra`,`availableBusinessPkgName`,`screenSplitActionLink`,`screenSplitActionExtraMap`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OnlineEntryBean value) {
                // Bind indexes start at 1 and follow the column list of createQuery; reordering
                // that list means reordering these calls.
                bindLong(stmt, 1, value.getId());
                bindString(stmt, 2, value.getName());
                bindString(stmt, 3, value.getLanguage());
                bindString(stmt, 4, value.getNameTranslated());
                bindString(stmt, 5, value.getAliasName());
                bindLong(stmt, 6, value.getFunctionType() == null ? null : value.getFunctionType().longValue());
                bindString(stmt, 7, value.getPictureLink());
                bindString(stmt, 8, value.getActionLink());
                bindString(stmt, 9, toJson(value.getActionExtraMap()));
                // Booleans are stored as 1 or 0 and null stays NULL, so read can give back true,
                // false or null.
                bindLong(stmt, 10, value.getRecommend() == null ? null : (value.getRecommend() ? 1L : 0L));
                bindLong(stmt, 11, value.getRecommendOrder() == null ? null : value.getRecommendOrder().longValue());
                bindString(stmt, 12, value.getBusiness());
                bindString(stmt, 13, value.getBusinessPkgName());
                bindString(stmt, 14, value.getBusinessPkgVersionLimit());
                bindString(stmt, 15, value.getBusinessPkgVersionLimitMax());
                bindString(stmt, 16, value.getBusinessMetaData());
                bindString(stmt, 17, value.getExtra());
                bindString(stmt, 18, value.getAvailableBusinessPkgName());
                bindString(stmt, 19, value.getScreenSplitActionLink());
                bindString(stmt, 20, toJson(value.getScreenSplitActionExtraMap()));
            }
        };
        this.__preparedStmtOfDeleteStable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM entrance_info WHERE functionType = 0";
            }
        };
    }

    /**
     * A null map becomes SQL NULL rather than the text "null"; for example, a map with key a and
     * value b is stored as {"a":"b"}.
     */
    private static String toJson(Map<String, String> map) {
        return map == null ? null : GsonUtil.instance.getGson().toJson(map);
    }

    /**
     * Inverse of toJson: NULL gives a null map, and text that is not a JSON object makes Gson
     * throw.
     */
    private static Map<String, String> toMap(String json) {
        return json == null ? null : GsonUtil.instance.getGson().fromJson(json, STRING_MAP);
    }

    /**
     * Both queries go through here. Columns are found by name, so their order in the table does
     * not matter, and a missing column throws. The finally block always closes the cursor and
     * returns the pooled query, even when reading fails.
     */
    private List<OnlineEntryBean> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // c[i] holds the cursor index of names[i], and the constructor arguments below follow
            // the same order.
            final int[] c = new int[20];
            final String[] names = {"id", "name", "language", "nameTranslated", "aliasName", "functionType",
                "pictureLink", "actionLink", "actionExtraMap", "recommend", "recommendOrder", "business",
                "businessPkgName", "businessPkgVersionLimit", "businessPkgVersionLimitMax", "businessMetaData",
                "extra", "availableBusinessPkgName", "screenSplitActionLink", "screenSplitActionExtraMap"};
            for (int i = 0; i < names.length; i++) {
                c[i] = CursorUtil.getColumnIndexOrThrow(_cursor, names[i]);
            }
            // The list is presized to the row count.
            final List<OnlineEntryBean> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new OnlineEntryBean(
                        getLong(_cursor, c[0]),
                        _cursor.getString(c[1]),
                        _cursor.getString(c[2]),
                        _cursor.getString(c[3]),
                        _cursor.getString(c[4]),
                        _cursor.isNull(c[5]) ? null : _cursor.getInt(c[5]),
                        _cursor.getString(c[6]),
                        _cursor.getString(c[7]),
                        toMap(_cursor.getString(c[8])),
                        _cursor.isNull(c[9]) ? null : _cursor.getInt(c[9]) != 0,
                        _cursor.isNull(c[10]) ? null : _cursor.getInt(c[10]),
                        _cursor.getString(c[11]),
                        _cursor.getString(c[12]),
                        _cursor.getString(c[13]),
                        _cursor.getString(c[14]),
                        _cursor.getString(c[15]),
                        _cursor.getString(c[16]),
                        _cursor.getString(c[17]),
                        _cursor.getString(c[18]),
                        toMap(_cursor.getString(c[19]))));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OnlineEntryBean> getAll() {
        return read(RoomSQLiteQuery.acquire("SELECT * FROM entrance_info", 0));
    }

    @Override
    public List<OnlineEntryBean> getAllOrdered(boolean stableOnly) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM entrance_info WHERE ? = 0 OR functionType = 0 ORDER BY recommendOrder, id", 1);
        _statement.bindLong(1, stableOnly ? 1 : 0);
        return read(_statement);
    }

    @Override
    public void deleteStable() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStable.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteStable.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<OnlineEntryBean> entries) {
        // A null list does nothing and opens no transaction.
        if (entries == null) {
            return;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfOnlineEntryBean.insert(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void resetRecommend(List<String> aliasList, boolean recommend) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("UPDATE entrance_info SET recommend = ? WHERE aliasName IN (");
        // One placeholder per alias. For two aliases the SQL ends in "IN (?,?)", with recommend
        // bound at 1 and the aliases at 2 and 3.
        StringUtil.appendPlaceholders(_sql, aliasList.size());
        _sql.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
        _stmt.bindLong(1, recommend ? 1 : 0);
        int _argIndex = 2;
        for (String _item : aliasList) {
            // A null alias is bound as NULL, and IN never matches NULL, so it updates no row.
            bindString(_stmt, _argIndex++, _item);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}

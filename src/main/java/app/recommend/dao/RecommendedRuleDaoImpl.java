/*
 * Stores and reads rows of the recommended_rule_info table through Room, converting each row to
 * and from a RecommendedRuleInfo. The constructor builds three entity adapters (insert, delete,
 * update), each pairing a fixed SQL text with a bind method that copies entity fields into
 * numbered placeholders, plus one shared statement that empties the table. The write methods run
 * these inside a database transaction that commits only if the statement finishes without
 * throwing. The two read methods bind package names, run a SELECT and rebuild entities column by
 * column. The converter field handles the effect frequency in both directions, as a string column.
 */
package app.recommend.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.EffectFrequency;
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo;

import java.util.ArrayList;
import java.util.List;

public final class RecommendedRuleDaoImpl implements RecommendedRuleDao {
    /**
     * Every statement, query and transaction in this class runs on this database.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RecommendedRuleInfo> insertionAdapter;

    /**
     * Shared by both write binds and both readers, so the string toDbValue produces for a value
     * must turn back into an equal value through fromDbValue.
     */
    public final EffectFrequencyConverter converter = new EffectFrequencyConverter();

    /**
     * Deletes by appPackage alone; no other field of the entity passed in is bound.
     */
    public final EntityDeletionOrUpdateAdapter<RecommendedRuleInfo> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<RecommendedRuleInfo> updateAdapter;

    /**
     * Compiled statement that deleteAll acquires and releases each time.
     */
    public final SharedSQLiteStatement clearStatement;

    /**
     * Each holder is tied to __db and takes its SQL text from its own createQuery.
     */
    public RecommendedRuleDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<RecommendedRuleInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing key overwrite that row
                // instead of failing, so inserting a rule again replaces the stored one.
                return "INSERT OR REPLACE INTO `recommended_rule_info` (`strategyId`,`userGroupId`,`appName`,`appPackage`,`appIcon`,`effectFrequency`,`orderNo`,`jumpUrl`,`count`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RecommendedRuleInfo entity) {
                // Placeholders are 1-based and follow the column order in createQuery; changing
                // one side without the other writes values into the wrong columns.
                statement.bindLong(1, entity.getStrategyId());
                statement.bindLong(2, entity.getUserGroupId());
                // A null String cannot go through bindString, so each nullable text field is bound
                // with bindNull instead.
                if (entity.getAppName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAppName());
                }
                if (entity.getAppPackage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAppPackage());
                }
                if (entity.getAppIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getAppIcon());
                }
                final String _tmp;
                // The effect frequency is stored as the converter's string; a null result is
                // stored as SQL NULL.
                _tmp = converter.toDbValue(entity.getEffectFrequency());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                statement.bindLong(7, entity.getOrderNo());
                if (entity.getJumpUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getJumpUrl());
                }
                statement.bindLong(9, entity.getCount());
                statement.bindLong(10, entity.getUpdateTime());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RecommendedRuleInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recommended_rule_info` WHERE `appPackage` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RecommendedRuleInfo entity) {
                // A null appPackage binds NULL, and appPackage = NULL is true for no row, so such
                // an entity deletes nothing.
                if (entity.getAppPackage() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAppPackage());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecommendedRuleInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation stop the statement and raise an error, so
                // updateRule leaves without marking its transaction successful.
                return "UPDATE OR ABORT `recommended_rule_info` SET `strategyId` = ?,`userGroupId` = ?,`appName` = ?,`appPackage` = ?,`appIcon` = ?,`effectFrequency` = ?,`orderNo` = ?,`jumpUrl` = ?,`count` = ?,`updateTime` = ? WHERE `appPackage` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RecommendedRuleInfo entity) {
                statement.bindLong(1, entity.getStrategyId());
                statement.bindLong(2, entity.getUserGroupId());
                if (entity.getAppName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAppName());
                }
                if (entity.getAppPackage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAppPackage());
                }
                if (entity.getAppIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getAppIcon());
                }
                final String _tmp;
                _tmp = converter.toDbValue(entity.getEffectFrequency());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                statement.bindLong(7, entity.getOrderNo());
                if (entity.getJumpUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getJumpUrl());
                }
                statement.bindLong(9, entity.getCount());
                statement.bindLong(10, entity.getUpdateTime());
                // Placeholder 11 is the WHERE key and gets the same appPackage as column 4, so
                // this update rewrites the row for that package but cannot move it to another
                // package.
                if (entity.getAppPackage() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getAppPackage());
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every row.
                final String _query = "DELETE FROM recommended_rule_info";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Room's check that this blocking call is not made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // The shared statement is released in finally, so a later deleteAll can acquire it again
        // even if this delete throws.
        final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Marking success before endTransaction makes it commit; if the delete throws, this
            // line is skipped and endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<RecommendedRuleInfo> info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Every row of info is written in this one transaction, so a failure part way through
            // leaves none of them stored.
            this.insertionAdapter.insert(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateRule(RecommendedRuleInfo info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows the UPDATE changed: 0 when no row has this appPackage,
            // and the update still commits.
            final int _total = this.updateAdapter.handle(info);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<RecommendedRuleInfo> queryByPackages(List<String> appPackages) {
        // Example: for appPackages [a, b, c] the SQL becomes "... WHERE appPackage IN (?,?,?)
        // ORDER BY orderNo ASC" with a, b, c bound at indexes 1 to 3; rows come back sorted by
        // orderNo, not in list order.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM recommended_rule_info WHERE appPackage IN (");
        final int _inputSize = appPackages.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY orderNo ASC");
        final String _sql = _stringBuilder.toString();
        // One argument per list element, matching the placeholders appended above.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : appPackages) {
            // A null element is bound as NULL, and appPackage IN (NULL) is never true, so it
            // selects no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws here instead of yielding wrong fields.
            final int _cursorIndexOfStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyId");
            final int _cursorIndexOfUserGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "userGroupId");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "appIcon");
            final int _cursorIndexOfEffectFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "effectFrequency");
            final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // Capacity is set to the row count so the list never grows while it fills.
            final List<RecommendedRuleInfo> _result = new ArrayList<RecommendedRuleInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RecommendedRuleInfo _item_1;
                final long _tmpStrategyId;
                _tmpStrategyId = _cursor.getLong(_cursorIndexOfStrategyId);
                final long _tmpUserGroupId;
                _tmpUserGroupId = _cursor.getLong(_cursorIndexOfUserGroupId);
                final String _tmpAppName;
                _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                final String _tmpAppPackage;
                _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
                final String _tmpAppIcon;
                _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
                final EffectFrequency _tmpEffectFrequency;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfEffectFrequency);
                // getString returns null for a NULL column, and that null goes to fromDbValue as
                // is.
                _tmpEffectFrequency = converter.fromDbValue(_tmp);
                final int _tmpOrderNo;
                _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                // Arguments follow the table's column order, the same order used in the insert
                // SQL.
                _item_1 = new RecommendedRuleInfo(_tmpStrategyId,_tmpUserGroupId,_tmpAppName,_tmpAppPackage,_tmpAppIcon,_tmpEffectFrequency,_tmpOrderNo,_tmpJumpUrl,_tmpCount,_tmpUpdateTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when mapping throws;
            // _statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rule stored for the given package, or null if there is none.
     */
    @Override
    public RecommendedRuleInfo findByPackage(String packageName) {
        // IS compares with null-safe equality, so a null packageName finds a row whose appPackage
        // is NULL, where = would match nothing.
        final String _sql = "SELECT * FROM recommended_rule_info WHERE appPackage is ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyId");
            final int _cursorIndexOfUserGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "userGroupId");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "appIcon");
            final int _cursorIndexOfEffectFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "effectFrequency");
            final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final RecommendedRuleInfo _result;
            // Only the first row is read; if several rows share the package, the others are
            // ignored, and without ORDER BY the query does not fix which one comes first.
            if (_cursor.moveToFirst()) {
                final long _tmpStrategyId;
                _tmpStrategyId = _cursor.getLong(_cursorIndexOfStrategyId);
                final long _tmpUserGroupId;
                _tmpUserGroupId = _cursor.getLong(_cursorIndexOfUserGroupId);
                final String _tmpAppName;
                _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                final String _tmpAppPackage;
                _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
                final String _tmpAppIcon;
                _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
                final EffectFrequency _tmpEffectFrequency;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfEffectFrequency);
                _tmpEffectFrequency = converter.fromDbValue(_tmp);
                final int _tmpOrderNo;
                _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result = new RecommendedRuleInfo(_tmpStrategyId,_tmpUserGroupId,_tmpAppName,_tmpAppPackage,_tmpAppIcon,_tmpEffectFrequency,_tmpOrderNo,_tmpJumpUrl,_tmpCount,_tmpUpdateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the found and the not-found path, and when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}

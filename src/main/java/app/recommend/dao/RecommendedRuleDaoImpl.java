package app.recommend.dao;

import a1.e_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.j_2;
import androidx.room.m_2;

import b1.g_2;

import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.EffectFrequency;
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for recommended_rule_info. Delete and update find their rows by appPackage, not by
 * strategyId.
 */
public final class RecommendedRuleDaoImpl implements RecommendedRuleDao {
    public final RoomDatabase database;

    public final androidx.room.c_2<RecommendedRuleInfo> insertionAdapter;

    public final EffectFrequencyConverter converter = new EffectFrequencyConverter();

    public final androidx.room.b_2<RecommendedRuleInfo> deletionAdapter;

    public final androidx.room.b_2<RecommendedRuleInfo> updateAdapter;

    public final m_2 clearStatement;

    public RecommendedRuleDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new androidx.room.c_2<RecommendedRuleInfo>(__db) {
            @Override
            public String d() {
                // A conflicting row is replaced instead of failing the insert. The ten
                // placeholders match bind indexes 1 to 10 below in column-list order.
                return "INSERT OR REPLACE INTO `recommended_rule_info` (`strategyId`,`userGroupId`,`appName`,`appPackage`,`appIcon`,`effectFrequency`,`orderNo`,`jumpUrl`,`count`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(g_2 statement, RecommendedRuleInfo entity) {
                // Indexes follow the INSERT column list, so reordering the columns means
                // renumbering every bind. Each nullable string column has its own null branch.
                statement.N(1, entity.getStrategyId());
                statement.N(2, entity.getUserGroupId());
                if (entity.getAppName() == null) {
                    statement.u0(3);
                } else {
                    statement.p(3, entity.getAppName());
                }
                if (entity.getAppPackage() == null) {
                    statement.u0(4);
                } else {
                    statement.p(4, entity.getAppPackage());
                }
                if (entity.getAppIcon() == null) {
                    statement.u0(5);
                } else {
                    statement.p(5, entity.getAppIcon());
                }
                final String _tmp;
                // effectFrequency is stored as the converter's string. A null result takes the
                // same null branch as the other nullable columns.
                _tmp = converter.toDbValue(entity.getEffectFrequency());
                if (_tmp == null) {
                    statement.u0(6);
                } else {
                    statement.p(6, _tmp);
                }
                statement.N(7, entity.getOrderNo());
                if (entity.getJumpUrl() == null) {
                    statement.u0(8);
                } else {
                    statement.p(8, entity.getJumpUrl());
                }
                statement.N(9, entity.getCount());
                statement.N(10, entity.getUpdateTime());
            }
        };
        this.deletionAdapter = new androidx.room.b_2<RecommendedRuleInfo>(__db) {
            @Override
            public String d() {
                // All other fields are ignored, and every row with this appPackage goes. Unlike
                // the 'is' in findByPackage, '=' with a NULL parameter matches no row in SQL.
                return "DELETE FROM `recommended_rule_info` WHERE `appPackage` = ?";
            }

            @Override
            public void g(g_2 statement, RecommendedRuleInfo entity) {
                if (entity.getAppPackage() == null) {
                    statement.u0(1);
                } else {
                    statement.p(1, entity.getAppPackage());
                }
            }
        };
        this.updateAdapter = new androidx.room.b_2<RecommendedRuleInfo>(__db) {
            @Override
            public String d() {
                // Parameter 11 is the match key. It comes from the same entity as the new
                // appPackage in parameter 4, so this cannot move a rule to another package.
                return "UPDATE OR ABORT `recommended_rule_info` SET `strategyId` = ?,`userGroupId` = ?,`appName` = ?,`appPackage` = ?,`appIcon` = ?,`effectFrequency` = ?,`orderNo` = ?,`jumpUrl` = ?,`count` = ?,`updateTime` = ? WHERE `appPackage` = ?";
            }

            @Override
            public void g(g_2 statement, RecommendedRuleInfo entity) {
                statement.N(1, entity.getStrategyId());
                statement.N(2, entity.getUserGroupId());
                if (entity.getAppName() == null) {
                    statement.u0(3);
                } else {
                    statement.p(3, entity.getAppName());
                }
                if (entity.getAppPackage() == null) {
                    statement.u0(4);
                } else {
                    statement.p(4, entity.getAppPackage());
                }
                if (entity.getAppIcon() == null) {
                    statement.u0(5);
                } else {
                    statement.p(5, entity.getAppIcon());
                }
                final String _tmp;
                _tmp = converter.toDbValue(entity.getEffectFrequency());
                if (_tmp == null) {
                    statement.u0(6);
                } else {
                    statement.p(6, _tmp);
                }
                statement.N(7, entity.getOrderNo());
                if (entity.getJumpUrl() == null) {
                    statement.u0(8);
                } else {
                    statement.p(8, entity.getJumpUrl());
                }
                statement.N(9, entity.getCount());
                statement.N(10, entity.getUpdateTime());
                // Same value and same null handling as parameter 4.
                if (entity.getAppPackage() == null) {
                    statement.u0(11);
                } else {
                    statement.p(11, entity.getAppPackage());
                }
            }
        };
        this.clearStatement = new m_2(__db) {
            @Override
            public String d() {
                // There is no WHERE clause, so every row is removed.
                final String _query = "DELETE FROM recommended_rule_info";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        this.database.b();
        final g_2 _stmt = this.clearStatement.a();
        this.database.c();
        try {
            // If execution throws, the call after it is skipped. The finally calls run on both
            // paths, and the statement always goes back to clearStatement.
            _stmt.u();
            this.database.r();
        } finally {
            this.database.g();
            this.clearStatement.f(_stmt);
        }
    }

    @Override
    public void insertAll(List<RecommendedRuleInfo> info) {
        this.database.b();
        this.database.c();
        try {
            // The whole list goes through one adapter call inside the try. If it throws partway,
            // the last call in the try is skipped and finally still runs.
            this.insertionAdapter.h(info);
            this.database.r();
        } finally {
            this.database.g();
        }
    }

    @Override
    public int updateRule(RecommendedRuleInfo info) {
        this.database.b();
        this.database.c();
        try {
            // The caller gets this count only when the update did not throw.
            final int _total = this.updateAdapter.h(info);
            this.database.r();
            return _total;
        } finally {
            this.database.g();
        }
    }

    @Override
    public List<RecommendedRuleInfo> queryByPackages(List<String> appPackages) {
        final StringBuilder _stringBuilder = e_2.b();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM recommended_rule_info WHERE appPackage IN (");
        // One argument per list entry, bound from index 1 in list order. For example, three
        // packages give arguments 1, 2 and 3.
        final int _inputSize = appPackages.size();
        e_2.a(_stringBuilder, _inputSize);
        // Rows come back in ascending orderNo. SQL leaves the order of rows with equal orderNo
        // undefined.
        _stringBuilder.append(") ORDER BY orderNo ASC");
        final String _sql = _stringBuilder.toString();
        // No parameters come before the package list, so the offset is 0.
        final int _argCount = 0 + _inputSize;
        final j_2 _statement = j_2.g(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : appPackages) {
            if (_item == null) {
                _statement.u0(_argIndex);
            } else {
                _statement.p(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.b();
        final Cursor _cursor = a1.c_2.b(this.database, _statement, false, null);
        try {
            // Indexes are resolved from column names once, before the row loop, so the table's
            // column order does not matter.
            final int _cursorIndexOfStrategyId = a1.b_2.b(_cursor, "strategyId");
            final int _cursorIndexOfUserGroupId = a1.b_2.b(_cursor, "userGroupId");
            final int _cursorIndexOfAppName = a1.b_2.b(_cursor, "appName");
            final int _cursorIndexOfAppPackage = a1.b_2.b(_cursor, "appPackage");
            final int _cursorIndexOfAppIcon = a1.b_2.b(_cursor, "appIcon");
            final int _cursorIndexOfEffectFrequency = a1.b_2.b(_cursor, "effectFrequency");
            final int _cursorIndexOfOrderNo = a1.b_2.b(_cursor, "orderNo");
            final int _cursorIndexOfJumpUrl = a1.b_2.b(_cursor, "jumpUrl");
            final int _cursorIndexOfCount = a1.b_2.b(_cursor, "count");
            final int _cursorIndexOfUpdateTime = a1.b_2.b(_cursor, "updateTime");
            // The list is sized from the cursor count. It is empty when no package matches.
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
                // Written and read through the same converter, so toDbValue and fromDbValue must
                // stay inverse to each other.
                _tmpEffectFrequency = converter.fromDbValue(_tmp);
                final int _tmpOrderNo;
                _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item_1 = new RecommendedRuleInfo(_tmpStrategyId,_tmpUserGroupId,_tmpAppName,_tmpAppPackage,_tmpAppIcon,_tmpEffectFrequency,_tmpOrderNo,_tmpJumpUrl,_tmpCount,_tmpUpdateTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if mapping a row throws.
            _cursor.close();
            _statement.t();
        }
    }

    /**
     * Returns the rule stored for the given package, or null if there is none.
     */
    @Override
    public RecommendedRuleInfo findByPackage(String packageName) {
        // 'is' rather than '=' means a null packageName matches rows whose appPackage is NULL.
        final String _sql = "SELECT * FROM recommended_rule_info WHERE appPackage is ?";
        final j_2 _statement = j_2.g(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.u0(_argIndex);
        } else {
            _statement.p(_argIndex, packageName);
        }
        this.database.b();
        final Cursor _cursor = a1.c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfStrategyId = a1.b_2.b(_cursor, "strategyId");
            final int _cursorIndexOfUserGroupId = a1.b_2.b(_cursor, "userGroupId");
            final int _cursorIndexOfAppName = a1.b_2.b(_cursor, "appName");
            final int _cursorIndexOfAppPackage = a1.b_2.b(_cursor, "appPackage");
            final int _cursorIndexOfAppIcon = a1.b_2.b(_cursor, "appIcon");
            final int _cursorIndexOfEffectFrequency = a1.b_2.b(_cursor, "effectFrequency");
            final int _cursorIndexOfOrderNo = a1.b_2.b(_cursor, "orderNo");
            final int _cursorIndexOfJumpUrl = a1.b_2.b(_cursor, "jumpUrl");
            final int _cursorIndexOfCount = a1.b_2.b(_cursor, "count");
            final int _cursorIndexOfUpdateTime = a1.b_2.b(_cursor, "updateTime");
            final RecommendedRuleInfo _result;
            // Only the first row is read, and any further matches are ignored. No row gives null.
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
            // Cleanup runs on both the found and the not-found path.
            _cursor.close();
            _statement.t();
        }
    }
}

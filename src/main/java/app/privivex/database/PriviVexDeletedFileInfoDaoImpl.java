/*
 * Reads and writes rows of the transfer_dock_deleted_file_info table as PriviVexDeletedFileInfo
 * entities on top of a Room database. The constructor builds reusable adapters and shared
 * statements once, all bound to the same database, and the DAO methods route through them. Inserts
 * and updates bind the entity's twenty fields by position, the delete adapter binds only the id,
 * and queries map cursor columns back into the entity constructor by name. Every write runs in its
 * own transaction that commits only once setTransactionSuccessful is reached. Every query closes
 * its cursor and releases its pooled statement in a finally block.
 */
package app.privivex.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexDeletedFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeletedFileDao with synchronous methods; the five adapter and statement fields below
 * are created once in the constructor and reused across calls rather than rebuilt per call.
 */
public final class PriviVexDeletedFileInfoDaoImpl implements DeletedFileDao {
    /**
     * Database that every adapter, shared statement and query in this class runs against;
     * transactions are begun and ended on it directly.
     */
    public final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE statement shared by insertDeletedFile and
     * insertDeletedFiles.
     */
    public final EntityInsertionAdapter<PriviVexDeletedFileInfo> __insertionAdapterOfPriviVexDeletedFileInfo;

    /**
     * Binds only the entity's id into a DELETE keyed on id, so the entity's other field values
     * have no effect on which row is removed.
     */
    public final EntityDeletionOrUpdateAdapter<PriviVexDeletedFileInfo> __deletionAdapterOfPriviVexDeletedFileInfo;

    /**
     * Rewrites every column of the row whose id equals the entity's id; updateDeletedFile runs its
     * statements through this adapter.
     */
    public final EntityDeletionOrUpdateAdapter<PriviVexDeletedFileInfo> __updateAdapterOfPriviVexDeletedFileInfo;

    /**
     * Shared statement removing rows whose updateTime is below a bound cutoff value.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    /**
     * Shared statement that empties the table; deleteAllDeletedFiles acquires it and releases it
     * around each call.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Creates all adapters and shared statements up front; none compiles SQL here, since each
     * builds its statement from createQuery when it is first acquired.
     */
    public PriviVexDeletedFileInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPriviVexDeletedFileInfo = new EntityInsertionAdapter<PriviVexDeletedFileInfo>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind indexes below: id is 1 and mediaStoreUri is 20.
                // nullif(?, 0) turns an id of 0 into NULL before it is stored, so an entity built
                // with id 0 does not write a literal 0, while any other id is stored as given. OR
                // REPLACE means a row that collides on a unique constraint is deleted and replaced
                // instead of the insert raising an error.
                return "INSERT OR REPLACE INTO `transfer_dock_deleted_file_info` (`id`,`userId`,`fileType`,`mimeType`,`fileContent`,`fileName`,`fileOName`,`linkType`,`linkSource`,`fileSize`,`createTime`,`updateTime`,`status`,`groupId`,`md5`,`webFileId`,`localFileId`,`groupUUId`,`locationType`,`mediaStoreUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PriviVexDeletedFileInfo entity) {
                // Id is bound unconditionally as a long, while every later field goes through a
                // null check that binds SQL NULL in its place; positions must stay in step with
                // the column list in createQuery.
                statement.bindLong(1, entity.getId());
                if (entity.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUserId());
                }
                if (entity.getFileType() == null) {
                    statement.bindNull(3);
                } else {
                    // Integer and Long fields alike go through bindLong; an entity whose fileType
                    // is null binds NULL at index 3 rather than 0, so the stored column stays
                    // distinguishable from a real 0.
                    statement.bindLong(3, entity.getFileType());
                }
                if (entity.getMimeType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getMimeType());
                }
                if (entity.getFileContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFileContent());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFileName());
                }
                if (entity.getFileOName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getFileOName());
                }
                if (entity.getLinkType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getLinkType());
                }
                if (entity.getLinkSource() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getLinkSource());
                }
                if (entity.getFileSize() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getFileSize());
                }
                if (entity.getCreateTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.getCreateTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getUpdateTime());
                }
                if (entity.getStatus() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getStatus());
                }
                if (entity.getGroupId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getGroupId());
                }
                if (entity.getMd5() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getMd5());
                }
                if (entity.getWebFileId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getWebFileId());
                }
                if (entity.getLocalFileId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLocalFileId());
                }
                if (entity.getGroupUUId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getGroupUUId());
                }
                if (entity.getLocationType() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, entity.getLocationType());
                }
                if (entity.getMediaStoreUri() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getMediaStoreUri());
                }
            }
        };
        // Used through EntityDeletionOrUpdateAdapter, whose handle call runs the DELETE and
        // reports how many rows matched the bound id.
        this.__deletionAdapterOfPriviVexDeletedFileInfo = new EntityDeletionOrUpdateAdapter<PriviVexDeletedFileInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `transfer_dock_deleted_file_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PriviVexDeletedFileInfo entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfPriviVexDeletedFileInfo = new EntityDeletionOrUpdateAdapter<PriviVexDeletedFileInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation stop this statement, undo its own changes
                // and throw, instead of replacing rows as the insert does. id appears twice, set
                // at index 1 and matched at index 21, both taken from the same entity, so the key
                // itself never changes through this statement.
                return "UPDATE OR ABORT `transfer_dock_deleted_file_info` SET `id` = ?,`userId` = ?,`fileType` = ?,`mimeType` = ?,`fileContent` = ?,`fileName` = ?,`fileOName` = ?,`linkType` = ?,`linkSource` = ?,`fileSize` = ?,`createTime` = ?,`updateTime` = ?,`status` = ?,`groupId` = ?,`md5` = ?,`webFileId` = ?,`localFileId` = ?,`groupUUId` = ?,`locationType` = ?,`mediaStoreUri` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PriviVexDeletedFileInfo entity) {
                // Indexes 1 to 20 are bound exactly as in the insert adapter; adding a column to
                // the SET list means shifting both these indexes and the WHERE index at the end.
                statement.bindLong(1, entity.getId());
                if (entity.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUserId());
                }
                if (entity.getFileType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getFileType());
                }
                if (entity.getMimeType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getMimeType());
                }
                if (entity.getFileContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFileContent());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFileName());
                }
                if (entity.getFileOName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getFileOName());
                }
                if (entity.getLinkType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getLinkType());
                }
                if (entity.getLinkSource() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getLinkSource());
                }
                if (entity.getFileSize() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getFileSize());
                }
                if (entity.getCreateTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.getCreateTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getUpdateTime());
                }
                if (entity.getStatus() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getStatus());
                }
                if (entity.getGroupId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getGroupId());
                }
                if (entity.getMd5() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getMd5());
                }
                if (entity.getWebFileId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getWebFileId());
                }
                if (entity.getLocalFileId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLocalFileId());
                }
                if (entity.getGroupUUId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getGroupUUId());
                }
                if (entity.getLocationType() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, entity.getLocationType());
                }
                if (entity.getMediaStoreUri() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getMediaStoreUri());
                }
                // The WHERE id placeholder follows the twenty SET values, so it is index 21; for
                // an entity with id 42, index 1 and index 21 both receive 42 and only that row is
                // rewritten.
                statement.bindLong(21, entity.getId());
            }
        };
        // SharedSQLiteStatement keeps one compiled copy of this DELETE and hands it out through
        // acquire and release.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A row whose updateTime is NULL is kept, because comparing NULL with < is never
                // true in SQL. With a cutoff of 1000, a row updated at 999 is removed and one at
                // 1000 stays.
                final String _query = "DELETE FROM transfer_dock_deleted_file_info WHERE updateTime < ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is removed; the affected-row count becomes the
                // return value of deleteAllDeletedFiles.
                final String _query = "DELETE FROM transfer_dock_deleted_file_info";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so either all rows are written or, if any insert
     * throws, none are. The returned array holds the row id of each inserted entity in list order;
     * an empty list gives an empty array and writes nothing.
     */
    @Override
    public long[] insertDeletedFiles(final List<PriviVexDeletedFileInfo> deletedFiles) {
        // Room check that throws if this blocking call is made from inside a Room suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the insert once per list element on the same compiled statement and collects
            // each returned rowid.
            final long[] _result = __insertionAdapterOfPriviVexDeletedFileInfo.insertAndReturnIdsArray(deletedFiles);
            // Marking success before endTransaction is what commits; when the insert throws, this
            // line is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both success and failure so the transaction is never left open on the
            // database.
            __db.endTransaction();
        }
    }

    /**
     * Returns how many rows were deleted, 0 on an already empty table. The shared statement is
     * acquired before the transaction and released only after it ends, so the cached statement
     * stays marked in use for the whole delete.
     */
    @Override
    public int deleteAllDeletedFiles() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows changed by this DELETE.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Hands the statement back to its shared slot after the transaction ends; while it is
            // held, other acquire calls compile a fresh statement instead.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Counts rows matching both the group UUID and the location type, returning 0 when none match.
     * IS is used instead of = so a null groupUUId is bound as NULL and compared as a value rather
     * than making the comparison unknown.
     */
    @Override
    public int getLocalDelGroupItemsCount(final String groupUUId, final int locationType) {
        final String _sql = "SELECT COUNT(groupUUId) FROM transfer_dock_deleted_file_info WHERE groupUUId is? AND locationType is?";
        // Takes a pooled query object sized for two arguments; the finally block must release it
        // so the pool can reuse it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (groupUUId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupUUId);
        }
        _argIndex = 2;
        // locationType is a primitive int, so unlike groupUUId it needs no null branch and is
        // always bound as a long.
        _statement.bindLong(_argIndex, locationType);
        __db.assertNotSuspendingTransaction();
        // false asks for the live cursor rather than a copied one, and null means the query has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // A COUNT query yields one row even when nothing matches, so this reads its first
            // column; the else branch only covers a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Both cleanup steps run even if reading the count throws, so neither the cursor nor
            // the pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose status equals the given value and whose webFileId is set, in
     * whatever order SQLite yields them since there is no ORDER BY. A row with status 2 but no
     * webFileId is left out of a call with status 2; no match gives an empty list, never null.
     */
    @Override
    public List<PriviVexDeletedFileInfo> getDeletedFilesByStatus(final int status) {
        // webFileId NOT NULL is SQLite's postfix form of IS NOT NULL; status IS ? behaves like =
        // here because the bound int is never NULL.
        final String _sql = "SELECT * FROM transfer_dock_deleted_file_info WHERE status is ? and webFileId NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop instead of per row; a
            // missing column throws IllegalArgumentException rather than reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            final int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            final int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            final int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            // Presized to the cursor's row count so the list does not grow while it is filled.
            final List<PriviVexDeletedFileInfo> _result = new ArrayList<PriviVexDeletedFileInfo>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances and reports
            // whether a row exists; zero rows skip the loop entirely.
            while(_cursor.moveToNext()) {
                final PriviVexDeletedFileInfo _item;
                final long _tmpId;
                // id is read straight into a primitive long with no null check, matching how the
                // insert and update adapters bind it.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpUserId;
                // String columns need no isNull check because getString already returns null for a
                // NULL value.
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final Integer _tmpFileType;
                // Numeric columns are checked with isNull first because getInt on a NULL column
                // would turn it into 0; this way a NULL fileType stays null in the entity.
                if (_cursor.isNull(_cursorIndexOfFileType)) {
                    _tmpFileType = null;
                } else {
                    _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
                }
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpFileContent;
                _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpFileOName;
                _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                final Integer _tmpLinkType;
                if (_cursor.isNull(_cursorIndexOfLinkType)) {
                    _tmpLinkType = null;
                } else {
                    _tmpLinkType = _cursor.getInt(_cursorIndexOfLinkType);
                }
                final String _tmpLinkSource;
                _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                final Long _tmpCreateTime;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmpCreateTime = null;
                } else {
                    _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final Integer _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                }
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpWebFileId;
                _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                final String _tmpLocalFileId;
                _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                final String _tmpGroupUUId;
                _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                final Integer _tmpLocationType;
                if (_cursor.isNull(_cursorIndexOfLocationType)) {
                    _tmpLocationType = null;
                } else {
                    _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                }
                final String _tmpMediaStoreUri;
                _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                // Constructor arguments follow the table's column order, id first and
                // mediaStoreUri last; reordering columns means updating this call too.
                _item = new PriviVexDeletedFileInfo(_tmpId,_tmpUserId,_tmpFileType,_tmpMimeType,_tmpFileContent,_tmpFileName,_tmpFileOName,_tmpLinkType,_tmpLinkSource,_tmpFileSize,_tmpCreateTime,_tmpUpdateTime,_tmpStatus,_tmpGroupId,_tmpMd5,_tmpWebFileId,_tmpLocalFileId,_tmpGroupUUId,_tmpLocationType,_tmpMediaStoreUri);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Rewrites the row with the entity's id in a transaction and returns how many rows changed; 0
     * means no row had that id, and nothing is inserted in that case.
     */
    @Override
    public int updateDeletedFile(final PriviVexDeletedFileInfo deletedFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity into the UPDATE OR ABORT statement and runs it; a constraint
            // failure throws before setTransactionSuccessful, so the transaction rolls back.
            final int _result = __updateAdapterOfPriviVexDeletedFileInfo.handle(deletedFile);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Looks up one entity by webFileId, returning null when no row matches. If several rows share
     * that value, only the first row the cursor yields is mapped and the rest are ignored. A null
     * argument is bound as NULL and, through IS, matches rows whose webFileId is NULL.
     */
    @Override
    public PriviVexDeletedFileInfo getDeletedFileByWebId(final String webFileId) {
        final String _sql = "SELECT * FROM transfer_dock_deleted_file_info WHERE webFileId is?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (webFileId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, webFileId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            final int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            final int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            final int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            final PriviVexDeletedFileInfo _result;
            // moveToFirst replaces the loop used by the list query because at most one entity is
            // returned.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final Integer _tmpFileType;
                if (_cursor.isNull(_cursorIndexOfFileType)) {
                    _tmpFileType = null;
                } else {
                    _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
                }
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpFileContent;
                _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpFileOName;
                _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                final Integer _tmpLinkType;
                if (_cursor.isNull(_cursorIndexOfLinkType)) {
                    _tmpLinkType = null;
                } else {
                    _tmpLinkType = _cursor.getInt(_cursorIndexOfLinkType);
                }
                final String _tmpLinkSource;
                _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                final Long _tmpCreateTime;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmpCreateTime = null;
                } else {
                    _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final Integer _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                }
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpWebFileId;
                _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                final String _tmpLocalFileId;
                _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                final String _tmpGroupUUId;
                _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                final Integer _tmpLocationType;
                if (_cursor.isNull(_cursorIndexOfLocationType)) {
                    _tmpLocationType = null;
                } else {
                    _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                }
                final String _tmpMediaStoreUri;
                _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result = new PriviVexDeletedFileInfo(_tmpId,_tmpUserId,_tmpFileType,_tmpMimeType,_tmpFileContent,_tmpFileName,_tmpFileOName,_tmpLinkType,_tmpLinkSource,_tmpFileSize,_tmpCreateTime,_tmpUpdateTime,_tmpStatus,_tmpGroupId,_tmpMd5,_tmpWebFileId,_tmpLocalFileId,_tmpGroupUUId,_tmpLocationType,_tmpMediaStoreUri);
            } else {
                // No matching row gives null rather than an exception, so callers have to check
                // the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts or replaces one entity in its own transaction and returns the rowid of the written
     * row; with nullif on the id, an entity passed with id 0 is not stored with a literal 0 key.
     */
    @Override
    public long insertDeletedFile(final PriviVexDeletedFileInfo task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId runs the shared INSERT OR REPLACE once and yields the rowid SQLite
            // reports for it.
            final long _result = __insertionAdapterOfPriviVexDeletedFileInfo.insertAndReturnId(task);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}

package app.privivex.database;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the transfer_dock_file_info table.
 */
public final class PriviVexFileInfoDaoImpl implements FileInfoDao {
    /**
     * Each statement object below is built once here and reused by every call on this instance, so
     * one DAO serves every caller that shares the RoomDatabase passed in.
     */
    public final RoomDatabase database;
    public final EntityDeletionOrUpdateAdapter<PriviVexFileInfo> deleteAdapter;
    public final EntityInsertionAdapter<PriviVexFileInfo> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<PriviVexFileInfo> updateAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public PriviVexFileInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // Insert binder. Parameter numbers 1 to 24 follow the column order in the INSERT text
        // exactly. A column added to the table must go into this SQL, into the update SQL, into
        // both binders and into every row reader below, or values land in the wrong column.
        this.insertAdapter = new EntityInsertionAdapter<PriviVexFileInfo>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL instead of an id of 0. If `id` is an INTEGER PRIMARY
                // KEY, SQLite then picks a fresh rowid, so an entity built with id 0 is added as a
                // new row. A nonzero id is kept as given. With OR REPLACE, a row that clashes on a
                // unique key is deleted and replaced, and nothing is raised.
                return "INSERT OR REPLACE INTO `transfer_dock_file_info` (`id`,`userId`,`fileType`,`mimeType`,`fileContent`,`fileName`,`fileOName`,`ocsUrl`,`linkType`,`linkSource`,`fileSize`,`thumb`,`md5`,`createTime`,`updateTime`,`status`,`groupId`,`localPath`,`arrangeNum`,`webFileId`,`localFileId`,`groupUUId`,`locationType`,`mediaStoreUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PriviVexFileInfo value) {
                // The id is bound with no null check because it is a primitive long on the read
                // side. 0 is the value that the nullif in the SQL turns into NULL.
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                // Every nullable field is tested before its value is taken out. Calling intValue()
                // on a null Integer would throw NullPointerException, so the null branch must come
                // first.
                if (value.getFileType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getFileType().intValue());
                }
                if (value.getMimeType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMimeType());
                }
                if (value.getFileContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getFileContent());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getFileName());
                }
                if (value.getFileOName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getFileOName());
                }
                if (value.getOcsUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getOcsUrl());
                }
                if (value.getLinkType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, value.getLinkType().intValue());
                }
                if (value.getLinkSource() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLinkSource());
                }
                // A null Long becomes SQL NULL rather than 0, so readers can still tell an unknown
                // size apart from a zero size.
                if (value.getFileSize() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.getFileSize());
                }
                if (value.getThumb() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumb());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getMd5());
                }
                if (value.getCreateTime() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getCreateTime());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, value.getUpdateTime());
                }
                if (value.getStatus() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, value.getStatus().intValue());
                }
                if (value.getGroupId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, value.getGroupId());
                }
                if (value.getLocalPath() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getLocalPath());
                }
                if (value.getArrangeNum() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getArrangeNum());
                }
                if (value.getWebFileId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getWebFileId());
                }
                if (value.getLocalFileId() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getLocalFileId());
                }
                if (value.getGroupUUId() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, value.getGroupUUId());
                }
                if (value.getLocationType() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, value.getLocationType().intValue());
                }
                if (value.getMediaStoreUri() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, value.getMediaStoreUri());
                }
            }
        };
        // Delete binder. Rows are matched by id alone and every other field of the entity is
        // ignored. An entity whose id is not in the table deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PriviVexFileInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `transfer_dock_file_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PriviVexFileInfo value) {
                // Parameter 1 is the only placeholder in the DELETE text.
                statement.bindLong(1, value.getId());
            }
        };
        // Update binder. It takes 25 parameters: the 24 SET columns in insert order, then the id
        // again for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PriviVexFileInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation stops this statement, undoes its changes
                // and reports an error. It does not replace the row. Rows are found by id, so an
                // entity with an id not in the table updates nothing.
                return "UPDATE OR ABORT `transfer_dock_file_info` SET `id` = ?,`userId` = ?,`fileType` = ?,`mimeType` = ?,`fileContent` = ?,`fileName` = ?,`fileOName` = ?,`ocsUrl` = ?,`linkType` = ?,`linkSource` = ?,`fileSize` = ?,`thumb` = ?,`md5` = ?,`createTime` = ?,`updateTime` = ?,`status` = ?,`groupId` = ?,`localPath` = ?,`arrangeNum` = ?,`webFileId` = ?,`localFileId` = ?,`groupUUId` = ?,`locationType` = ?,`mediaStoreUri` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PriviVexFileInfo value) {
                // The id goes into SET as well as WHERE. Both take the same value, so an update
                // never moves a row to a new id.
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getFileType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getFileType().intValue());
                }
                if (value.getMimeType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMimeType());
                }
                if (value.getFileContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getFileContent());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getFileName());
                }
                if (value.getFileOName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getFileOName());
                }
                if (value.getOcsUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getOcsUrl());
                }
                if (value.getLinkType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, value.getLinkType().intValue());
                }
                if (value.getLinkSource() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLinkSource());
                }
                if (value.getFileSize() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.getFileSize());
                }
                if (value.getThumb() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumb());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getMd5());
                }
                if (value.getCreateTime() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getCreateTime());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, value.getUpdateTime());
                }
                if (value.getStatus() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, value.getStatus().intValue());
                }
                if (value.getGroupId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, value.getGroupId());
                }
                if (value.getLocalPath() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getLocalPath());
                }
                if (value.getArrangeNum() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getArrangeNum());
                }
                if (value.getWebFileId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getWebFileId());
                }
                if (value.getLocalFileId() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getLocalFileId());
                }
                if (value.getGroupUUId() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, value.getGroupUUId());
                }
                if (value.getLocationType() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, value.getLocationType().intValue());
                }
                if (value.getMediaStoreUri() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, value.getMediaStoreUri());
                }
                // Parameter 25 fills the WHERE `id` = ?. It must be the same getter as parameter
                // 1, or the SET would rewrite the key of the row it matched.
                statement.bindLong(25, value.getId());
            }
        };
        // This SQL has no WHERE clause, so running it removes every row in
        // transfer_dock_file_info.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM transfer_dock_file_info";
            }
        };
    }

    /**
     * Inserts the whole list under the INSERT OR REPLACE rules above, one statement per element. A
     * clash on a key replaces the old row and raises nothing.
     */
    @Override
    public long[] insertFileInfoList(List<PriviVexFileInfo> infos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        // r() is reached only if the adapter call returns without throwing. g() in the finally
        // block runs on both paths. An exception from the adapter skips r() and still runs g(),
        // then goes on to the caller.
        try {
            long[] insertionIdArray = this.insertAdapter.insertAndReturnIdsArray(infos);
            this.database.setTransactionSuccessful();
            return insertionIdArray;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes by id for each element. Elements that match no row add nothing to the returned
     * count.
     */
    @Override
    public int deleteFileInfoList(List<PriviVexFileInfo> infos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int tmpResult = this.deleteAdapter.handleMultiple(infos);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Varargs form of the list delete. Calling it with no arguments passes an empty array.
     */
    @Override
    public int deleteFileInfo(PriviVexFileInfo... infos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int tmpResult = this.deleteAdapter.handleMultiple(infos);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Single-row update by id. The UPDATE OR ABORT rule applies, so a constraint violation
     * surfaces as an error here and is not swallowed.
     */
    @Override
    public int updateFileInfo(PriviVexFileInfo info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int tmpResult = this.updateAdapter.handle(info);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Single-row insert. An entity with id 0 gets a new row. A nonzero id equal to an existing one
     * replaces that row.
     */
    @Override
    public long insertFileInfo(PriviVexFileInfo info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long tmpResult = this.insertAdapter.insertAndReturnId(info);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PriviVexFileInfo getFileInfoByLocalId(String id) {
        // `is?` uses SQL IS, not =. IS matches NULL to NULL, so a null id finds rows whose
        // localFileId is NULL, where = would find none. There is no ORDER BY, so if several rows
        // match, SQL does not fix which one comes first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE localFileId is?", 1);
        // Java null is bound as SQL NULL. Because the query uses IS, a null id is a real lookup,
        // not an empty one.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. The readers
            // therefore do not depend on the column order in the table, but each name must match a
            // column that SELECT * returns.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            // Stays null when no row matches, so callers must handle a null return.
            PriviVexFileInfo _result = null;
            // Only the first row is read and any further matches are dropped.
            if (_cursor.moveToFirst()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                // String columns are read with no isNull test. Android's Cursor.getString gives
                // null for a NULL column, so nullable strings carry through as null.
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                // Numeric columns that may be NULL are tested first. getInt and getLong on a NULL
                // column read back as 0, which would hide the difference between "unset" and 0.
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                // Arguments must follow the constructor's parameter order. Several neighbours
                // share a type (many Strings, several Longs), so swapping two of them still
                // compiles and silently mixes fields.
                _result = new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri);
            }
            return _result;
        } finally {
            // Both cleanups sit in finally, so they run on the no-row path, on the found path, and
            // when a read throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateFileInfoList(List<PriviVexFileInfo> infos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int tmpResult = this.updateAdapter.handleMultiple(infos);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<PriviVexFileInfo> getAll() {
        // Newest first by updateTime. SQLite sorts NULL below every value, so with DESC, rows
        // whose updateTime is NULL come last.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info ORDER BY updateTime DESC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            // Sized from the cursor's row count. An empty table gives an empty list, never null.
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            // moveToNext from the start position visits every row once in query order, so the list
            // keeps the ORDER BY.
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PriviVexFileInfo> getFileInfosByGroup(String groupUUId) {
        // IS again: a null groupUUId returns the rows whose groupUUId is NULL. The order is newest
        // first by updateTime, with NULL times last.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE groupUUId is? ORDER BY updateTime DESC", 1);
        if (groupUUId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, groupUUId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose status equals the argument.
     */
    @Override
    public List<PriviVexFileInfo> getInactiveFileInfos(int status) {
        // The bound status is a primitive int and never NULL, so IS acts like = here and rows with
        // a NULL status are never returned.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.bindLong(1, status);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same SQL and reader as getInactiveFileInfos and getPendingFileInfos. Which rows come back
     * depends only on the status passed in, not on which of the three methods is called.
     */
    @Override
    public List<PriviVexFileInfo> getCompletedFileInfos(int status) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.bindLong(1, status);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows in one group at one locationType.
     */
    @Override
    public int getLocalGroupItemsCount(String groupUUId, int locationType) {
        // SQLite column names ignore case, so groupUUid here is the groupUUId column.
        // COUNT(column) counts only non-NULL values. With a null groupUUId, the matched rows are
        // exactly those whose groupUUId is NULL, so the count is 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(groupUUid) FROM transfer_dock_file_info WHERE groupUUId is? AND locationType is?", 2);
        if (groupUUId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, groupUUId);
        }
        // locationType is a primitive int, so rows whose locationType is NULL are never counted.
        _statement.bindLong(2, locationType);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // A COUNT query always yields one row. The 0 default only applies if the cursor has no
            // row at all.
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query as getInactiveFileInfos; the caller's status value picks the rows.
     */
    @Override
    public List<PriviVexFileInfo> getPendingFileInfos(int status) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.bindLong(1, status);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getFileInfoCount() {
        // COUNT(*) counts every row, including rows whose columns are all NULL. An empty table
        // gives 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM transfer_dock_file_info", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lookup by webFileId, with the same rules as getFileInfoByLocalId: IS matching, so a null id
     * finds rows with a NULL webFileId; only the first match is read; null is returned when
     * nothing matches.
     */
    @Override
    public PriviVexFileInfo getFileInfoByWebId(String id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE webFileId is?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            PriviVexFileInfo _result = null;
            if (_cursor.moveToFirst()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result = new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PriviVexFileInfo> getUnsyncedFileInfos() {
        // Only SQL NULL matches. A row holding any string in mediaStoreUri, even an empty one, is
        // left out. There is no ORDER BY, so the row order is not fixed.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_dock_file_info WHERE mediaStoreUri is null", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfFileOName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
            int _cursorIndexOfLinkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "linkSource");
            int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            // Empty when every row has a mediaStoreUri; the list is never null.
            List<PriviVexFileInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFileType));
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFileOName = _cursor.getString(_cursorIndexOfFileOName);
                String _tmpOcsUrl = _cursor.getString(_cursorIndexOfOcsUrl);
                Integer _tmpLinkType = _cursor.isNull(_cursorIndexOfLinkType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLinkType));
                String _tmpLinkSource = _cursor.getString(_cursorIndexOfLinkSource);
                Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfFileSize));
                String _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                String _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                Long _tmpCreateTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreateTime));
                Long _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                Integer _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfStatus));
                Long _tmpGroupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
                String _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                Long _tmpArrangeNum = _cursor.isNull(_cursorIndexOfArrangeNum) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfArrangeNum));
                String _tmpWebFileId = _cursor.getString(_cursorIndexOfWebFileId);
                String _tmpLocalFileId = _cursor.getString(_cursorIndexOfLocalFileId);
                String _tmpGroupUUId = _cursor.getString(_cursorIndexOfGroupUUId);
                Integer _tmpLocationType = _cursor.isNull(_cursorIndexOfLocationType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfLocationType));
                String _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
                _result.add(new PriviVexFileInfo(_tmpId, _tmpUserId, _tmpFileType, _tmpMimeType, _tmpFileContent, _tmpFileName, _tmpFileOName, _tmpOcsUrl, _tmpLinkType, _tmpLinkSource, _tmpFileSize, _tmpThumb, _tmpMd5, _tmpCreateTime, _tmpUpdateTime, _tmpStatus, _tmpGroupId, _tmpLocalPath, _tmpArrangeNum, _tmpWebFileId, _tmpLocalFileId, _tmpGroupUUId, _tmpLocationType, _tmpMediaStoreUri));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

package app.privivex.database;

import android.database.Cursor;

import a1.b_2;
import a1.c_2;

import androidx.room.RoomDatabase;
import androidx.room.j_2;
import androidx.room.m_2;

import b1.g_2;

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
    public final androidx.room.b_2<PriviVexFileInfo> deleteAdapter;
    public final androidx.room.c_2<PriviVexFileInfo> insertAdapter;
    public final androidx.room.b_2<PriviVexFileInfo> updateAdapter;
    public final m_2 deleteAllStatement;

    public PriviVexFileInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // Insert binder. Parameter numbers 1 to 24 follow the column order in the INSERT text
        // exactly. A column added to the table must go into this SQL, into the update SQL, into
        // both binders and into every row reader below, or values land in the wrong column.
        this.insertAdapter = new androidx.room.c_2<PriviVexFileInfo>(database) {
            @Override
            public String d() {
                // nullif(?, 0) writes NULL instead of an id of 0. If `id` is an INTEGER PRIMARY
                // KEY, SQLite then picks a fresh rowid, so an entity built with id 0 is added as a
                // new row. A nonzero id is kept as given. With OR REPLACE, a row that clashes on a
                // unique key is deleted and replaced, and nothing is raised.
                return "INSERT OR REPLACE INTO `transfer_dock_file_info` (`id`,`userId`,`fileType`,`mimeType`,`fileContent`,`fileName`,`fileOName`,`ocsUrl`,`linkType`,`linkSource`,`fileSize`,`thumb`,`md5`,`createTime`,`updateTime`,`status`,`groupId`,`localPath`,`arrangeNum`,`webFileId`,`localFileId`,`groupUUId`,`locationType`,`mediaStoreUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(g_2 statement, PriviVexFileInfo value) {
                // The id is bound with no null check because it is a primitive long on the read
                // side. 0 is the value that the nullif in the SQL turns into NULL.
                statement.N(1, value.getId());
                if (value.getUserId() == null) {
                    statement.u0(2);
                } else {
                    statement.p(2, value.getUserId());
                }
                // Every nullable field is tested before its value is taken out. Calling intValue()
                // on a null Integer would throw NullPointerException, so the null branch must come
                // first.
                if (value.getFileType() == null) {
                    statement.u0(3);
                } else {
                    statement.N(3, value.getFileType().intValue());
                }
                if (value.getMimeType() == null) {
                    statement.u0(4);
                } else {
                    statement.p(4, value.getMimeType());
                }
                if (value.getFileContent() == null) {
                    statement.u0(5);
                } else {
                    statement.p(5, value.getFileContent());
                }
                if (value.getFileName() == null) {
                    statement.u0(6);
                } else {
                    statement.p(6, value.getFileName());
                }
                if (value.getFileOName() == null) {
                    statement.u0(7);
                } else {
                    statement.p(7, value.getFileOName());
                }
                if (value.getOcsUrl() == null) {
                    statement.u0(8);
                } else {
                    statement.p(8, value.getOcsUrl());
                }
                if (value.getLinkType() == null) {
                    statement.u0(9);
                } else {
                    statement.N(9, value.getLinkType().intValue());
                }
                if (value.getLinkSource() == null) {
                    statement.u0(10);
                } else {
                    statement.p(10, value.getLinkSource());
                }
                // A null Long becomes SQL NULL rather than 0, so readers can still tell an unknown
                // size apart from a zero size.
                if (value.getFileSize() == null) {
                    statement.u0(11);
                } else {
                    statement.N(11, value.getFileSize());
                }
                if (value.getThumb() == null) {
                    statement.u0(12);
                } else {
                    statement.p(12, value.getThumb());
                }
                if (value.getMd5() == null) {
                    statement.u0(13);
                } else {
                    statement.p(13, value.getMd5());
                }
                if (value.getCreateTime() == null) {
                    statement.u0(14);
                } else {
                    statement.N(14, value.getCreateTime());
                }
                if (value.getUpdateTime() == null) {
                    statement.u0(15);
                } else {
                    statement.N(15, value.getUpdateTime());
                }
                if (value.getStatus() == null) {
                    statement.u0(16);
                } else {
                    statement.N(16, value.getStatus().intValue());
                }
                if (value.getGroupId() == null) {
                    statement.u0(17);
                } else {
                    statement.N(17, value.getGroupId());
                }
                if (value.getLocalPath() == null) {
                    statement.u0(18);
                } else {
                    statement.p(18, value.getLocalPath());
                }
                if (value.getArrangeNum() == null) {
                    statement.u0(19);
                } else {
                    statement.N(19, value.getArrangeNum());
                }
                if (value.getWebFileId() == null) {
                    statement.u0(20);
                } else {
                    statement.p(20, value.getWebFileId());
                }
                if (value.getLocalFileId() == null) {
                    statement.u0(21);
                } else {
                    statement.p(21, value.getLocalFileId());
                }
                if (value.getGroupUUId() == null) {
                    statement.u0(22);
                } else {
                    statement.p(22, value.getGroupUUId());
                }
                if (value.getLocationType() == null) {
                    statement.u0(23);
                } else {
                    statement.N(23, value.getLocationType().intValue());
                }
                if (value.getMediaStoreUri() == null) {
                    statement.u0(24);
                } else {
                    statement.p(24, value.getMediaStoreUri());
                }
            }
        };
        // Delete binder. Rows are matched by id alone and every other field of the entity is
        // ignored. An entity whose id is not in the table deletes nothing.
        this.deleteAdapter = new androidx.room.b_2<PriviVexFileInfo>(database) {
            @Override
            public String d() {
                return "DELETE FROM `transfer_dock_file_info` WHERE `id` = ?";
            }

            @Override
            public void g(g_2 statement, PriviVexFileInfo value) {
                // Parameter 1 is the only placeholder in the DELETE text.
                statement.N(1, value.getId());
            }
        };
        // Update binder. It takes 25 parameters: the 24 SET columns in insert order, then the id
        // again for the WHERE clause.
        this.updateAdapter = new androidx.room.b_2<PriviVexFileInfo>(database) {
            @Override
            public String d() {
                // OR ABORT means a constraint violation stops this statement, undoes its changes
                // and reports an error. It does not replace the row. Rows are found by id, so an
                // entity with an id not in the table updates nothing.
                return "UPDATE OR ABORT `transfer_dock_file_info` SET `id` = ?,`userId` = ?,`fileType` = ?,`mimeType` = ?,`fileContent` = ?,`fileName` = ?,`fileOName` = ?,`ocsUrl` = ?,`linkType` = ?,`linkSource` = ?,`fileSize` = ?,`thumb` = ?,`md5` = ?,`createTime` = ?,`updateTime` = ?,`status` = ?,`groupId` = ?,`localPath` = ?,`arrangeNum` = ?,`webFileId` = ?,`localFileId` = ?,`groupUUId` = ?,`locationType` = ?,`mediaStoreUri` = ? WHERE `id` = ?";
            }

            @Override
            public void g(g_2 statement, PriviVexFileInfo value) {
                // The id goes into SET as well as WHERE. Both take the same value, so an update
                // never moves a row to a new id.
                statement.N(1, value.getId());
                if (value.getUserId() == null) {
                    statement.u0(2);
                } else {
                    statement.p(2, value.getUserId());
                }
                if (value.getFileType() == null) {
                    statement.u0(3);
                } else {
                    statement.N(3, value.getFileType().intValue());
                }
                if (value.getMimeType() == null) {
                    statement.u0(4);
                } else {
                    statement.p(4, value.getMimeType());
                }
                if (value.getFileContent() == null) {
                    statement.u0(5);
                } else {
                    statement.p(5, value.getFileContent());
                }
                if (value.getFileName() == null) {
                    statement.u0(6);
                } else {
                    statement.p(6, value.getFileName());
                }
                if (value.getFileOName() == null) {
                    statement.u0(7);
                } else {
                    statement.p(7, value.getFileOName());
                }
                if (value.getOcsUrl() == null) {
                    statement.u0(8);
                } else {
                    statement.p(8, value.getOcsUrl());
                }
                if (value.getLinkType() == null) {
                    statement.u0(9);
                } else {
                    statement.N(9, value.getLinkType().intValue());
                }
                if (value.getLinkSource() == null) {
                    statement.u0(10);
                } else {
                    statement.p(10, value.getLinkSource());
                }
                if (value.getFileSize() == null) {
                    statement.u0(11);
                } else {
                    statement.N(11, value.getFileSize());
                }
                if (value.getThumb() == null) {
                    statement.u0(12);
                } else {
                    statement.p(12, value.getThumb());
                }
                if (value.getMd5() == null) {
                    statement.u0(13);
                } else {
                    statement.p(13, value.getMd5());
                }
                if (value.getCreateTime() == null) {
                    statement.u0(14);
                } else {
                    statement.N(14, value.getCreateTime());
                }
                if (value.getUpdateTime() == null) {
                    statement.u0(15);
                } else {
                    statement.N(15, value.getUpdateTime());
                }
                if (value.getStatus() == null) {
                    statement.u0(16);
                } else {
                    statement.N(16, value.getStatus().intValue());
                }
                if (value.getGroupId() == null) {
                    statement.u0(17);
                } else {
                    statement.N(17, value.getGroupId());
                }
                if (value.getLocalPath() == null) {
                    statement.u0(18);
                } else {
                    statement.p(18, value.getLocalPath());
                }
                if (value.getArrangeNum() == null) {
                    statement.u0(19);
                } else {
                    statement.N(19, value.getArrangeNum());
                }
                if (value.getWebFileId() == null) {
                    statement.u0(20);
                } else {
                    statement.p(20, value.getWebFileId());
                }
                if (value.getLocalFileId() == null) {
                    statement.u0(21);
                } else {
                    statement.p(21, value.getLocalFileId());
                }
                if (value.getGroupUUId() == null) {
                    statement.u0(22);
                } else {
                    statement.p(22, value.getGroupUUId());
                }
                if (value.getLocationType() == null) {
                    statement.u0(23);
                } else {
                    statement.N(23, value.getLocationType().intValue());
                }
                if (value.getMediaStoreUri() == null) {
                    statement.u0(24);
                } else {
                    statement.p(24, value.getMediaStoreUri());
                }
                // Parameter 25 fills the WHERE `id` = ?. It must be the same getter as parameter
                // 1, or the SET would rewrite the key of the row it matched.
                statement.N(25, value.getId());
            }
        };
        // This SQL has no WHERE clause, so running it removes every row in
        // transfer_dock_file_info.
        this.deleteAllStatement = new m_2(database) {
            @Override
            public String d() {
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
        this.database.b();
        this.database.c();
        // r() is reached only if the adapter call returns without throwing. g() in the finally
        // block runs on both paths. An exception from the adapter skips r() and still runs g(),
        // then goes on to the caller.
        try {
            long[] insertionIdArray = this.insertAdapter.j(infos);
            this.database.r();
            return insertionIdArray;
        } finally {
            this.database.g();
        }
    }

    /**
     * Deletes by id for each element. Elements that match no row add nothing to the returned
     * count.
     */
    @Override
    public int deleteFileInfoList(List<PriviVexFileInfo> infos) {
        this.database.b();
        this.database.c();
        try {
            int tmpResult = this.deleteAdapter.i(infos);
            this.database.r();
            return tmpResult;
        } finally {
            this.database.g();
        }
    }

    /**
     * Varargs form of the list delete. Calling it with no arguments passes an empty array.
     */
    @Override
    public int deleteFileInfo(PriviVexFileInfo... infos) {
        this.database.b();
        this.database.c();
        try {
            int tmpResult = this.deleteAdapter.j(infos);
            this.database.r();
            return tmpResult;
        } finally {
            this.database.g();
        }
    }

    /**
     * Single-row update by id. The UPDATE OR ABORT rule applies, so a constraint violation
     * surfaces as an error here and is not swallowed.
     */
    @Override
    public int updateFileInfo(PriviVexFileInfo info) {
        this.database.b();
        this.database.c();
        try {
            int tmpResult = this.updateAdapter.h(info);
            this.database.r();
            return tmpResult;
        } finally {
            this.database.g();
        }
    }

    /**
     * Single-row insert. An entity with id 0 gets a new row. A nonzero id equal to an existing one
     * replaces that row.
     */
    @Override
    public long insertFileInfo(PriviVexFileInfo info) {
        this.database.b();
        this.database.c();
        try {
            long tmpResult = this.insertAdapter.i(info);
            this.database.r();
            return tmpResult;
        } finally {
            this.database.g();
        }
    }

    @Override
    public PriviVexFileInfo getFileInfoByLocalId(String id) {
        // `is?` uses SQL IS, not =. IS matches NULL to NULL, so a null id finds rows whose
        // localFileId is NULL, where = would find none. There is no ORDER BY, so if several rows
        // match, SQL does not fix which one comes first.
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE localFileId is?", 1);
        // Java null is bound as SQL NULL. Because the query uses IS, a null id is a real lookup,
        // not an empty one.
        if (id == null) {
            _statement.u0(1);
        } else {
            _statement.p(1, id);
        }
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. The readers
            // therefore do not depend on the column order in the table, but each name must match a
            // column that SELECT * returns.
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    @Override
    public int updateFileInfoList(List<PriviVexFileInfo> infos) {
        this.database.b();
        this.database.c();
        try {
            int tmpResult = this.updateAdapter.i(infos);
            this.database.r();
            return tmpResult;
        } finally {
            this.database.g();
        }
    }

    @Override
    public List<PriviVexFileInfo> getAll() {
        // Newest first by updateTime. SQLite sorts NULL below every value, so with DESC, rows
        // whose updateTime is NULL come last.
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info ORDER BY updateTime DESC", 0);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    @Override
    public List<PriviVexFileInfo> getFileInfosByGroup(String groupUUId) {
        // IS again: a null groupUUId returns the rows whose groupUUId is NULL. The order is newest
        // first by updateTime, with NULL times last.
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE groupUUId is? ORDER BY updateTime DESC", 1);
        if (groupUUId == null) {
            _statement.u0(1);
        } else {
            _statement.p(1, groupUUId);
        }
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    /**
     * Returns every row whose status equals the argument.
     */
    @Override
    public List<PriviVexFileInfo> getInactiveFileInfos(int status) {
        // The bound status is a primitive int and never NULL, so IS acts like = here and rows with
        // a NULL status are never returned.
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.N(1, status);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    /**
     * Same SQL and reader as getInactiveFileInfos and getPendingFileInfos. Which rows come back
     * depends only on the status passed in, not on which of the three methods is called.
     */
    @Override
    public List<PriviVexFileInfo> getCompletedFileInfos(int status) {
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.N(1, status);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    /**
     * Counts rows in one group at one locationType.
     */
    @Override
    public int getGroupItemsCount(String groupUUId, int locationType) {
        // SQLite column names ignore case, so groupUUid here is the groupUUId column.
        // COUNT(column) counts only non-NULL values. With a null groupUUId, the matched rows are
        // exactly those whose groupUUId is NULL, so the count is 0.
        j_2 _statement = j_2.g("SELECT COUNT(groupUUid) FROM transfer_dock_file_info WHERE groupUUId is? AND locationType is?", 2);
        if (groupUUId == null) {
            _statement.u0(1);
        } else {
            _statement.p(1, groupUUId);
        }
        // locationType is a primitive int, so rows whose locationType is NULL are never counted.
        _statement.N(2, locationType);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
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
            _statement.t();
        }
    }

    /**
     * Same query as getInactiveFileInfos; the caller's status value picks the rows.
     */
    @Override
    public List<PriviVexFileInfo> getPendingFileInfos(int status) {
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE status is?", 1);
        _statement.N(1, status);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    @Override
    public int getFileInfoCount() {
        // COUNT(*) counts every row, including rows whose columns are all NULL. An empty table
        // gives 0.
        j_2 _statement = j_2.g("SELECT COUNT(*) FROM transfer_dock_file_info", 0);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.t();
        }
    }

    /**
     * Lookup by webFileId, with the same rules as getFileInfoByLocalId: IS matching, so a null id
     * finds rows with a NULL webFileId; only the first match is read; null is returned when
     * nothing matches.
     */
    @Override
    public PriviVexFileInfo getFileInfoByWebId(String id) {
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE webFileId is?", 1);
        if (id == null) {
            _statement.u0(1);
        } else {
            _statement.p(1, id);
        }
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }

    @Override
    public List<PriviVexFileInfo> getUnsyncedFileInfos() {
        // Only SQL NULL matches. A row holding any string in mediaStoreUri, even an empty one, is
        // left out. There is no ORDER BY, so the row order is not fixed.
        j_2 _statement = j_2.g("SELECT * FROM transfer_dock_file_info WHERE mediaStoreUri is null", 0);
        this.database.b();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = b_2.b(_cursor, "id");
            int _cursorIndexOfUserId = b_2.b(_cursor, "userId");
            int _cursorIndexOfFileType = b_2.b(_cursor, "fileType");
            int _cursorIndexOfMimeType = b_2.b(_cursor, "mimeType");
            int _cursorIndexOfFileContent = b_2.b(_cursor, "fileContent");
            int _cursorIndexOfFileName = b_2.b(_cursor, "fileName");
            int _cursorIndexOfFileOName = b_2.b(_cursor, "fileOName");
            int _cursorIndexOfOcsUrl = b_2.b(_cursor, "ocsUrl");
            int _cursorIndexOfLinkType = b_2.b(_cursor, "linkType");
            int _cursorIndexOfLinkSource = b_2.b(_cursor, "linkSource");
            int _cursorIndexOfFileSize = b_2.b(_cursor, "fileSize");
            int _cursorIndexOfThumb = b_2.b(_cursor, "thumb");
            int _cursorIndexOfMd5 = b_2.b(_cursor, "md5");
            int _cursorIndexOfCreateTime = b_2.b(_cursor, "createTime");
            int _cursorIndexOfUpdateTime = b_2.b(_cursor, "updateTime");
            int _cursorIndexOfStatus = b_2.b(_cursor, "status");
            int _cursorIndexOfGroupId = b_2.b(_cursor, "groupId");
            int _cursorIndexOfLocalPath = b_2.b(_cursor, "localPath");
            int _cursorIndexOfArrangeNum = b_2.b(_cursor, "arrangeNum");
            int _cursorIndexOfWebFileId = b_2.b(_cursor, "webFileId");
            int _cursorIndexOfLocalFileId = b_2.b(_cursor, "localFileId");
            int _cursorIndexOfGroupUUId = b_2.b(_cursor, "groupUUId");
            int _cursorIndexOfLocationType = b_2.b(_cursor, "locationType");
            int _cursorIndexOfMediaStoreUri = b_2.b(_cursor, "mediaStoreUri");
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
            _statement.t();
        }
    }
}

// Stand-in for the system's media provider (the "media" authority behind MediaStore), which a
// host without the system image lacks: one SQLite "files" table for every collection (files,
// downloads, images, video, audio), with inserts, queries (selection, arguments and order, also
// through a query Bundle), updates and deletes; a row's file opens from its _data path; the
// thumbnails tables are empty. A host registers it for the authority "media".
package media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // This database lives only in memory, so every row is gone when the provider's process
        // ends, unlike the platform provider, which keeps its rows on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, relative_path TEXT,"
                + " _display_name TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, _size INTEGER,"
                + " duration INTEGER, media_type INTEGER DEFAULT 0, mime_type TEXT, format INTEGER DEFAULT 0,"
                + " volume_name TEXT, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** The row id at the end of a uri such as content://media/external/file/12, or -1. */
    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return -1;
        }
        try {
            return Long.parseLong(segments.get(segments.size() - 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String withId(Uri uri, String selection) {
        if (idOf(uri) < 0) {
            return selection;
        }
        String byId = "_id = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    /** The selection's own arguments, then the uri's id for withId's "_id = ?". */
    private static String[] withIdArgs(Uri uri, String[] args) {
        long id = idOf(uri);
        if (id < 0) {
            return args;
        }
        String[] all = args == null ? new String[1] : java.util.Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = String.valueOf(id);
        return all;
    }

    private static int mediaTypeOf(String mimeType) {
        if (mimeType == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
        if (mimeType.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            // No thumbnails are kept: a reader decodes the file itself.
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        // Every collection uri reads the same table with no filter by media type or is_pending, so
        // an images query also returns videos, audio and pending rows, which the platform provider
        // leaves out.
        Cursor cursor = db.query("files", projection, withId(uri, selection), withIdArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        if (queryArgs == null) {
            return query(uri, projection, null, null, null);
        }
        String selection = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        String[] args = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        String order = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String limit = queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? String.valueOf(queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT)) : null;
        Cursor cursor = db.query("files", projection, withId(uri, selection), withIdArgs(uri, args), null, null, order, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        if (idOf(uri) < 0) {
            return null;
        }
        try (Cursor cursor = db.query("files", new String[] {"mime_type"}, withId(uri, null), withIdArgs(uri, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        if (!row.containsKey("media_type")) {
            row.put("media_type", mediaTypeOf(row.getAsString("mime_type")));
        }
        if (!row.containsKey("_display_name") && row.getAsString("_data") != null) {
            String data = row.getAsString("_data");
            row.put("_display_name", data.substring(data.lastIndexOf('/') + 1));
        }
        // Unlike the platform provider, which fills in _data from the relative path and display
        // name at insert, no path is made here, so openFile fails for a row inserted without
        // _data.
        long id = db.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("files", withId(uri, selection), withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, withId(uri, selection), withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}

// Stand-in for the system's ROM-update (RUS) config provider, authority
// com.nearme.romupdate.provider.db, table update_list: config XML files by filter name. The host
// installs it (another app's provider) and fills it with putConfig; queries select by
// filtername="NAME" and get the "xml" column.
package com.nearme.romupdate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUpdateProvider extends ContentProvider {
    public static final String AUTHORITY = "com.nearme.romupdate.provider.db";
    private static final Pattern FILTER = Pattern.compile("filtername\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();

    public static void putConfig(String filterName, String xml) {
        if (xml == null) CONFIGS.remove(filterName); else CONFIGS.put(filterName, xml);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"filtername", "xml"});
        Matcher m = selection == null ? null : FILTER.matcher(selection);
        String name = m != null && m.find() ? m.group(1) : null;
        for (Map.Entry<String, String> e : CONFIGS.entrySet()) {
            if (name == null || name.equals(e.getKey())) {
                cursor.addRow(new Object[]{e.getKey(), e.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        putConfig(values.getAsString("filtername"), values.getAsString("xml"));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

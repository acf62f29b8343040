// Stand-in for the vendor settings library's search provider (com.calvofen.settingslib.provider.ColorSearchIndexablesProvider):
// a content provider that the settings app queries for an app's searchable settings pages. A query
// is routed by its path, as the platform's search contract names them, to the subclass's
// queryXmlResources, queryRawData or queryNonIndexableKeys.
package com.calvofen.settingslib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

public abstract class ColorSearchIndexablesProvider extends ContentProvider {

    public abstract Cursor queryXmlResources(String[] projection);

    public abstract Cursor queryRawData(String[] projection);

    public abstract Cursor queryNonIndexableKeys(String[] projection);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.endsWith(SearchIndexablesContract.INDEXABLES_XML_RES_PATH)) {
            return queryXmlResources(projection);
        }
        if (path.endsWith(SearchIndexablesContract.INDEXABLES_RAW_PATH)) {
            return queryRawData(projection);
        }
        if (path.endsWith(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH)) {
            return queryNonIndexableKeys(projection);
        }
        throw new UnsupportedOperationException("Unknown Uri " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}

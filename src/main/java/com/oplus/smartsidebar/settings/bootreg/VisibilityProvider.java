/*
 * Answers a settings query about whether an item should be shown. call() ignores method, arg and
 * extras and returns a Bundle whose com.oplus.settings.item_visible value is 1 on a light OS build
 * and 0 otherwise. The data operations hold no data: query, insert and getType return null, while
 * delete and update report zero rows.
 */
package com.oplus.smartsidebar.settings.bootreg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.common.utils.CommonFeatureOption;

public class VisibilityProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (CommonFeatureOption.sIsLightOS) {
            result.putInt("com.oplus.settings.item_visible", 1);
        } else {
            result.putInt("com.oplus.settings.item_visible", 0);
        }
        return result;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    public boolean onCreate() {
        // Returning true reports that the provider loaded successfully.
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

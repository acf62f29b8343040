/*
 * A content provider whose only working entry point is call. Here query, getType and insert return
 * null, delete and update report zero rows, and onCreate always reports success. In call, the
 * method name onFluidCloudCardClick reads two strings from the extras and logs them. Every path
 * through call, including that one, returns null, so callers never get a result bundle.
 */
package com.coloros.calvovo.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;

/**
 * subordinate provider
 */
public class FluidCloudProvider extends ContentProvider {
    private static final String TAG = "FluidCloudProvider";
    private static final String SERVICE_ID = "intent_id";

    private static final String SERVICE_NAME = "policy_name";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * This function is used as the entry for third-party calls
     *
     * @param method the method
     * @param arg the arguments
     * @param extras the extras
     * @return Bundle
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }

        if ("onFluidCloudCardClick".equals(method)) {
            try {
                // Reading the extras sits inside the try because a null extras bundle throws a
                // NullPointerException here, which the catch logs instead of passing it back to
                // the caller.
                String serviceId = extras.getString(SERVICE_ID);
                String serviceName = extras.getString(SERVICE_NAME);
                if (TextUtils.isEmpty(serviceId)) {

                }
                DebugLog.e(TAG, "onFluidCloudCardClick:id" + serviceId + " name:" + serviceName);
            } catch (Exception e) {
                DebugLog.e(TAG, "onFluidCloudCardClick", e);
            }
            return null;
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Wraps two content-provider calls to the float assistant authority. getUserData reads a
 * serialized list of string maps from the returned Bundle, and updateFloatAssistProvider triggers
 * the provider and ignores its result. Both methods skip work on a null context or resolver and
 * catch and log any exception instead of throwing.
 */
package com.coloros.calvovo.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;

import java.util.List;
import java.util.Map;

public class FloatAssistantDataHelper extends AbsHelper {

    public static final String FLOATASSISTANT_AUTHORITY = "com.coloros.floatassistant";
    public static final Uri URI_FLOATASSISTANT_USER_DATA = Uri.parse("content://com.coloros.floatassistant");
    private static final String TAG = "FloatAssistantDataHelper";
    private static final String METHOD_GET_USER_DATA = "getSidebarUserData";
    private static final String METHOD_UPDATE_FLOAT_PROVIDER = "updateFloatProvider";

    public List<Map<String, String>> getUserData(Context context) {
        DebugLog.d(TAG, "getUserData");
        try {
            if (null != context) {
                if (null != context.getContentResolver()) {
                    Bundle bundle = context.getContentResolver().call(URI_FLOATASSISTANT_USER_DATA, METHOD_GET_USER_DATA, null, null);
                    if (null != bundle) {
                        // The cast to List is checked at run time, and a non-list value throws
                        // ClassCastException into the outer catch. The element types are not
                        // checked.
                        List<Map<String, String>> userList = (List<Map<String, String>>) bundle.getSerializable("userList");
                        if (null != userList) {
                            if (DebugLog.isDebuggable()) {
                                DebugLog.d(TAG, "getUserData", "Receive data size from FloatAssistant is : " + userList.size());
                            }
                        } else {
                            DebugLog.d(TAG, "getUserData", "Receive no data from FloatAssistant");
                        }
                        // A null list is returned as is, after logging that no data arrived.
                        return userList;
                    }
                }
            } else {
                DebugLog.d(TAG, "getUserData", "empty context");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getUserData", e);
        }

        // Reached for a null context, null resolver, null bundle or any exception, so callers
        // cannot tell these cases apart.
        return null;
    }

    public void updateFloatAssistProvider(Context context) {
        DebugLog.d(TAG, "updateFloatAssistProvider");
        try {
            if (null != context) {
                final ContentResolver contentResolver = context.getContentResolver();
                if (null != contentResolver) {
                    // Any Bundle the provider returns is discarded; the call only serves to
                    // trigger the update.
                    contentResolver.call(URI_FLOATASSISTANT_USER_DATA, METHOD_UPDATE_FLOAT_PROVIDER, null, null);
                }
            } else {
                DebugLog.d(TAG, "getUserData", "empty context");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getUserData", e);
        }
    }

}

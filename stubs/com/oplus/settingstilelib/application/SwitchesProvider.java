// Stand-in for the vendor settings-tile library's switches provider (com.oplus.settingstilelib.application.SwitchesProvider):
// a content provider that lists the switch controllers a subclass gives in b(). The settings app
// calls it with the switch key in the extras: isChecked reads the switch, onCheckedChanged sets it.
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.settingstilelib.switches.SwitchController;

import java.util.List;

public abstract class SwitchesProvider extends ContentProvider {
    public static final String METHOD_IS_CHECKED = "isChecked";
    public static final String METHOD_ON_CHECKED_CHANGED = "onCheckedChanged";
    public static final String EXTRA_SWITCH_KEY = "key";
    public static final String EXTRA_SWITCH_CHECKED_STATE = "checked_state";
    public static final String EXTRA_SWITCH_SET_CHECKED_ERROR = "set_checked_error";
    public static final String EXTRA_SWITCH_SET_CHECKED_ERROR_MESSAGE = "set_checked_error_message";

    public abstract List<?> b();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String key = extras == null ? null : extras.getString(EXTRA_SWITCH_KEY);
        for (Object item : b()) {
            if (!(item instanceof SwitchController)) {
                continue;
            }
            SwitchController controller = (SwitchController) item;
            if (key != null && !key.equals(controller.getSwitchKey())) {
                continue;
            }
            if (METHOD_IS_CHECKED.equals(method)) {
                result.putBoolean(EXTRA_SWITCH_CHECKED_STATE, controller.isChecked());
            } else if (METHOD_ON_CHECKED_CHANGED.equals(method)) {
                boolean checked = extras.getBoolean(EXTRA_SWITCH_CHECKED_STATE);
                boolean applied = controller.onCheckedChanged(checked);
                result.putBoolean(EXTRA_SWITCH_SET_CHECKED_ERROR, !applied);
                if (!applied) {
                    result.putString(EXTRA_SWITCH_SET_CHECKED_ERROR_MESSAGE, controller.getErrorMessage(checked));
                }
            }
            return result;
        }
        return result;
    }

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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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

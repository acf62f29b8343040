/*
 * Exposes the side bar to other apps through ContentProvider.call, routing each method name to a
 * controller or data manager singleton; the cursor and row-changing methods do nothing and return
 * null or zero. Some routes return a Bundle: the entry state, the float bar window geometry and
 * the save request echo. The rest trigger an action and return null. Empty or unknown method names
 * also return null, so a null result does not by itself mean the request failed.
 */
package com.coloros.calvovo.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.calvovo.controllers.CalvoVoController;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.FloatBarPropertiesForWindow;
import com.oplus.smartsidebar.permanent.models.DisplayDataManager;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;

/**
 * subordinate provider
 */
public class SideBarProvider extends ContentProvider {
    private static final String TAG = "SideBarProvider";
    private static final String RESULT_NAME = "result";
    private static final String ALL_NAME = "all";
    private static final String METHOD_GET_ENTRY_STATE = "getEntryState";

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
        // An empty or null method name is rejected before the switch, because switching on a null
        // string would throw a NullPointerException.
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        switch (method) {
            case METHOD_GET_ENTRY_STATE:
                return getEntryState(arg, extras);
            case "OVOICE_OPEN_FLOATBAR_ACTION":
                // The active controller is checked for null first because none may be active, and
                // in that case the request is dropped without any result or error.
                if (CalvoVoController.getActiveInstance() != null) {
                    CalvoVoController.getActiveInstance().openSmartSideBarAction();
                }
                return null;
            case "saveToPriviVex": {
                // The caller's arg is forwarded as the json entry along with the calling package,
                // and after the manager call the same bundle gets result set to success and is
                // returned; that value is written unconditionally unless the manager call throws.
                Bundle backBundle = new Bundle();
                backBundle.putString("json", arg);
                backBundle.putString("callerPackage", getCallingPackage());
                ResidentDataManager.INSTANCE.toShowOrCloseFileDockReceptionWindow(true, false, backBundle);
                backBundle.putString("result", "success");
                return backBundle;
            }
            case "bindServiceForPriviVex": {
                ResidentDataManager.INSTANCE.bindUiServiceNoTask();
                return null;
            }
            case "getWindowFloatBar":
                return getWindowFloatBar(arg, extras);
            case "hideFloatBarViewForEdit":
                DisplayDataManager.INSTANCE.toHideFloatBarForSetting();
                return null;
            default:
                return null;
        }
    }

    /**
     * Ignores both arguments and always reports EntryState.USED, which is 2, so callers see the
     * entry as supported and in use.
     */
    private Bundle getEntryState(String arg, Bundle extras) {
        Bundle backBundle = new Bundle();
        backBundle.putInt("state", EntryState.USED);
        return backBundle;
    }

    /**
     * Flattens the current float bar properties into bundle keys: visibility, window x, y, width
     * and height, view width, height and radius, plus needDirectUIBreathe fixed at false. When the
     * manager builds no properties, null is returned rather than an empty bundle.
     */
    private Bundle getWindowFloatBar(String arg, Bundle extras) {
        FloatBarPropertiesForWindow windowProperties = DisplayDataManager.INSTANCE.buildFloatBarProperties();
        DebugLog.d("TAG", "OvoiceSkillAction parm " + (windowProperties == null));
        if (windowProperties == null) {
            return null;
        }

        Bundle backBundle = new Bundle();
        backBundle.putBoolean("visible", windowProperties.getVisible());
        backBundle.putInt("x", windowProperties.getX());
        backBundle.putInt("y", windowProperties.getY());
        backBundle.putInt("width", windowProperties.getWidth());
        backBundle.putInt("height", windowProperties.getHeight());
        backBundle.putInt("viewWidth", windowProperties.getViewWidth());
        backBundle.putInt("viewHeight", windowProperties.getViewHeight());
        backBundle.putInt("viewRadius", windowProperties.getViewRadius());
        backBundle.putBoolean("needDirectUIBreathe", false);
        return backBundle;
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

/*
 * Contacts entry that resolves its launch activity through the contacts list action rather than
 * through the launcher category that NormalApp uses.
 */
package com.coloros.calvovo.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ContactsApp extends NormalApp {
    private static final String ACTION_CONTACTS = "com.android.contacts.action.LIST_DEFAULT";

    public ContactsApp() {
        super(Consts.PKG_CONTACTS);
    }

    /**
     * ContactsApp's component name.
     * */
    @Override
    public ComponentName getComponentName(Context context, boolean extendable) {
        Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
        localIntent.setPackage(mPkg);
        // Replaces the ACTION_MAIN set in the constructor, so the query matches only activities in
        // mPkg that handle this action. The first match is used, or null is returned when none
        // resolve.
        localIntent.setAction(ACTION_CONTACTS);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(localIntent,
                0);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            return new ComponentName(mPkg, resolveInfos.get(0).activityInfo.name);
        }
        return null;
    }

}

/*
 * Describes the contacts entry. It finds its launch component by asking the package manager which
 * activity in com.android.contacts handles the list-default action, rather than using the base
 * class lookup.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ContactsApp extends NormalApp {

    private static final String ACTION_CONTACTS = "com.android.contacts.action.LIST_DEFAULT";

    public ContactsApp() {
        super("com.android.contacts");
    }

    @Override
    public ComponentName getComponentName(Context context, boolean defaultLaunch) {
        ComponentName componentName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setPackage(this.mPkg);
        intent.setAction(ACTION_CONTACTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With several matches the first result wins; with none, the method returns null.
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
            componentName = new ComponentName(this.mPkg, queryIntentActivities.get(0).activityInfo.name);
        }
        return componentName;
    }
}

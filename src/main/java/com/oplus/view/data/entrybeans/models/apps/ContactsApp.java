/*
 * Contacts entry that differs from NormalApp only in how it picks the activity to launch. It asks
 * the package manager for activities in the contacts package that handle ACTION_CONTACTS, and uses
 * the first one found.
 */
package com.oplus.view.data.entrybeans.models.apps;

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

    @Override
    public ComponentName getComponentName(Context context, boolean isAppPlatform) {
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.setPackage(mPkg);
        // This replaces the ACTION_MAIN set in the constructor, and no launcher category is added,
        // so only ACTION_CONTACTS handlers match.
        mIntent.setAction(ACTION_CONTACTS);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> mResolveInfos = context.getPackageManager()
                .queryIntentActivities(mIntent, 0);
        if (mResolveInfos != null && !mResolveInfos.isEmpty()) {
            // The first match is used. With no match the result is null, the same as NormalApp.
            return new ComponentName(mPkg, mResolveInfos.get(0).activityInfo.name);
        }
        return null;
    }
}

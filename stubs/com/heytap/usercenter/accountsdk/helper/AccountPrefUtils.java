package com.heytap.usercenter.accountsdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;

// Stand-in for the account SDK's preference cache of user info, kept per account key.
public class AccountPrefUtils {
    private static final String PREFS = "account_user_info";

    public static void saveUserInfo(Context context, String key, BasicUserInfo info) {
        prefs(context).edit()
                .putString(key + ".ssoid", info.ssoid)
                .putString(key + ".country", info.country)
                .putLong(key + ".validTime", info.validTime)
                .apply();
    }

    public static BasicUserInfo getUserInfo(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(key + ".validTime")) {
            return null;
        }
        BasicUserInfo info = new BasicUserInfo();
        info.ssoid = prefs.getString(key + ".ssoid", null);
        info.country = prefs.getString(key + ".country", null);
        info.validTime = prefs.getLong(key + ".validTime", 0L);
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

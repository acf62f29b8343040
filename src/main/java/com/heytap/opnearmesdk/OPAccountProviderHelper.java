/*
 * Reads account data for the calling app from another app's content provider through
 * ContentResolver.call, with no binding or service connection. Each method sends a Bundle holding
 * this app's package name under "extra_package_name", names a provider method, and reads one
 * string from the reply Bundle. The provider URI is rebuilt on each call by XORUtils.encrypt with
 * key 8. Any exception from the call is treated like a null reply, so callers get null rather than
 * an exception. getAccountResult wraps the reply's username in an AccountResult.
 */
package com.heytap.opnearmesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.usercenter.accountsdk.AccountResult;
import com.platform.usercenter.tools.algorithm.XORUtils;

class OPAccountProviderHelper {
    private static final String ACCOUNT_PROVIDER_URL_XOR8 = "";
    private static final String PROVIDER_METHOD_GET_OP_TOKEN_XOR8 = "";


    public static
    String getOPTokenForProvider(Context context, String sessionKey) {
        Bundle opToken;
        Bundle queryBundle = new Bundle();
        // The package name identifies the caller to the provider.
        queryBundle.putString("extra_package_name", context.getPackageName());
        // A missing provider, a refused permission or a failure across processes ends up here and
        // becomes a null reply.
        try {
            opToken = context.getContentResolver().call(
                            Uri.parse(XORUtils.encrypt("", 8)),
                            XORUtils.encrypt("", 8),
                            "",
                            queryBundle);
        } catch (Exception e) {
            opToken = null;
        }
        if (opToken == null){
            return null;
        }
        // The getString default covers a reply that lacks the "token" key, and the isEmpty check
        // below also turns an empty token into null.
        String opLoginToken = opToken.getString("token", null);
        if(TextUtils.isEmpty(opLoginToken)){
            return null;
        }
        return opLoginToken;
    }

    public static
    String getTokenForProvider(Context context, String sessionKey) {
        Bundle bundle;
        Bundle opToken = new Bundle();
        opToken.putString("extra_package_name", context.getPackageName());
        try {
            // Same provider URI as the other methods, but the method name is a literal here and
            // the reply key is "oplustoken".
            bundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                            "get_account_o_token",
                            "", opToken);
        } catch (Exception exception) {
            bundle = null;
        }
        if (bundle == null) {
            return null;
        } else {
            String oToken = bundle.getString("oplustoken", null);
            if(TextUtils.isEmpty(oToken)){
                return null;
            }
            return oToken;
        }
    }

    public static
    String getNameForProvider(Context context, String sessionKey) {
        Bundle bundle;
        Bundle opToken = new Bundle();
        opToken.putString("extra_package_name", context.getPackageName());
        try {
            bundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                            "get_user_name", "", opToken);
        } catch (Exception e) {
            bundle = null;
        }
        if (bundle == null) {
            return null;
        } else {
            // Unlike the token methods, an empty username is returned as it is and is not changed
            // to null.
            return bundle.getString("username", null);
        }
    }

    public static
    String getHeyTapUserNameForProvider(Context context, String sessionKey) {
        Bundle bundle;
        Bundle opToken = new Bundle();
        opToken.putString("extra_package_name", context.getPackageName());
        try {
            bundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                            "get_heytap_user_name", "", opToken);
        } catch (Exception e) {
            bundle = null;
        }
        if (bundle == null) {
            return null;
        } else {
            return bundle.getString("username", null);
        }

    }

    public static AccountResult getAccountResult(Context context, String sessionKey) {
        Bundle bundle;
        Bundle opToken = new Bundle();
        opToken.putString("extra_package_name", context.getPackageName());
        // The result is built before the call and is dropped when the reply is null.
        AccountResult accountResult = new AccountResult();
        try {
            bundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)), "get_account_info", "", opToken);
        } catch (Exception e) {
            bundle = null;
        }
        if (bundle == null) {
            return null;
        }
        // Every field except the two names is fixed. The account name and the old user name both
        // come from the same "username" key, and either is null if that key is missing.
        accountResult.setNeedBind(false);
        accountResult.setNameModified(false);
        accountResult.setAccountName(bundle.getString("username"));
        accountResult.setOldUserName(bundle.getString("username"));
        accountResult.setCanJump2Bind(false);
        accountResult.setResultCode(30001001);
        accountResult.setResultMsg("success");
        return accountResult;
    }

    public OPAccountProviderHelper() {}
}

// Stand-in for the vendor account SDK (com.heytap.msp.sdk.AccountSdk): no account service exists
// here, so the device is signed out until a test or the launcher signs a test account in with
// signIn(). Every query answers from that one state.
package com.heytap.msp.sdk;

import android.content.Context;

import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.AccountResponse;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;

public class AccountSdk {
    /** Answer code when nobody is signed in (the SDK's "not signed in"). */
    public static final int CODE_NOT_SIGNED_IN = 2001;

    public static boolean forceDownload = false;

    private static Context context;
    /** The SDK settings (an AccountConfig) it was started with. */
    private static Object config;
    private static volatile AccountEntity account;
    private static volatile String token;
    private static volatile String country;

    /** Signs a test account in (tests and the launcher only). */
    public static synchronized void signIn(String ssoid, String authToken, String accountCountry) {
        AccountEntity entity = new AccountEntity();
        entity.ssoid = ssoid;
        account = entity;
        token = authToken;
        country = accountCountry;
    }

    public static synchronized void signOut() {
        account = null;
        token = null;
        country = null;
    }

    public static void init(Context ctx, Object accountConfig) {
        context = ctx == null ? null : ctx.getApplicationContext();
        config = accountConfig;
    }

    public static boolean isLogin() {
        return account != null;
    }

    public static String getToken() {
        return token;
    }

    public static AccountEntity getAccountEntity() {
        return account;
    }

    /** Asks the user to sign in; with no account service the answer is the current state. */
    public static void login(AccountRequest request, Callback<BizResponse> callback) {
        if (isLogin()) {
            AccountResponse response = new AccountResponse();
            response.token = token;
            callback.callback(new BizResponse(0, "ok", response));
        } else {
            callback.callback(new BizResponse(CODE_NOT_SIGNED_IN, "not signed in", null));
        }
    }

    public static void reqToken(AccountRequest request, Callback<BizResponse> callback) {
        if (isLogin()) {
            UserEntity entity = new UserEntity();
            entity.authToken = token;
            callback.callback(new BizResponse(0, "ok", entity));
        } else {
            callback.callback(new BizResponse(CODE_NOT_SIGNED_IN, "not signed in", null));
        }
    }

    public static void getSignInAccount(Callback<BizResponse> callback) {
        callback.callback(signInAnswer());
    }

    public static void reqSignInAccount(Callback<BizResponse> callback) {
        callback.callback(signInAnswer());
    }

    /** The signed-in account as the sign-in queries give it, or a "not signed in" answer. */
    public static SignInAccount currentSignInAccount() {
        SignInAccount signInAccount = new SignInAccount();
        AccountEntity entity = account;
        signInAccount.isLogin = entity != null;
        if (entity != null) {
            BasicUserInfo info = new BasicUserInfo();
            info.ssoid = entity.ssoid;
            info.country = country;
            signInAccount.userInfo = info;
            signInAccount.token = token;
        }
        return signInAccount;
    }

    private static BizResponse signInAnswer() {
        if (!isLogin()) {
            return new BizResponse(CODE_NOT_SIGNED_IN, "not signed in", null);
        }
        return new BizResponse(0, "ok", currentSignInAccount());
    }
}

// Stand-in for the vendor account SDK's entry point (com.heytap.msp.sdk.AccountSdk): it hands each
// call on to the bundled implementation (agent/AccountSdkImpl), whose agent answers from the
// sign-in stand-in (AccountFacade) while no account app is installed. The device is signed out
// until a test or the launcher signs a test account in with signIn().
package com.heytap.msp.sdk;

import android.content.Context;

import com.heytap.msp.account.AccountFacade;
import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.AccountResponse;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.agent.AccountSdkImpl;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AccountSdk {
    /** Answer code when nobody is signed in (the SDK's "not signed in"). */
    public static final int CODE_NOT_SIGNED_IN = 2001;

    public static boolean forceDownload = false;

    private static AccountSdkImpl impl;

    private static synchronized AccountSdkImpl impl() {
        if (impl == null) {
            impl = new AccountSdkImpl();
        }
        return impl;
    }

    /** Signs a test account in (tests and the launcher only). */
    public static void signIn(String ssoid, String authToken, String accountCountry) {
        AccountFacade.signIn(ssoid, authToken, accountCountry);
    }

    public static void signOut() {
        AccountFacade.signOut();
    }

    public static void init(Context ctx, AccountConfig accountConfig) {
        impl().init(ctx == null ? null : ctx.getApplicationContext(), accountConfig);
    }

    public static boolean isLogin() {
        return impl().isLogin();
    }

    public static String getToken() {
        return impl().getToken();
    }

    public static AccountEntity getAccountEntity() {
        return impl().getAccountEntity();
    }

    /** Asks the user to sign in; with no account app the answer is the current state. */
    public static void login(AccountRequest request, Callback<BizResponse> callback) {
        if (isLogin()) {
            AccountResponse response = new AccountResponse();
            response.token = getToken();
            callback.callback(new BizResponse(0, "ok", response));
        } else {
            callback.callback(new BizResponse(CODE_NOT_SIGNED_IN, "not signed in", null));
        }
    }

    public static void reqToken(AccountRequest request, Callback<BizResponse> callback) {
        impl().reqToken(request, (Callback) callback);
    }

    public static void getSignInAccount(Callback<BizResponse> callback) {
        impl().getSignInAccount((Callback) callback);
    }

    public static void reqSignInAccount(Callback<BizResponse> callback) {
        impl().reqSignInAccount((Callback) callback);
    }

    /** The signed-in account as the sign-in queries give it. */
    public static SignInAccount currentSignInAccount() {
        return AccountFacade.currentSignInAccount();
    }
}

package com.heytap.msp.account;

import com.heytap.msp.sdk.AccountSdk;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

// Stand-in for the account service that the account SDK asks (no account service exists here):
// the device is signed out until a test or the launcher signs a test account in with signIn().
// The SDK's direct (synchronous) queries and its local operations answer from this one state.
public class AccountFacade {
    private static volatile AccountEntity account;
    private static volatile String token;
    private static volatile String country;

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

    /** The signed-in account as the sign-in queries give it, or a signed-out one. */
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

    public static String getToken() {
        return token;
    }

    /** The sign-in stand-in keeps no user name. */
    public static String getUserName() {
        return null;
    }

    public static boolean isLogin() {
        return account != null;
    }

    public static String reqAccountCountry() {
        return account == null ? null : country;
    }

    public static boolean isSupportAccountCountry() {
        return reqAccountCountry() != null;
    }

    public static AccountEntity getAccountEntity() {
        return account;
    }

    public static AccountResult getAccountResult() {
        AccountResult result = new AccountResult();
        AccountEntity entity = account;
        if (entity != null) {
            result.setAccountName(entity.ssoid);
            result.setResultCode(30001001);
            result.setResultMsg("success");
        } else {
            result.setResultCode(AccountSdk.CODE_NOT_SIGNED_IN);
            result.setResultMsg("not signed in");
        }
        return result;
    }
}
